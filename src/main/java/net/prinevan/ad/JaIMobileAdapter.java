/*
 * Builds an AdView from the mid and asid values read through AdManager, sizes it to a 320 by 50 dp
 * banner, and starts it with this class as its request listener. onCompleted, onFailed and a
 * 30-second timer race to report. setDied lets only the first through, and destroy afterwards
 * makes later callbacks skip reporting.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdView;
import jp.co.imobile.android.AdViewRequestListener;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

class JaIMobileAdapter extends BaseAdapter implements AdViewRequestListener {

	private AdView iMobileView;

	JaIMobileAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context c) {
		AdManager.getpublisherId("i-mobile_Publisher_ID",c);
		String mid = AdManager.getpublisherId("i-mobile_mid",c);
		String asid = AdManager.getpublisherId("i-mobile_asid",c);
		// Integer.parseInt throws NumberFormatException when mid or asid is null or not a number.
		iMobileView = AdView.create(c, Integer.parseInt(mid), Integer.parseInt(asid));
		
		float scale = c.getResources().getDisplayMetrics().density;
		int h = (int) (50 * scale + 0.5f);
		int w = (int) (320 * scale + 0.5f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(w, h);
		iMobileView.setLayoutParams(paramsMenueAdView);
		iMobileView.setOnRequestListener(this);
		iMobileView.start();
		
		timer = new Timer();
		TimerTask  task = new TimerTask() {
			
			@Override
			public void run() {
				timeOut();
			}
		};
		timer.schedule(task, 30*1000);
		
		return iMobileView;
	}

	@Override
	View getCurrentView() {
		return iMobileView;
	}

	@Override
	void timeOut() {
		// Reports failure only if no callback has already claimed the outcome.
		if (adListener != null && setDied()) {
			iMobileView.setOnRequestListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}
	
	@Override
	public void onCompleted(AdRequestResult arg0, AdView arg1) {
			iMobileView.setOnRequestListener(null);
		if (!timeOut && adListener != null && setDied())
			adListener.onReceiveAd(sdkBean);
		isDied = true;
		timer.cancel();
		
	}

	@Override
	public void onFailed(AdRequestResult arg0, AdView arg1) {
		// Works like onCompleted, but also calls destroy after the report, which sets timeOut and
		// clears the listener.
		iMobileView.setOnRequestListener(null);
		if (!timeOut && adListener != null && setDied())
			adListener.onFailedToReceiveAd(sdkBean);
		isDied = true;
		timer.cancel();
		destroy();
	}

}
