// Stand-in for the Youmi SDK (an ad service): the banner view. Creating it starts a load, which
// answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package net.youmi.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private AdViewListener adViewListener;

	public AdView(Activity activity) {
		super(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adViewListener != null) {
					adViewListener.onConnectFailed(AdView.this);
				}
			}
		});
	}

	public void setAdViewListener(AdViewListener adViewListener) {
		this.adViewListener = adViewListener;
	}
}
