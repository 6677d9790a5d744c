package net.prinevan.ad;

/**
 * Callbacks from the AdLayout ad view
 */
interface AdLayoutAdListener {
	
	// Click ad
	public void onClickAd();
	
	// Cannot receive ad
	public void onFailedToReceiveAd(Exception e);
	
	// Receive ad successfully
	public void onReceiveAd();

}
