package com.brirovia.adlibs.openxad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The ad now shown: banner, click URL and refresh interval (ms; 0 or 9999 mean OpenXConfig's).
 * load() fills them from the server's reply for a zone: {"image": url, "click": url, "refresh": ms}.
 */
public class OpenXAdData {
	private static Bitmap bannerBitmap;
	private static String imageUrl;
	private static String clickUrl;
	private static long refreshInterval;

	/**
	 * Loads the zone's ad, downloading its banner only when its image is not the one held; on no
	 * ad, no answer or an image that does not decode, keeps the ad already held and returns false.
	 */
	public static synchronized boolean load(int zoneId) {
		try {
			// The reply is read as UTF-8 JSON. A missing "image" or "click" key throws, and load
			// returns false.
			JSONObject ad = new JSONObject(new String(get(OpenXConfig.server + "zone?id=" + zoneId), "UTF-8"));
			String image = ad.getString("image");
			if (bannerBitmap == null || !image.equals(imageUrl)) {
				byte[] data = get(image);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return false;
				}
				// The bitmap and its URL change together, and only after a decode succeeds.
				bannerBitmap = bitmap;
				imageUrl = image;
			}
			clickUrl = ad.getString("click");
			// A missing "refresh" gives 0, which means OpenXConfig's default interval.
			refreshInterval = ad.optLong("refresh", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 7 s to connect and 10 s per read; a timeout throws into load's catch.
		conn.setConnectTimeout(7000);
		conn.setReadTimeout(10000);
		try {
			// Any status other than 200 throws, and load returns false.
			if (conn.getResponseCode() != 200) {
				throw new Exception("Http responseCode is " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs on every path, including the non-200 throw.
			conn.disconnect();
		}
	}

	public static synchronized Bitmap getBannerBitmap() {
		return bannerBitmap;
	}

	/**
	 * imageUrl is left as it is, so a later load of the same image keeps this scaled bitmap.
	 */
	public static synchronized void setBannerBitmap(Bitmap bitmap) {
		bannerBitmap = bitmap;
	}

	public static synchronized String getClickUrl() {
		return clickUrl;
	}

	public static synchronized long getRefreshInterval() {
		return refreshInterval;
	}
}
