// Stand-in for the WiYun SDK (an ad service): the banner view and its callbacks. A load answers "no
// ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package com.wiyun.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setResId(String resId) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void requestAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdLoadFailed();
				}
			}
		});
	}

	public interface AdListener {
		void onAdClicked();

		void onAdLoadFailed();

		void onAdLoaded();

		void onAppDownloadFailed();

		void onAppDownloaded();

		void onExitButtonClicked();

		void onMiniSiteClosed();
	}
}
