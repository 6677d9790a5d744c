// Stand-in for the InMobi SDK (an ad service): the banner view. A load answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class IMAdView extends RelativeLayout {
	private IMAdListener listener;

	public IMAdView(Activity activity, int adSize, String appId) {
		super(activity);
	}

	public void setRefreshInterval(int interval) {
	}

	public void setIMAdRequest(IMAdRequest request) {
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void loadNewAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}
}
