/*
 * Adapts the Google AdMob banner AdView to BaseAdapter. getAdView builds a banner with the
 * configured publisher id, loads it, registers this as listener and starts a 30-second timer. An
 * SDK callback or timeOut then detaches the listener and reports through adListener when setDied()
 * allows; only timeOut and destroy release the AdView.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

class AdmobAdapter extends BaseAdapter implements AdListener{
	private AdView admobAdView;

	AdmobAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context){
		String publisherId = AdManager.getpublisherId("ADMOB_PUBLISHER_ID", context);
		// The context must be an Activity; any other Context fails the cast.
		admobAdView = new AdView((Activity)context, AdSize.BANNER, publisherId);
		admobAdView.loadAd(new AdRequest());
		admobAdView.setAdListener(this);
		
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timeOut();
			}
		};
		timer.schedule(timerTask, 30000);
		return admobAdView;
	}

	@Override
	View getCurrentView(){
		return admobAdView;
	}

	@Override
	void timeOut() {
		// admobAdView is assigned before the timer starts, so it is set when this runs.
		admobAdView.setAdListener(null);
		if(adListener != null && setDied()){
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	void destroy() {
		super.destroy();
		try {
			if (admobAdView != null) {
				admobAdView.destroy();
			}
		} catch (Exception e) {}
	}

	@Override
	public void onDismissScreen(Ad arg0) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		try {
			admobAdView.setAdListener(null);
			if(!timeOut && setDied()){
				if(adListener != null){
					adListener.onFailedToReceiveAd(sdkBean);
				}
				
			}
			isDied = true;
			// Cancelling stops the pending timeOut; unlike timeOut, this path leaves the AdView
			// alive.
			timer.cancel();
		} catch (Exception e) {}
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		// Leaving the application is reported as onReceiveAd whenever the timeOut flag is false,
		// without the setDied check the other callbacks use.
		admobAdView.setAdListener(null);
		if(!timeOut){
			if(adListener != null){
				adListener.onReceiveAd(sdkBean);
			}
		}
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		try {
			admobAdView.setAdListener(null);
			if(!timeOut && setDied()){
				if(adListener != null){
					adListener.onReceiveAd(sdkBean);
				}
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {}
	}
}
