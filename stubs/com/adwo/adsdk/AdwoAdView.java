// Stand-in for the Adwo SDK (an ad service): the banner view. Creating it starts a load, which
// answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package com.adwo.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdwoAdView extends RelativeLayout {
	private AdListener listener;

	public AdwoAdView(Context context, String publisherId, boolean testMode, int requestInterval) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(AdwoAdView.this, ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}
}
