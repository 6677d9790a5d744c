// Stand-in for the Adwo SDK (an ad service): the callbacks of an Adwo banner. Not the real SDK.
package com.adwo.adsdk;

public interface AdListener {
	void onFailedToReceiveAd(AdwoAdView adView);

	void onFailedToReceiveAd(AdwoAdView adView, ErrorCode errorCode);

	void onFailedToReceiveRefreshedAd(AdwoAdView adView);

	void onReceiveAd(AdwoAdView adView);
}
