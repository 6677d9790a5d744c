// Stand-in for the Jumptap SDK (an ad service): the banner view. Its creation answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package com.jumptap.adtag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.jumptap.adtag.utils.JtException;

public class JtAdView extends RelativeLayout {
	private JtAdViewListener listener;

	/**
	 * Refuses settings without a publisher id, spot id or site id. Otherwise the view loads by
	 * itself; the listener is read when the answer is delivered, so one set right after creation
	 * still hears it.
	 */
	public JtAdView(Context context, JtAdWidgetSettings settings) throws JtException {
		super(context);
		if (isMissing(settings.publisherId) || isMissing(settings.spotId) || isMissing(settings.siteId)) {
			throw new JtException("The settings lack a publisher id, spot id or site id");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNoAdFound(JtAdView.this, 0);
				}
			}
		});
	}

	private static boolean isMissing(String id) {
		return id == null || id.length() == 0;
	}

	public void setAdViewListener(JtAdViewListener listener) {
		this.listener = listener;
	}
}
