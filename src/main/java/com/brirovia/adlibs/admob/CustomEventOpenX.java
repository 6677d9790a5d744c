/*
 * Google Ads mediation custom-event banner that takes its server parameter as a numeric zone id,
 * passes it with the activity's package name to OpenXSetup, then starts an OpenXLoadTask that
 * reports back through the given listener.
 */
package com.brirovia.adlibs.admob;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.brirovia.adlibs.openxad.OpenXSetup;

public class CustomEventOpenX implements CustomEventBanner {

	public CustomEventOpenX() {
	}

	@Override
	public void destroy() {
		// ignore
	}

	/**
	 * parameterはZoneIdそのもの。
	 */
	@Override
	public void requestBannerAd(CustomEventBannerListener listener,
			Activity activity, String label, String parameter, AdSize adSize,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {
		String zoneId = "";
		int intZoneId;
		// A null parameter ends the request with no listener callback at all, while a non-numeric
		// one such as "12a" reports onFailedToReceiveAd.
		if(parameter!=null){
			zoneId = parameter;
			try {
				intZoneId = Integer.parseInt(zoneId);
			} catch (NumberFormatException e) {
				listener.onFailedToReceiveAd();
				return;
			}
			OpenXSetup openXSetup = new OpenXSetup(activity);
			openXSetup.setup(activity.getPackageName(), activity, intZoneId, false);

			OpenXLoadTask task = new OpenXLoadTask(this,activity,listener);
			task.execute();
		}
	}

	/**
	 * Returns the larger fill scale: for a 320x100 area and a 320x50 bitmap, the width ratio 1
	 * gives height 50 < 100, so the result is 100/50 = 2.
	 */
	final float calcBitmapScale(int width, int height, int bitmapWidth, int bitmapHeight ){
		float ratio = (float)width / (float)bitmapWidth;
		float nowHeight = ratio*(float)bitmapHeight;
		if( nowHeight < (float)height ){
			ratio = (float)height / (float)bitmapHeight;
		}
		return ratio;
	}
}
