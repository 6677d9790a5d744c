/*
 * Wraps an IMAdView as an adapter. getAdView sizes the view to a 320 by 50 dp banner, starts the
 * load and arms a 30-second timer. onAdRequestCompleted, onAdRequestFailed and timeOut race to
 * report, and setDied lets only the first reach the listener.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class InmobiAdapter extends BaseAdapter implements IMAdListener {
    private IMAdView mIMAdView;
    InmobiAdapter(final SDKBean sdkBean) {
        super(sdkBean);
    }

    @Override
    View getAdView(final Context c) {
    	String appId = AdManager.getpublisherId("Inmobi_App_ID",c);
		// The cast requires c to be an Activity.
		mIMAdView = new IMAdView((Activity)c, 15, appId);
		float scale = c.getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounding half up. At density 1.5, 320 × 1.5 + 0.5 = 480.5 gives
		// 480, and 50 × 1.5 + 0.5 = 75.5 gives 75. At density 1.33, 425.6 + 0.5 gives 426.
		int mWidth= (int) (320 * scale + 0.5f);
		int mHeight= (int) (50 * scale + 0.5f);
        mIMAdView.setRefreshInterval(-1);
        IMAdRequest mAdRequest = new IMAdRequest();
        mAdRequest.setTestMode(false);
        mIMAdView.setIMAdRequest(mAdRequest);
        mIMAdView.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));
        mIMAdView.setIMAdListener(this);
        mIMAdView.loadNewAd();
        timer = new Timer();
        TimerTask  task = new TimerTask() {
            
            @Override
            public void run() {
                timeOut();
            }
        };
        timer.schedule(task, 30*1000);
        return mIMAdView;
    }

    @Override
    View getCurrentView() {
        return mIMAdView;
    }
    @Override
    void timeOut() {
        // Runs on the timer thread. setDied makes it a no-op when a callback has already reported,
        // and destroy then silences any late callback.
        if (adListener != null && setDied()) {
        	mIMAdView.setIMAdListener(null);
            adListener.onFailedToReceiveAd(sdkBean);
            destroy();
        }
    }

    @Override
    public void onAdRequestCompleted(IMAdView adView) {
    	// Detached before reporting so no further SDK callback reaches this adapter.
    	mIMAdView.setIMAdListener(null);
        if (!timeOut && adListener != null && setDied())
            adListener.onReceiveAd(sdkBean);
        isDied = true;
        timer.cancel();
    }

    @Override
    public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
    	mIMAdView.setIMAdListener(null);
    	if (!timeOut && adListener != null && setDied())
            adListener.onFailedToReceiveAd(sdkBean);
    	isDied = true;
        timer.cancel();
        
    }

	@Override
	public void onDismissAdScreen(IMAdView arg0) {
		
	}

	@Override
	public void onLeaveApplication(IMAdView arg0) {
		
	}

	@Override
	public void onShowAdScreen(IMAdView arg0) {
		
	}
}
