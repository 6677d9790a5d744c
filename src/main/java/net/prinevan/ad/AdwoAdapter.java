/*
 * Adapts the Adwo banner view to BaseAdapter. getAdView creates the view with the configured PID,
 * listens on it and starts a 30-second timer for timeOut. The failure overload that takes an
 * ErrorCode and onReceiveAd detach the listener, cancel the timer and report to adListener.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.adwo.adsdk.AdListener;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.ErrorCode;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class AdwoAdapter extends BaseAdapter implements AdListener{
	private AdwoAdView adwoAdView;
	
	AdwoAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}
	
	@Override
	View getAdView(Context context) {
		String pid = AdManager.getpublisherId("Adwo_PID", context);
		adwoAdView = new AdwoAdView(context,pid,false,0);
		adwoAdView.setListener(this);
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timeOut();
			}
		};
		timer.schedule(timerTask, 30000);
		
		return adwoAdView;
	}

	@Override
	View getCurrentView() {
		return adwoAdView;
	}

	@Override
	void timeOut() {
		// Here the listener is detached only inside the guard, and a timeout both reports failure
		// and destroys the adapter.
		if(adListener != null && setDied()){
			adwoAdView.setListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}
	
	@Override
	public void onFailedToReceiveAd(AdwoAdView arg0) {}

	@Override
	public void onFailedToReceiveAd(AdwoAdView arg0, ErrorCode arg1) {
		try {
			adwoAdView.setListener(null);
			// Failure is reported only while timeOut is false and nothing was reported yet, but
			// the adapter is not destroyed here.
			if(!timeOut && setDied()){
				if(adListener != null){
					adListener.onFailedToReceiveAd(sdkBean);
				}
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {}
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdwoAdView arg0) {}

	@Override
	public void onReceiveAd(AdwoAdView arg0) {
		try {
			adwoAdView.setListener(null);
			if(!timeOut && setDied()){
				if(adListener != null){
					adListener.onReceiveAd(sdkBean);
				}
			}
			// Marks the adapter done and cancels the timer so the pending timeOut does not report
			// a failure after a success.
			isDied = true;
			timer.cancel();
		} catch (Exception e) {}
	}
}
