/*
 * Wraps a MadvertiseView banner and turns its result into a report to adListener for sdkBean:
 * onReceiveAd on success, onFailedToReceiveAd otherwise. getAdView builds the view, registers this
 * object for its callbacks and arms a one-shot timer that calls timeOut. Either a callback or the
 * timer reports, but only when the timeOut flag, adListener and setDied() allow it, and each path
 * detaches the callback listener.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import de.madvertise.android.sdk.MadvertiseView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;

/**
 * Madvertise implementation class
 * 
 */
@SuppressWarnings("unused")
public class MadvertiseAdapter extends BaseAdapter implements MadvertiseView.MadvertiseViewCallbackListener {

	private MadvertiseView mMadView;

	MadvertiseAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	View getAdView(Context context) {
		mMadView = new MadvertiseView(context, null);
		mMadView.setMadvertiseViewCallbackListener(this);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				MadvertiseAdapter.this.timeOut();
			}
		};
		// 30000 ms: if neither onLoaded nor onError has run within 30 seconds, timeOut runs on the
		// timer's own thread.
		timer.schedule(task, 30000);
		return mMadView;
	}

	View getCurrentView() {
		return mMadView;
	}

	void timeOut() {
		// Returns without reporting when there is no listener or setDied() returns false; only
		// past this check is the failure sent and the adapter destroyed.
		if (adListener == null || !setDied())
			return;
		mMadView.setMadvertiseViewCallbackListener(null);
		adListener.onFailedToReceiveAd(sdkBean);
		destroy();
	}

	@Override
	public void onAdClicked() {
		
	}

	@Override
	public void onApplicationPause() {
		
	}

	@Override
	public void onApplicationResume() {
		
	}

	@Override
	public void onError(Exception error) {
		try {
			mMadView.setMadvertiseViewCallbackListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onFailedToReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

	@Override
	public void onIllegalHttpStatusCode(int statusCode, String message) {
		
	}

	@Override
	public void onLoaded(boolean succeed, MadvertiseView madView) {
		try {
			mMadView.setMadvertiseViewCallbackListener(null);
			if (!timeOut && adListener != null && setDied()) {
				// succeed picks the outcome; whether or not a report went out, isDied is then set
				// and the timer cancelled.
				if (succeed) {
					adListener.onReceiveAd(sdkBean);
				} else {
					adListener.onFailedToReceiveAd(sdkBean);
				}
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

}
