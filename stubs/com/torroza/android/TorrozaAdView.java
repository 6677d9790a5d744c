// Stand-in for the Torroza SDK (an ad service): the banner view. Its creation answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package com.torroza.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TorrozaAdView extends TorrozaBaseAdView {
	private TorrozaListener listener;

	/**
	 * The view loads by itself once created. The listener is read when the answer is delivered,
	 * so one set right after creation still hears it.
	 */
	public TorrozaAdView(String placement, Context context) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(TorrozaAdView.this);
				}
			}
		});
	}

	public void setRefreshInterval(int interval) {
	}

	public void setListener(TorrozaListener listener) {
		this.listener = listener;
	}
}
