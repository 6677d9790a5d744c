package com.bribefen.adsta;

/**
 * Told after each fetch of an AdView: an ad was shown, or none could be.
 */
public interface AdListener {
	/**
	 * Each fetch ends in exactly one of these two calls.
	 */
	public void onReceived();

	public void onFailed();
}
