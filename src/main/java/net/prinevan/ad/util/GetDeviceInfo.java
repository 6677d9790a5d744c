/*
 * Builds a DeviceInfo describing the phone, app, locale, screen, carrier and location for ad
 * requests. Each value is read from the platform, and a fixed fallback is stored when it cannot be
 * read. Without a TelephonyManager, nothing is set and an empty DeviceInfo is returned. An
 * unexpected exception stops filling at that point, but the partly filled object is still
 * returned. Location comes from getLocation, which reads only last known positions.
 */
package net.prinevan.ad.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Calendar;

import net.prinevan.ad.manager.DeviceInfo;

public class GetDeviceInfo {

	public static DeviceInfo initDeviceInfo(Context context, String version) {
		DeviceInfo deviceInfo = new DeviceInfo();
		try {
			// 取手机信息
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// On this branch no field is set, not even the SDK version.
			if (telephonyManager == null) {
				Log.w(AdLayoutLog.TAG, "AdLayout can't find IMEI.");
			} 
			else {
				// 获取SDK版本
				deviceInfo.setVersion(version);// adlayout sdk version

				// 获取Device ID
				String device_id = null;
				try {
					// A SecurityException leaves device_id null, which sends control to the MAC
					// address fallback below.
					device_id = telephonyManager.getDeviceId();
				} catch (SecurityException e1) {
					AdLayoutLog.e(e1.toString());
				}
				
				if (device_id == null) {
					try {
						WifiManager wifi = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						WifiInfo info = wifi.getConnectionInfo();
						device_id = info.getMacAddress();
					} catch (SecurityException e) {
						AdLayoutLog.e(e.toString());
					} 
				}

				// An empty string counts as missing, just like null, and gets the zero
				// placeholder.
				if (device_id != null && !device_id.equals("")) {
					deviceInfo.setDeviceId(device_id);
				} else {
					deviceInfo.setDeviceId("000000000000000");// 15位
				}

				// 取应用包名
				String packageName = context.getPackageName();
				deviceInfo.setPackageName(packageName);

				// 取应用版本
				try {
					PackageInfo pInfo = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0);
					deviceInfo.setAppVersion(pInfo.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					deviceInfo.setAppVersion("unknown");
				}

				// 获得系统版本号
				deviceInfo.setOsVersion(Build.VERSION.RELEASE);

				// 获得手机型号
				deviceInfo.setDeviceModel(Build.MODEL);

				// 语言和时区
				final Configuration configuration = context.getResources()
						.getConfiguration();
				// Language falls back to "en" when empty and to "default" when there is no locale;
				// timezone falls back to "8".
				if (configuration != null && configuration.locale != null) {
					String language = configuration.locale.getLanguage();
					if (language != null && language.length() != 0) {
						deviceInfo.setLanguage(language);
					} else {
						deviceInfo.setLanguage("en");
					}
					Calendar calendar = java.util.Calendar
							.getInstance(configuration.locale);
					int offset;
					if (calendar != null) {
						final int millisInHour = 1000 * 60 * 60;
						// Raw offset ignores daylight saving, and integer division truncates
						// toward zero: +5:30 is 19,800,000 ms / 3,600,000 = 5, and -3:30 gives -3.
						offset = calendar.getTimeZone().getRawOffset()
								/ millisInHour;
					} else {
						offset = 8;
					}
					deviceInfo.setTimezone(Integer.toString(offset));
				} else {
					deviceInfo.setLanguage("default");
					deviceInfo.setTimezone("8");
				}

				// 手机屏幕的分辨率，高*宽
				try {
					DisplayMetrics dm = new DisplayMetrics();
					WindowManager wm = (WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(dm);
					int w_screen = dm.widthPixels;
					int h_screen = dm.heightPixels;
					// Height comes first: a 1080-wide, 1920-high screen gives "1920*1080".
					String resolution = String.valueOf(h_screen) + "*"
							+ String.valueOf(w_screen);
					deviceInfo.setResolution(resolution);
				} catch (Exception excep) {
					deviceInfo.setResolution("unknown");
				}

				// 获取手机运营商
				try {
					String carrier = telephonyManager.getNetworkOperatorName();
					deviceInfo.setCarrier(carrier);
				} catch (Exception e) {
					deviceInfo.setCarrier("unknown");
				}

				// 获取地理位置
				Location location = getLocation(context);
				if (location != null) {
					deviceInfo.setLat(Double.toString(location.getLatitude()));
					deviceInfo
							.setLng(Double.toString(location.getLongitude()));
				} else {
					// With no known position, both coordinates are sent as "0".
					deviceInfo.setLat("0");
					deviceInfo.setLng("0");
				}
				
				// Stores the result of CheckPermission.checkApplication for that package name.
				boolean existMarket = CheckPermission.checkApplication(context, "com.android.vending");
				deviceInfo.setExistMarket(existMarket);
			}
		} catch (Exception e) {
			Log.w(AdLayoutLog.TAG, e.toString());
		}
		return deviceInfo;
	}
	
	/**
	 * Tries GPS only with fine permission, then the network provider only with coarse permission,
	 * and returns the first non-null last known fix. It never asks for a new fix, so it can return
	 * null even when both permissions are held.
	 */
	private static Location getLocation(Context context) {
		Location location = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			
			// 先尝试 GPS 获取
			if (CheckPermission.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)){
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null){
					return location;
				}
			}
			
			// 再尝试 Cell-id 获取
			if (CheckPermission.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)){
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null){
					return location;
				}
			}

			// Also logged when permissions are held but neither provider has a cached fix.
			AdLayoutLog.i("Can't get location from GPS or Cell-id, lack ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission.");
		} 
		catch (Exception e) {
			// After an exception, location still holds null, since every non-null fix returns
			// earlier.
			AdLayoutLog.e(e.getMessage());
		}
		return location;
	}
}
