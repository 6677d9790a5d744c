package net.prinevan.ad;

/**
 * Events of an AdLayout, each with the code of the network concerned (see SDKList).
 */
public interface AdLayoutListener {

	// An ad was received
	public void onReceiveAd(int sdkCode);

	// The network could not deliver an ad
	public void onFailedToReceiveAd(int sdkCode);

	// The user clicked the ad
	public void onClickAd(int sdkCode);

}
