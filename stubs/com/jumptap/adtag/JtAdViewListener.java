// Stand-in for the Jumptap SDK (an ad service): the callbacks of a banner. Not the real SDK.
package com.jumptap.adtag;

public interface JtAdViewListener {
	void onAdError(JtAdView adView, int widgetId, int errorCode);

	void onFocusChange(JtAdView adView, int widgetId, boolean hasFocus);

	void onInterstitialDismissed(JtAdView adView, int widgetId);

	void onNewAd(JtAdView adView, int widgetId, String adId);

	void onNoAdFound(JtAdView adView, int widgetId);
}
