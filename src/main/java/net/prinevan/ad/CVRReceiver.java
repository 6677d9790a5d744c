/*
 * Reports an app install back to the ad server when it follows an ad click. On a package-added
 * broadcast it strips the package name and looks up the click record AdManager holds for it. A
 * record older than a day is discarded. Otherwise the device details, ad ID and plan ID go out as
 * JSON on a background thread. Both paths end with destoryCVR for that package.
 */
package net.prinevan.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.prinevan.ad.content.CVRAction;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.manager.DeviceInfo;
import net.prinevan.ad.util.GetDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CVRReceiver extends BroadcastReceiver {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000.
	 */
	private static final long FAILED_CLICK_TIME = 86400000;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) { 
			String installPackage = intent.getDataString();
			// The data string has the form package:com.example.app; the prefix is cut so the
			// lookup key is com.example.app.
			if (installPackage.startsWith("package:")) {
				installPackage = installPackage.substring("package:".length(),installPackage.length());			
			}
			
			CVRAction cVRActoin = AdManager.getCVRAction(installPackage);
			if (cVRActoin != null) {
				long clickTime = cVRActoin.getClickTime(); 
				long currentTime = System.currentTimeMillis();
				long passTime = currentTime - clickTime;
				// Example: a click at T and the broadcast at T plus 25 hours give a passTime above
				// 86400000, so the record is dropped and nothing is sent.
				if (passTime >= FAILED_CLICK_TIME) {
					AdManager.destoryCVR(installPackage);
					return;
				}
				String language = context.getResources().getConfiguration().locale.getLanguage();
			    if (language != null && language.length() == 0) {
			    	
				}
				DeviceInfo deviceInfo = GetDeviceInfo.initDeviceInfo(context, "5");
				deviceInfo.setSdkKey(cVRActoin.getSdkKey());
				
				JSONObject deviceInfoJSON = new JSONObject();
				// If a put throws, the body still goes out with the keys added before it.
				try {
					deviceInfoJSON.put("responseType", "json");
					deviceInfoJSON.put("sdkKey", deviceInfo.getSdkKey());
					deviceInfoJSON.put("packageName", deviceInfo
							.getPackageName());
					deviceInfoJSON.put("osType", deviceInfo.getSdkType());
					deviceInfoJSON.put("language", deviceInfo.getLanguage());
					deviceInfoJSON.put("version", deviceInfo.getVersion());
					deviceInfoJSON.put("appVersion", deviceInfo
							.getAppVersion());
					deviceInfoJSON.put("osVersion", deviceInfo.getOsVersion());
					deviceInfoJSON.put("deviceModel", deviceInfo
							.getDeviceModel());
					deviceInfoJSON.put("timezone", deviceInfo.getTimezone());
					deviceInfoJSON.put("carrier", deviceInfo.getCarrier());
					deviceInfoJSON.put("screenSize", deviceInfo.getResolution());
					
					deviceInfoJSON.put("deviceId", deviceInfo.getDeviceId());
					deviceInfoJSON.put("lat", deviceInfo.getLat());
					deviceInfoJSON.put("lng", deviceInfo.getLng());
					deviceInfoJSON.put("adId", cVRActoin.getAdId());
					deviceInfoJSON.put("planId", cVRActoin.getPlanId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String installUrl = "http://ads.sample-host.example/bbmf_boss/application_installApp.action";
				HttpHandler httpHandler = new HttpHandler(installUrl,deviceInfoJSON.toString(),null);
				// The request runs off the broadcast thread, so onReceive returns without waiting
				// for it.
				new Thread(httpHandler).start();
				AdManager.destoryCVR(installPackage);
			}
		}
	}
}
