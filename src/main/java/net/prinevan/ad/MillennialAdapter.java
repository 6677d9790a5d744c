/*
 * Shows a Millennial banner through MMAdView and turns its caching, return and failure callbacks
 * into a report to adListener for sdkBean. getAdView reads the app id through
 * AdManager.getpublisherId, attaches this object as listener and arms a 30-second one-shot timer
 * that calls timeOut. Every reporting callback detaches the listener and reports only while the
 * timeOut flag is clear, adListener is set and setDied() returns true. It then sets isDied and
 * cancels the timer.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

/**
 * Millennial Implemention Class
 * 
 */
@SuppressWarnings("unused")
class MillennialAdapter extends BaseAdapter implements MMAdView.MMAdListener {

	private MMAdView mmAdview;

	MillennialAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	View getAdView(Context context) {
		String apId = AdManager.getpublisherId(SDKNetwork.MILLENNIAL_APP_ID, context);
		Hashtable<String, String> map = new Hashtable<String, String>();
		// The cast throws ClassCastException for any context that is not an Activity; an empty
		// Hashtable is passed as the last argument.
		mmAdview = new MMAdView((Activity) context, apId, "MMBannerAdBottom", 0, map);
		mmAdview.setId(1897808289);
		mmAdview.setListener(this);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				MillennialAdapter.this.timeOut();
			}
		};
		// 30000 ms; timeOut then runs on the timer thread and reports a failure unless adListener
		// is null or setDied() returns false.
		timer.schedule(task, 30000);
		return mmAdview;
	}

	View getCurrentView() {
		return mmAdview;
	}

	void timeOut() {
		if (adListener == null || !setDied())
			return;
		mmAdview.setListener(null);
		adListener.onFailedToReceiveAd(sdkBean);
		destroy();
	}

	@Override
	public void MMAdCachingCompleted(MMAdView adView, boolean success) {
		// Both branches detach the listener, set isDied and cancel the timer; success reports
		// onReceiveAd, otherwise onFailedToReceiveAd. This callback has no try/catch, so an
		// exception here reaches its caller.
		if (success) {
			mmAdview.setListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} else {
			mmAdview.setListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onFailedToReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		}

	}

	@Override
	public void MMAdClickedToNewBrowser(MMAdView adView) {

	}

	@Override
	public void MMAdClickedToOverlay(MMAdView adView) {

	}

	@Override
	public void MMAdFailed(MMAdView adView) {
		try {
			mmAdview.setListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onFailedToReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}

	}

	@Override
	public void MMAdOverlayLaunched(MMAdView adView) {

	}

	@Override
	public void MMAdRequestIsCaching(MMAdView adView) {
	}

	/**
	 * Detaches the listener like the other callbacks: left attached, a later caching or failure
	 * callback reported the same request a second time, since isDied only stops the timer path.
	 */
	@Override
	public void MMAdReturned(MMAdView adView) {
		try {
			mmAdview.setListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

}
