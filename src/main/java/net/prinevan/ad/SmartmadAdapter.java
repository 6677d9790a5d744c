/*
 * Shows a Madhouse AdView and reports its result to adListener for sdkBean. getAdView reads the
 * application id and ad position through AdManager.getpublisherId, registers the id with the
 * Madhouse AdManager, builds the view, listens to it and arms a 30-second one-shot timer.
 * onAdEvent maps SDK event codes onto this class's own onReceiveAd and onFailedToReceiveAd
 * helpers, which hold the shared checks and cancel the timer.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.madhouse.android.ads.AdListener;
import com.madhouse.android.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

/**
 * SmartmadAdapter implementation class
 * 
 */
@SuppressWarnings("unused")
public class SmartmadAdapter extends BaseAdapter implements AdListener {

	private AdView smartmadAdView;

	SmartmadAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	View getAdView(Context context) {
		String applicationId = AdManager.getpublisherId(
				SDKNetwork.SMART_APP_ID, context);
		String adPos = AdManager.getpublisherId(
				SDKNetwork.SMART_AD_POSITION, context);
		// Two AdManager classes are in play: the adapter package's for lookups and Madhouse's for
		// registration, hence the full name here.
		com.madhouse.android.ads.AdManager
				.setApplicationId(context, applicationId);
		smartmadAdView = new AdView(context, null, 0, adPos, 60, 0, 1, false);
		smartmadAdView.setListener(this);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				SmartmadAdapter.this.timeOut();
			}
		};
		timer.schedule(task, 30000);
		return smartmadAdView;
	}

	View getCurrentView() {
		return smartmadAdView;
	}

	void timeOut() {
		// The listener is removed before the checks, so it is detached even when no failure is
		// reported.
		smartmadAdView.setListener(null);
		if (adListener == null || !setDied())
			return;
		adListener.onFailedToReceiveAd(sdkBean);
		destroy();
	}


	@Override
	public void onAdEvent(AdView adView, int event) {
		try {
			smartmadAdView.setListener(null);
			// 1 means an ad was received, 2 and 3 are failures
			switch (event) {
			case 1:
				onReceiveAd(sdkBean);
				break;
			case 2:
			case 3:
				onFailedToReceiveAd(sdkBean);
				break;
			}
		} catch (Exception e) {
		}
	}

	

	@Override
	public void onAdFullScreenStatus(boolean fullScreen) {

	}

	public void onFailedToReceiveAd(SDKBean sdkBean) {
		if (!timeOut && adListener != null && setDied())
			adListener.onFailedToReceiveAd(sdkBean);
		isDied = true;
		timer.cancel();

	}

	/**
	 * Reports while the timeOut flag is clear, adListener is set and setDied() returns true;
	 * isDied and the timer cancel follow either way.
	 */
	public void onReceiveAd(SDKBean sdkBean) {
		if (!timeOut && adListener != null && setDied())
			adListener.onReceiveAd(sdkBean);
		isDied = true;
		timer.cancel();

	}

}
