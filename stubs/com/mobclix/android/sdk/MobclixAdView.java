// Stand-in for the Mobclix SDK (an ad service): the banner view. Creating one starts a load, which
// answers "no ad" on the main thread to every listener added by then (null entries are skipped); it
// never shows an ad by itself. Not the real SDK.
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends RelativeLayout {
	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// A copy, since a listener may add another (or null) while being called.
				for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(listeners)) {
					if (listener != null) {
						// -1: no ad was received.
						listener.onFailedLoad(MobclixAdView.this, -1);
					}
				}
			}
		});
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void pause() {
	}
}
