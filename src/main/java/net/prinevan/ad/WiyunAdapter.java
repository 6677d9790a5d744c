/*
 * Requests a Wiyun ad for the resource id read through AdManager.getpublisherId and reports its
 * result to adListener for sdkBean. getAdView sets the id, registers this object as listener and
 * calls requestAd before returning the view; no timer is armed here. onAdLoaded and onAdLoadFailed
 * detach the listener, report under the shared checks, then set isDied and cancel the timer.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.wiyun.ad.AdView;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

/**
 * WiyunAdapter implemention class
 * 
 */
@SuppressWarnings("unused")
public class WiyunAdapter extends BaseAdapter implements AdView.AdListener {

	private AdView wiyunAdView;

	WiyunAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	View getAdView(Context context) {
		String wiyunResId = AdManager.getpublisherId(SDKNetwork.WIYUN_AD_ID,
				context);
		wiyunAdView = new AdView(context);
		wiyunAdView.setResId(wiyunResId);
		wiyunAdView.setListener(this);
		// The listener is set before requestAd so that callbacks for this request reach the
		// adapter.
		wiyunAdView.requestAd();
		return wiyunAdView;
	}

	View getCurrentView() {
		return wiyunAdView;
	}

	void timeOut() {
		if (adListener == null || !setDied())
			return;
		// Detached before the failure is reported, as both result callbacks also do.
		wiyunAdView.setListener(null);
		adListener.onFailedToReceiveAd(sdkBean);
		destroy();
	}


	@Override
	public void onAdClicked() {

	}

	@Override
	public void onAdLoadFailed() {
		try {
			wiyunAdView.setListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onFailedToReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public void onAdLoaded() {
		try {
			wiyunAdView.setListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public void onAppDownloadFailed() {

	}

	@Override
	public void onAppDownloaded() {

	}

	@Override
	public void onExitButtonClicked() {

	}

	@Override
	public void onMiniSiteClosed() {

	}

}
