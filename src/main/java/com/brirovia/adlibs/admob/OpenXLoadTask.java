package com.brirovia.adlibs.admob;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brirovia.adlibs.openxad.OpenXAdData;
import com.brirovia.adlibs.openxad.OpenXAdView;
import com.brirovia.adlibs.openxad.OpenXConfig;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Loads the zone's ad off the main thread, scales its banner to cover the 320x50 source that
 * OpenXAdView crops from, then hands AdMob a new OpenXAdView, or tells it that there is no ad.
 */
class OpenXLoadTask extends AsyncTask<Void, Void, Boolean> {
	private final CustomEventOpenX customEvent;
	private final Activity activity;
	private final CustomEventBannerListener listener;

	OpenXLoadTask(CustomEventOpenX customEvent, Activity activity, CustomEventBannerListener listener) {
		this.customEvent = customEvent;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// load keeps the previous ad when it fails, but AdMob is still told there is no ad.
		if (!OpenXAdData.load(OpenXConfig.zoneId)) {
			return false;
		}
		Bitmap banner = OpenXAdData.getBannerBitmap();
		// The banner is resized by this factor and rounded. For example, a factor of 0.5 turns
		// 640x100 into 320x50.
		float scale = customEvent.calcBitmapScale(320, 50, banner.getWidth(), banner.getHeight());
		OpenXAdData.setBannerBitmap(Bitmap.createScaledBitmap(banner,
				Math.round(banner.getWidth() * scale), Math.round(banner.getHeight() * scale), true));
		return true;
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		if (loaded) {
			// onPostExecute runs on the main thread, so the view is made here rather than in
			// doInBackground.
			OpenXAdView view = new OpenXAdView(activity, null);
			view.setCustomListener(listener);
			listener.onReceivedAd(view);
		} else {
			listener.onFailedToReceiveAd();
		}
	}
}
