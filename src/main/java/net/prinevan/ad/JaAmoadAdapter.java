/*
 * Wraps an AMoAdView that fills its parent's width, takes its sid from AdManager and requests an
 * ad. The adapter gets no result callback, so a timer reports success to the listener two seconds
 * later.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.AMoAdView;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

class JaAmoadAdapter extends BaseAdapter {

	private AMoAdView aMoAdView;

	JaAmoadAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	/**
	 * The deprecation warning comes from FILL_PARENT.
	 */
	@SuppressWarnings("deprecation")
	@Override
	View getAdView(Context c) {
		String amoadId = AdManager.getpublisherId("amoad_ID",c);
		aMoAdView = new AMoAdView(c);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		aMoAdView.setLayoutParams(paramsMenueAdView);
		aMoAdView.setInterval(20000);
		aMoAdView.setSid(amoadId);
		aMoAdView.requestFreshAd();
		timer = new Timer();
		TimerTask  task = new TimerTask() {
			
			@Override
			public void run() {
				// Reports success unconditionally; timeOut is empty, so no failure is ever
				// reported.
				if (adListener != null)
					adListener.onReceiveAd(sdkBean);
				isDied = true;
				timer.cancel();
			}
		};
		timer.schedule(task, 2000);
		return aMoAdView;
	}

	@Override
	View getCurrentView() {
		return aMoAdView;
	}

	@Override
	void timeOut() {
		
	}
	
}
