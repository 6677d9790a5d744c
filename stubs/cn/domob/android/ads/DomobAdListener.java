// Stand-in for the Domob SDK (an ad service): the callbacks of a Domob banner. Not the real SDK.
package cn.domob.android.ads;

public interface DomobAdListener {
	void onFailedToReceiveFreshAd(DomobAdView adView);

	void onLandingPageClose();

	void onLandingPageOpening();

	void onReceivedFreshAd(DomobAdView adView);
}
