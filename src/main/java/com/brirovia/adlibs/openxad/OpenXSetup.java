package com.brirovia.adlibs.openxad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

/**
 * Records the zone and package of a banner request and sizes the drawing area as OpenXAdView
 * measures itself: the display's width by the view's height.
 */
public class OpenXSetup {
	private static final String TAG = "OpenXSetup";
	private Context context;

	public OpenXSetup(Context context) {
		this.context = context;
	}

	public void setup(String packageName, Activity activity, int zoneId, boolean debug) {
		OpenXConfig.packageName = packageName;
		OpenXConfig.zoneId = zoneId;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The full width of the default display, in pixels.
		OpenXConfig.width = wm.getDefaultDisplay().getWidth();
		// This view is made only to read its measured height.
		OpenXAdView view = new OpenXAdView(activity, null);
		// A measure spec of 0 is UNSPECIFIED on both axes, so the height is the view's own
		// preferred height.
		view.measure(0, 0);
		OpenXConfig.height = view.getMeasuredHeight();
		if (debug) {
			Log.d(TAG, "zone " + zoneId + " of " + packageName + ", " + OpenXConfig.width + "x" + OpenXConfig.height);
		}
	}
}
