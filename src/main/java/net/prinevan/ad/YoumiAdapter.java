/*
 * Wraps the Youmi SDK banner as one ad source. getAdView builds the view and starts a 30-second
 * timer. Whichever comes first, an SDK callback or the timer, reports success or failure to
 * adListener. It reports only when setDied() returns true, and each path first detaches the SDK
 * listener.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;
import net.youmi.android.AdView;
import net.youmi.android.AdViewListener;

public class YoumiAdapter extends BaseAdapter implements AdViewListener {
	private net.youmi.android.AdView adView;

	YoumiAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String youmiID = AdManager.getpublisherId("YOUMI_APP_ID", context);
		String youmiSec = AdManager.getpublisherId("YOUMI_APP_SEC", context);

		net.youmi.android.AdManager.init(context, youmiID, youmiSec, 60, false);

		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		adView = new net.youmi.android.AdView((Activity) context);
		adView.setAdViewListener(this);

		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				timeOut();
			}
		};
		// 30 * 1000 ms is 30 seconds; if no callback cancels the timer first, timeOut() reports a
		// failure.
		timer.schedule(task, 30 * 1000);

		return adView;
	}

	@Override
	View getCurrentView() {
		return adView;
	}

	@Override
	void timeOut() {
		if (adListener != null && setDied()) {
			// Detaching the listener before reporting keeps a late SDK callback from reporting a
			// second result for the same request.
			adView.setAdViewListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	// if the new ad arrives, this callback will be called.
	// 如果有新的广告到来，该回调将被调用
	public void onAdViewSwitchedAd(net.youmi.android.AdView arg0) {
		try {
			adView.setAdViewListener(null);
			// The timeOut flag makes a callback that arrives after the timer fired report nothing;
			// isDied and the timer cancel still run either way.
			if (!timeOut && adListener != null && setDied()) {
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	// if the connection has something wrong, this callback will be called.
	// 如果在连接服务器的过程中出现了问题，该回调将被调用
	public void onConnectFailed(net.youmi.android.AdView arg0) {
		try {
			adView.setAdViewListener(null);
			// Same guard as the success callback, so a connection failure after a timeout is not
			// reported twice.
			if (!timeOut && adListener != null && setDied()) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}
}
