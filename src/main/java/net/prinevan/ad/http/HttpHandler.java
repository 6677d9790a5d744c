/*
 * Runs one HTTP request on whatever thread executes it and passes the outcome to an optional
 * HttpListener. It sends a POST with jsonStr as the body when jsonStr is set, otherwise a GET.
 * Only a 200 reply with a listener has its body read and handed to finishHttpConnection; other
 * outcomes go to errorHttpConnection when a listener exists. When the static AdManager.NEED_HOST
 * is on, the URL is rewritten to a fixed address and the real host is sent in an X-Online-Host
 * header. This code turns the flag on once a host fails to resolve, and it stays on for later
 * requests.
 */
package net.prinevan.ad.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.prinevan.ad.manager.AdManager;

public class HttpHandler implements Runnable {

	private String urlStr;
	private String jsonStr;
	private HttpListener httpListener;

	/**
	 * Without a listener the request is still sent, but the reply body and any errors are dropped.
	 */
	public HttpHandler(String urlStr, String jsonStr) {
		this(urlStr, jsonStr, null);
	}

	public HttpHandler(String urlStr, HttpListener httpListener) {
		this(urlStr, null, httpListener);
	}

	public HttpHandler(String urlStr, String jsonStr, HttpListener httpListener) {
		this.urlStr = urlStr;
		this.jsonStr = jsonStr;
		this.httpListener = httpListener;
	}

	public void run() {
		// A null URL is reported as an error without any connection attempt.
		if (urlStr == null) {
			if (httpListener != null) {
				httpListener.errorHttpConnection(new Exception("URL is null"));
			}
		} else {
			getHttpData();
		}
	}

	private void getHttpData() {
		HttpURLConnection conn = null;
		try {

			String host = null;
			if (AdManager.NEED_HOST) {
				if (urlStr.toLowerCase().startsWith("http://")) {
					urlStr = urlStr.substring("http://".length());
				}
				String port = null;
				String suffix = null;
				int index = urlStr.indexOf('/');
				// index > 0 means a path follows the host; with no slash, the whole string is
				// taken as the host.
				if (index > 0) {
					suffix = urlStr.substring(index);
					host = urlStr.substring(0, index);
				} else {
					host = urlStr;
				}
				index = host.indexOf(":");
				if (index > -1) {
					port = host.substring(index + 1);
					host = host.substring(0, index);
				}

				// The rebuilt URL keeps the original port and path but swaps the host for the
				// fixed address.
				StringBuffer urlBuffer = new StringBuffer();
				urlBuffer.append("http://10.0.0.172");
				if (port != null) {
					urlBuffer.append(":").append(port);
				}
				if (suffix != null) {
					urlBuffer.append(suffix);
				}
				urlStr = urlBuffer.toString();
			}

			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			if (jsonStr != null) {
				conn.setRequestMethod("POST");
				// host is non-null only when the URL was rewritten above, so the header carries
				// the original host name.
				if (AdManager.NEED_HOST && host != null) {
					conn.setRequestProperty("X-Online-Host", host);
				}
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Content-Type", "text/html");
				conn.connect();
				// getBytes uses the platform default charset; an empty body skips opening the
				// output stream.
				byte[] sendData = jsonStr.getBytes();
				if (sendData != null && sendData.length > 0) {
					OutputStream outputstream = conn.getOutputStream();
					outputstream.write(sendData, 0, sendData.length);
					outputstream.close();
				}
			} else {
				conn.setRequestMethod("GET");
				if (AdManager.NEED_HOST && host != null) {
					conn.setRequestProperty("X-Online-Host", host);
				}
				conn.connect();
			}

			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (httpListener != null) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Reads in 512-byte chunks until read returns -1, gathering the whole body
					// before calling the listener.
					byte[] buffer = new byte[512];
					int read;

					do {
						read = in.read(buffer);
						if (read > 0) {
							baos.write(buffer, 0, read);
						}
					} while (read != -1);

					byte[] arrayData = baos.toByteArray();
					httpListener.finishHttpConnection(arrayData);

					baos.close();
					in.close();
				}
				conn.disconnect();
			} else {
				conn.disconnect();
				if (httpListener != null) {
					httpListener.errorHttpConnection(new Exception("Http responseCode is " + responseCode));
				}
			}

		} catch (MalformedURLException e) {
			if (httpListener != null) {
				httpListener.errorHttpConnection(e);
			}
		} catch (IOException e) {
			// An unresolved host with the flag off sets the flag and retries once, now through the
			// rewrite branch. Because the flag is then true, a second failure goes to the listener
			// instead of retrying again.
			if (!AdManager.NEED_HOST && e.toString().indexOf("Host is unresolved:") > -1) {
				AdManager.NEED_HOST = true;
				getHttpData();
			} else {
				if (httpListener != null) {
					httpListener.errorHttpConnection(e);
				}
			}
		} finally {
			// The finally block disconnects on every path, including after a caught exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
