// Stand-in for the GNAd SDK (an ad service): the banner view. A load answers "no ad" to its
// GNAdListener on the main thread; it never shows an ad by itself. Not the real SDK.
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class GNAdView extends FrameLayout {
	protected GNAdSize dimensions;
	private GNAdListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public GNAdView(Context context, GNAdSize size, GNAdTapMode mode) {
		super(context);
		this.dimensions = size;
	}

	public void setLogPriority(int priority) {
	}

	public void setAppId(String appId) {
	}

	public void setListener(GNAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd();
				}
			}
		});
	}

	public void stopRefresh() {
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		listener = null;
	}
}
