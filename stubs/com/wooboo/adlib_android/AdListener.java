// Stand-in for the WooBoo SDK (an ad service): the callbacks of a WooBoo banner. Not the real SDK.
package com.wooboo.adlib_android;

public interface AdListener {
	void onFailedToReceiveAd(Object source);

	void onPlayFinish();

	void onReceiveAd(Object source);
}
