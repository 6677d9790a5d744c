/*
 * Wraps an AdlantisView sized to a 320 by 50 dp banner, with no load callback. Two seconds after
 * getAdView, the timer reports success to the listener.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.Adlantis.Android.AdlantisView;

import net.prinevan.ad.content.SDKBean;

class JaAdlantisAdapter extends BaseAdapter {

	private AdlantisView adlantisView;

	JaAdlantisAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context c) {
		adlantisView= new AdlantisView(c);
		float scale = c.getResources().getDisplayMetrics().density;
		// dp to pixels, rounded half up; at density 2 this gives 100 and 640.
		int h = (int) (50 * scale + 0.5f);
		int w = (int) (320 * scale + 0.5f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(w, h);
		adlantisView.setLayoutParams(paramsMenueAdView);
		timer = new Timer();
		TimerTask  task = new TimerTask() {
			
			@Override
			public void run() {
				// Success is reported whether or not the view has shown an ad. timeOut below is
				// empty, so this is the only report.
				if (adListener != null)
					adListener.onReceiveAd(sdkBean);
				isDied = true;
				timer.cancel();
			}
		};
		timer.schedule(task, 2000);
		return adlantisView;
	}

	@Override
	View getCurrentView() {
		return adlantisView;
	}

	@Override
	void timeOut() {
		
	}
	
	@Override
	void destroy() {
		super.destroy();
	}
}
