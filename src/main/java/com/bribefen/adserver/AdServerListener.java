package com.bribefen.adserver;

/**
 * Told after the fetch of an AdServerView: an ad was shown, or none could be.
 */
public interface AdServerListener {
	/**
	 * Exactly one of these two is called per fetch.
	 */
	public void onReceived();

	public void onFailed();
}
