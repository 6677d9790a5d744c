// Stand-in for the Smartmad (Madhouse) SDK (an ad service): the banner view. Creating it starts a
// load, which answers "no ad" (event 2) on the main thread; it never shows an ad by itself. Not the
// real SDK.
package com.madhouse.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs, int defStyle, String adPosition,
			int refreshSeconds, int adSize, int animation, boolean testMode) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					// 2: no ad was received.
					listener.onAdEvent(AdView.this, 2);
				}
			}
		});
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}
}
