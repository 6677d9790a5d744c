package net.prinevan.ad.http;

/**
 * Starts a request and receives its outcome: the whole body of a 200 reply, or the error.
 */
public interface HttpListener {

	public void startHttpConnection(String url, String data);

	public void finishHttpConnection(byte[] result);

	/**
	 * Called instead of finishHttpConnection when the request fails.
	 */
	public void errorHttpConnection(Exception e);

}
