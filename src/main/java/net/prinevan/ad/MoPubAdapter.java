/*
 * Loads a MoPub banner for the unit id read through AdManager.getpublisherId and reports the
 * result to adListener for sdkBean. getAdView sizes the view to full width, starts the load, turns
 * off reflush, registers this object for both the failed and loaded callbacks and arms a 30-second
 * one-shot timer. Whichever of the callbacks or the timer passes the timeOut flag, adListener and
 * setDied() checks reports. Every path removes both listeners, and destroy also destroys the
 * MoPubView.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

/**
 * MoPub implementation class
 * 
 */
@SuppressWarnings("unused")
public class MoPubAdapter extends BaseAdapter implements MoPubView.OnAdFailedListener, MoPubView.OnAdLoadedListener {

	private MoPubView mopubView;

	MoPubAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	View getAdView(Context context) {
		String mopubID = AdManager.getpublisherId(SDKNetwork.MOPUB_UNIT_ID, context);
		mopubView = new MoPubView(context);
		RelativeLayout.LayoutParams mopubViewParamsMenueAdView = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mopubView.setLayoutParams(mopubViewParamsMenueAdView);
		mopubView.setAdUnitId(mopubID);
		mopubView.loadAd();
		mopubView.setReFlush(false);
		mopubView.setOnAdFailedListener(this);
		mopubView.setOnAdLoadedListener(this);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				MoPubAdapter.this.timeOut();
			}
		};
		// After 30000 ms the timer thread calls timeOut, which removes both listeners, reports a
		// failure and destroys the view.
		timer.schedule(task, 30000);
		return mopubView;
	}

	View getCurrentView() {
		return mopubView;
	}

	void timeOut() {
		if (adListener == null || !setDied())
			return;
		mopubView.setOnAdFailedListener(null);
		mopubView.setOnAdLoadedListener(null);
		adListener.onFailedToReceiveAd(sdkBean);
		destroy();
	}

	void destroy() {
		// Base teardown runs first. mopubView is null if getAdView never ran, and an exception
		// from the SDK's destroy is ignored so teardown still completes.
		super.destroy();
		try {
			if (mopubView != null) {
				mopubView.destroy();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void OnAdFailed(MoPubView view) {
		try {
			// Both listeners are removed, as in timeOut: a loaded-listener left registered would
			// report the same request a second time.
			mopubView.setOnAdFailedListener(null);
			mopubView.setOnAdLoadedListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onFailedToReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}

	}

	@Override
	public void OnAdLoaded(MoPubView view) {
		try {
			mopubView.setOnAdFailedListener(null);
			mopubView.setOnAdLoadedListener(null);
			// Same pattern as OnAdFailed but reporting a received ad; isDied is set and the timer
			// cancelled even when the report was skipped.
			if (!timeOut && adListener != null && setDied())
				adListener.onReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

}
