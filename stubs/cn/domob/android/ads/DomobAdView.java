// Stand-in for the Domob SDK (an ad service): the banner view. Creating it starts a load, which
// answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class DomobAdView extends RelativeLayout {
	private DomobAdListener adListener;

	public DomobAdView(Activity activity) {
		super(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onFailedToReceiveFreshAd(DomobAdView.this);
				}
			}
		});
	}

	public void setRequestInterval(int seconds) {
	}

	public void setAdListener(DomobAdListener adListener) {
		this.adListener = adListener;
	}
}
