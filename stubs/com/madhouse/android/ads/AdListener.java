// Stand-in for the Smartmad (Madhouse) SDK (an ad service): the callbacks of a Smartmad banner. Not
// the real SDK.
package com.madhouse.android.ads;

public interface AdListener {
	void onAdEvent(AdView adView, int event);

	void onAdFullScreenStatus(boolean fullScreen);
}
