/*
 * Wraps an AdstirView whose ad outcome is not observed. getAdView starts the view, and two seconds
 * later reports success to the listener whatever the view has done.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bribefen.adstir.AdstirTerminate;
import com.bribefen.adstir.AdstirView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;

public class JaAdStirAdapter extends BaseAdapter {

	
	private AdstirView adstirView;
	private Context context;
	JaAdStirAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context c) {
		this.context = c;
		adstirView = new AdstirView((Activity)c,Integer.valueOf(1));
		adstirView.start();
		timer = new Timer();
        TimerTask  task = new TimerTask() {
            
            @Override
            public void run() {
                // Runs on the timer thread 2000 ms after getAdView; isDied and timeOut are not
                // consulted here.
                if (adListener != null)
                    adListener.onReceiveAd(sdkBean);
                isDied = true;
                timer.cancel();
            }
        };
        timer.schedule(task, 2000);
		return adstirView;
	}

	@Override
	View getCurrentView() {
		return adstirView;
	}

	@Override
	void timeOut() {
	}
	
	@Override
	void destroy() {
		super.destroy();
		// Uses the Context saved in getAdView, so destroy expects getAdView to have run first.
		new AdstirTerminate(context);
	}
}
