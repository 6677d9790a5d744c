// Stand-in for the WooBoo SDK (an ad service): the banner view. Creating it starts a load, which
// answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package com.wooboo.adlib_android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class WoobooAdView extends RelativeLayout {
	private AdListener adListener;

	public WoobooAdView(Context context, int backgroundColor, int textColor, boolean testMode,
			int requestInterval, String keywords) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onFailedToReceiveAd(WoobooAdView.this);
				}
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
}
