// Stand-in for the Waps SDK (an ad service): the banner loader that fills a container the caller
// gives it. A load answers "no ad" on the main thread through getDisplayAdResponseFailed, which the
// caller overrides; it never shows an ad by itself. Not the real SDK.
package com.waps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

public class AdView {

	public AdView(Context context, LinearLayout container) {
	}

	public void DisplayAd(int refreshSeconds) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				getDisplayAdResponseFailed("no ad");
			}
		});
	}

	public void getDisplayAdResponse(View view) {
	}

	public void getDisplayAdResponseFailed(String error) {
	}
}
