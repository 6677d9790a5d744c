/*
 * Asks the ad server for one ad and hands the result to a GetCloudAdInterface listener.
 * getAdLayoutCloudAd posts a JSON body on a new thread and reads the reply. decodeCloudAd then
 * parses the reply and fetches the ad's icon through getCloudAdImage, which tries the disk cache
 * before the network and stores fresh downloads back in it. All requests pass through
 * createHttpURLConnection. Every callback runs on that worker thread, not on the caller's.
 */
package net.prinevan.ad.util;

import android.Manifest;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.prinevan.ad.content.AdLayout;
import net.prinevan.ad.decode.HouseAdDecodeJSON;
import net.prinevan.ad.manager.AdManager;

public class GetCloudAdUtil {
	/**
	 * Holds the listener from the latest getAdLayoutCloudAd call; decodeCloudAd reports to this
	 * field, while the thread's own error paths report to the listener passed with that call.
	 */
	private GetCloudAdInterface getCloudAdInterface;
	private boolean canWriteSDCard = false;
	
	public GetCloudAdUtil(Context context) {
		// Checked once here; without the permission the icon cache is neither read nor written.
		canWriteSDCard = CheckPermission.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	public void getAdLayoutCloudAd(final GetCloudAdInterface getCloudAdInterface, 
			final String httpUrl, final String json){
		this.getCloudAdInterface = getCloudAdInterface;
		new Thread(){
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = createHttpURLConnection(httpUrl);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
	                conn.setDoOutput(true);
					conn.setRequestProperty("Accept", "*/*");
					conn.setRequestProperty("Content-Type", "text/html");
					conn.connect();
					// An empty JSON string sends no body; a null one throws here and is reported
					// through onFailedToReceiveAd.
					byte[] sendData = json.getBytes("UTF-8");
	                if (sendData != null && sendData.length > 0) {
	                	OutputStream outputStream = conn.getOutputStream();
	                	outputStream.write(sendData, 0, sendData.length);
	                	outputStream.close();
	                }
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK){
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[512];
						int readLen = 0;
						do {
							readLen = in.read(buffer);
							if (readLen > 0) {
								baos.write(buffer, 0, readLen);
							}
						} while (readLen != -1);
						byte[] arrayData = baos.toByteArray();
						// Decoding and the icon download both run here, on this thread, before the
						// streams are closed.
						decodeCloudAd(arrayData);
						baos.close();
						in.close();
						conn.disconnect();
					}
					else{
						conn.disconnect();
						if (getCloudAdInterface != null){
							getCloudAdInterface.onFailedToReceiveAd(
									new Exception("Get cloud ad exception. ResponseCode :" + responseCode));
						}
					}
				} catch (Exception e) {
					if (getCloudAdInterface != null){
						getCloudAdInterface.onFailedToReceiveAd(e);
					}
				} finally {
					// Runs on every path, so the connection is released even when reading or
					// decoding throws.
					if (conn != null){
						conn.disconnect();
					}
				}
			}

		}.start();
	}

	/**
	 * Ends in exactly one callback: failure for empty data, failed decoding or a null icon URL,
	 * otherwise onReceiveMenueAd.
	 */
	private void decodeCloudAd(byte[] arrayData) {
		if (arrayData != null && arrayData.length > 0){
			HouseAdDecodeJSON adDecode = new HouseAdDecodeJSON();
			boolean success = adDecode.decodeData(arrayData);
			if (!success){
				if (getCloudAdInterface != null){
					getCloudAdInterface.onFailedToReceiveAd(
							new Exception("Decode ad data failed"));
				}
			}
			else{
				AdLayout menueAd = adDecode.getMenueAd();
				String iconUrl = menueAd.getIconUrl();
				if (iconUrl != null){
					byte[] imageData = getCloudAdImage(iconUrl);
					if (imageData != null){
						menueAd.setImageData(imageData);
						if (getCloudAdInterface != null){
							getCloudAdInterface.onReceiveMenueAd(menueAd);
						}
					}
					else{
						if (getCloudAdInterface != null){
							getCloudAdInterface.onReceiveMenueAd(menueAd);
						}
					}
				}
				else{
					if (getCloudAdInterface != null){
						getCloudAdInterface.onFailedToReceiveAd(
								new Exception("Cloud ad icon url is null."));
					}
				}
			}
		}
		else{
			if (getCloudAdInterface != null){
				getCloudAdInterface.onFailedToReceiveAd(
						new Exception("Cloud ad data is empty."));
			}
		}
	}

	/**
	 * Returns cached bytes when the permission allows and a cache file exists; otherwise GETs the
	 * icon and returns null on a non-200 reply or any exception.
	 */
	private byte[] getCloudAdImage(String iconUrl) {
		byte[] imageData = null;
		HttpURLConnection conn = null;
		try {
			if (canWriteSDCard){
				byte[] cacheData = CacheUtil.getFileDataByName(iconUrl);
				if (cacheData != null){
					return cacheData;
				}
			}
			conn = createHttpURLConnection(iconUrl);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "text/html");
			conn.connect();
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK){
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				int readLen = 0;
				do {
					readLen = in.read(buffer);
					if (readLen > 0){
						baos.write(buffer, 0, readLen);
					}
				} while (readLen != -1);
				imageData = baos.toByteArray();
				baos.close();
				in.close();
				conn.disconnect();
			}
			else{
				conn.disconnect();
			}
		} catch (Exception e) {
			imageData = null;
		} finally {
			if (conn != null){
				conn.disconnect();
			}
		}
		// Only network downloads reach this point with data, since a cache hit returns early, so
		// cached bytes are never written back.
		if (canWriteSDCard && imageData != null && iconUrl != null){
			CacheUtil.addCache(iconUrl, imageData);
		}
		return imageData;
	}
	
	private HttpURLConnection createHttpURLConnection(String destUrl) throws IOException{
		String host = null;
		if (AdManager.NEED_HOST){
			if (destUrl.toLowerCase().startsWith("http://")){
				destUrl = destUrl.substring("http://".length());
			}
			String urlSuffix = null;
			String port = null;
			int indexOf = destUrl.indexOf('/');
			if (indexOf > 0){
				urlSuffix = destUrl.substring(indexOf);
				host = destUrl.substring(0, indexOf);
			}
			else{
				host = destUrl;
			}
			indexOf = host.indexOf(":");
			if (indexOf > -1){
				port = host.substring(indexOf + 1);
				host = host.substring(0, indexOf);
			}
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append("http://10.0.0.172");
			if (port != null){
				urlBuffer.append(":").append(port);
			}
			if (urlSuffix != null){
				urlBuffer.append(urlSuffix);
			}
			destUrl = urlBuffer.toString();
		}
		URL url = new URL(destUrl);
		HttpURLConnection conn 
				= (HttpURLConnection) url.openConnection();
		// The header is sent only when the URL was rewritten above.
		if (AdManager.NEED_HOST && host != null){
			conn.setRequestProperty("X-Online-Host", host);
		}
		return conn;
	}

}
