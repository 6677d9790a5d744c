// Stand-in for the Torroza SDK (an ad service): the callbacks of a banner. Not the real SDK.
package com.torroza.android;

public interface TorrozaListener {
	void onFailedToReceiveAd(TorrozaBaseAdView view);

	void onReceiveAd(TorrozaBaseAdView view);
}
