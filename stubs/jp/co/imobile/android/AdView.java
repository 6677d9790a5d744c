// Stand-in for the i-mobile SDK (an ad service): the banner view. Starting it answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package jp.co.imobile.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private AdViewRequestListener listener;

	private AdView(Context context) {
		super(context);
	}

	/** A new view for the given media id and spot id. */
	public static AdView create(Context context, int mid, int asid) {
		return new AdView(context);
	}

	public void setOnRequestListener(AdViewRequestListener listener) {
		this.listener = listener;
	}

	public void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailed(new AdRequestResult(), AdView.this);
				}
			}
		});
	}
}
