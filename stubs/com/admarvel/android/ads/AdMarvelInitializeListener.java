// Stand-in for the AdMarvel SDK (an ad service): told when a mediated network is initialised. Not the real SDK.
package com.admarvel.android.ads;

public interface AdMarvelInitializeListener {
	void onInitialized(SDKAdNetwork network);
}
