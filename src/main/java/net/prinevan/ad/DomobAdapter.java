/*
 * Wraps a DomobAdView as an adapter. getAdView sets the publisher ID read through AdManager,
 * registers this class as the view's listener and arms a 30-second Timer. The fresh-ad callback,
 * the failure callback and the timer race to report. setDied lets the first one report to the
 * listener and holds off the others.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.domob.android.ads.DomobAdListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class DomobAdapter extends BaseAdapter implements DomobAdListener {

	private DomobAdView domobAdView;

	DomobAdapter(final SDKBean sdkBean) {
		super(sdkBean);

	}
	@Override
	View getAdView(final Context c) {
		String domobId = AdManager.getpublisherId("DOMOB_PID",c);
		// The cast requires c to be an Activity; any other Context throws ClassCastException.
		domobAdView = new DomobAdView((Activity)c);
		DomobAdManager.setPublisherId(domobId);
		DomobAdManager.setIsTestMode(false);
		domobAdView.setRequestInterval(600);
		domobAdView.setAdListener(this);
		timer = new Timer();
		TimerTask  task = new TimerTask() {
			
			@Override
			public void run() {
				timeOut();
			}
		};
		// 30 * 1000 ms; the task runs on the Timer's own thread, not the UI thread.
		timer.schedule(task, 30 * 1000);
		return domobAdView;
	}

	@Override
	View getCurrentView() {
		return domobAdView;
	}
	/**
	 * The setDied() check keeps a timer run that fires after a network callback from reporting a
	 * second time.
	 */
	@Override
	void timeOut() {
		if (adListener != null && setDied()) {
			domobAdView.setAdListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	public void onFailedToReceiveFreshAd(DomobAdView arg0) {
		try{
		// Detaching first keeps the SDK from calling back into this adapter again.
		domobAdView.setAdListener(null);
		if (!timeOut && adListener != null && setDied())
			adListener.onFailedToReceiveAd(sdkBean);
		isDied = true;
		timer.cancel();
		}catch (Exception e) {
		}
	}

	@Override
	public void onLandingPageClose() {

	}

	@Override
	public void onLandingPageOpening() {

	}

	@Override
	public void onReceivedFreshAd(DomobAdView arg0) {
		try{
		domobAdView.setAdListener(null);
		if (!timeOut && adListener != null && setDied())
			adListener.onReceiveAd(sdkBean);
		isDied = true;
		timer.cancel();
		}catch (Exception e) {
		}
	}
}
