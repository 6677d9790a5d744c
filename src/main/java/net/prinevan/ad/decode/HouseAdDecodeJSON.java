/*
 * Turns a UTF-8 JSON server reply into one house ad. decodeData checks resultCode, builds an
 * IconTextAd or BannerAd from the fields and stores it for getMenueAd. The outcome is both
 * returned and kept in success.
 */
package net.prinevan.ad.decode;

import net.prinevan.ad.content.AdLayout;
import net.prinevan.ad.content.BannerAd;
import net.prinevan.ad.content.IconTextAd;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.AdLayoutLog;

import org.json.JSONObject;

public class HouseAdDecodeJSON {

	boolean success = false;
	private AdLayout menueAd;

	public boolean decodeData(byte[] jsonData) {
		try {
			JSONObject adLayoutJSON = new JSONObject(new String(jsonData, "UTF-8"));
			if (adLayoutJSON.has("version")) {
				adLayoutJSON.getString("version");
			}

			// A missing resultCode counts as "-1", so the reply is treated as a failure.
			String resultcode = "-1";
			if (adLayoutJSON.has("resultCode")) {
				resultcode = adLayoutJSON.getString("resultCode");
			}
			if (resultcode.equals("0")) {
				// getString throws when any of these keys is missing; the catch below turns that
				// into a false result.
				String advertisingId = adLayoutJSON.getString("advertisingId");
				String advertisingType = adLayoutJSON.getString("advertisingType");
				String href = adLayoutJSON.getString("href");
				String packageName = "";
				if (adLayoutJSON.has("packageName")) {
					packageName = adLayoutJSON.getString("packageName");
				}
				String iconUrl = adLayoutJSON.getString("iconUrl");
				String planId = adLayoutJSON.getString("planId");

				// Type "1" also requires adText; type "2" uses iconUrl as the banner image.
				if (advertisingType.equals(IconTextAd.ICONTEXT_AD_TYPE)) {
					String adText = adLayoutJSON.getString("adText");
					menueAd = new IconTextAd(advertisingId, planId, iconUrl, adText, href, packageName);
				} else if (advertisingType.equals(BannerAd.BANNER_AD_TYPE)) {
					menueAd = new BannerAd(advertisingId, planId, iconUrl, href, packageName);
				} else {
					// Any other type is logged and rejected. menueAd is not cleared on this or any
					// other failure path, so getMenueAd may still return an ad from an earlier
					// successful call.
					AdLayoutLog.e("Failed Ad Type:" + advertisingType);
					success = false;
					return success;
				}
				success = true;
			} else {
				success = false;
				// The code "-100012" also calls AdManager.onDestroy() besides returning false.
				if (resultcode.equals("-100012")) {
					AdManager.onDestroy();
				}
			}
		} catch (Exception e) {
			AdLayoutLog.e("AdLayout get ad failed :" + e.toString());
			success = false;
		}

		return success;
	}

	/**
	 * Application Menue Ad
	 */
	public AdLayout getMenueAd() {
		return menueAd;
	}
}
