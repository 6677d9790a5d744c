// Stand-in for the Millennial Media SDK (an ad service): the banner view and its callbacks.
// Creating it starts a load, which answers "no ad" on the main thread; it never shows an ad by
// itself. Not the real SDK.
package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.Hashtable;

public class MMAdView extends RelativeLayout {
	private MMAdListener listener;

	public MMAdView(Activity activity, String apId, String adType, int refreshSeconds,
			Hashtable<String, String> metaData) {
		super(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.MMAdFailed(MMAdView.this);
				}
			}
		});
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public interface MMAdListener {
		void MMAdCachingCompleted(MMAdView adView, boolean success);

		void MMAdClickedToNewBrowser(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdReturned(MMAdView adView);
	}
}
