// Stand-in for the Mobclix SDK (an ad service): the callbacks of a Mobclix banner. Not the real
// SDK.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	String keywords();

	void onAdClick(MobclixAdView adView);

	void onCustomAdTouchThrough(MobclixAdView adView, String target);

	void onFailedLoad(MobclixAdView adView, int code);

	boolean onOpenAllocationLoad(MobclixAdView adView, int code);

	void onSuccessfulLoad(MobclixAdView adView);

	String query();
}
