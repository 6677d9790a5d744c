package com.brirovia.adlibs.openxad;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * One refresh of an OpenXAdView: reloads the zone's ad, then draws the view on its surface.
 */
public class RefreshRunnable implements Runnable {
	private final OpenXAdView view;

	public RefreshRunnable(OpenXAdView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// A failed load keeps the last ad, which is then drawn again.
		OpenXAdData.load(OpenXConfig.zoneId);
		SurfaceHolder holder = view.getHolder();
		Canvas canvas = holder.lockCanvas();
		// lockCanvas gives null while the surface is not ready, and the draw is skipped.
		if (canvas != null) {
			try {
				view.onDraw(canvas);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
