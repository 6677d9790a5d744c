// Stand-in for the Youmi SDK (an ad service): the callbacks of a Youmi banner. Not the real SDK.
package net.youmi.android;

public interface AdViewListener {
	void onAdViewSwitchedAd(AdView adView);

	void onConnectFailed(AdView adView);
}
