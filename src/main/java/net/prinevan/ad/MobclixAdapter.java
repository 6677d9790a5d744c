/*
 * Wraps a Mobclix MMA Banner XL view and reports its load result to adListener for sdkBean.
 * getAdView adds this object as an ad-view listener and arms a 30-second one-shot timer that calls
 * timeOut. onSuccessfulLoad and onFailedLoad report only while the timeOut flag is clear,
 * adListener is set and setDied() returns true, then set isDied and cancel the timer. destroy
 * pauses the view rather than releasing it.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;

/**
 * Mobclix implemention class
 * 
 */
@SuppressWarnings("unused")
class MobclixAdapter extends BaseAdapter implements MobclixAdViewListener {

	private MobclixMMABannerXLAdView mobclixView;

	MobclixAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	View getAdView(Context context) {
		mobclixView = new MobclixMMABannerXLAdView(context);
		mobclixView.addMobclixAdViewListener(this);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				MobclixAdapter.this.timeOut();
			}
		};
		// 30000 ms before timeOut runs on the timer thread.
		timer.schedule(task, 30000);
		return mobclixView;
	}

	View getCurrentView() {
		return mobclixView;
	}

	void timeOut() {
		if (adListener == null || !setDied())
			return;
		// This passes null to the add method. It does not remove the listener added in getAdView,
		// so the callbacks check isDied as well as the timeOut flag.
		mobclixView.addMobclixAdViewListener(null);
		adListener.onFailedToReceiveAd(sdkBean);
		destroy();
	}

	void destroy() {
		super.destroy();
		if (mobclixView != null) {
			// Pausing is the only view teardown done; the null check covers a destroy before
			// getAdView ran.
			mobclixView.pause();
		}
	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public void onAdClick(MobclixAdView adView) {

	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView, String target) {

	}

	@Override
	public void onFailedLoad(MobclixAdView adView, int code) {
		try {
			mobclixView.addMobclixAdViewListener(null);
			// The failure code is not inspected: every failed load is reported the same way.
			if (!timeOut && adListener != null && setDied())
				adListener.onFailedToReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}

	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int code) {
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView adView) {
		try {
			mobclixView.addMobclixAdViewListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public String query() {
		return null;
	}

}
