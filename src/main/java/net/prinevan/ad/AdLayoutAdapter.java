/*
 * Wraps AdLayoutView in the BaseAdapter contract, turning its listener callbacks into success or
 * failure reports about the bean. getAdView builds the view and starts a 30-second timer, and
 * whichever of timeout, failure or success arrives reports through setDied.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;

/**
 * AdLayout SDK adapter
 */
class AdLayoutAdapter extends BaseAdapter implements AdLayoutAdListener {

	private AdLayoutView adView;

	AdLayoutAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {

		adView = new AdLayoutView(context);
		RelativeLayout.LayoutParams adViewParamsMenueAdView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(adViewParamsMenueAdView);
		adView.setAdListener(this);

		timer = new Timer();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timeOut();
			}
		};
		// timeOut runs on the Timer's thread after 30000 ms unless onReceiveAd or
		// onFailedToReceiveAd cancels the timer first.
		timer.schedule(task, 30000);

		return adView;
	}

	@Override
	View getCurrentView() {
		return adView;
	}

	@Override
	void timeOut() {
		if (adListener != null&&setDied()) {
			// The view's listener is cleared first, so a late view callback does not report again
			// for this load.
			adView.setAdListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	public void onClickAd() {
	}

	@Override
	public void onFailedToReceiveAd(Exception e) {
		adView.setAdListener(null);
		if (!timeOut && adListener != null && setDied()) {
			adListener.onFailedToReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
	}

	@Override
	public void onReceiveAd() {
		adView.setAdListener(null);
		if (!timeOut && adListener != null && setDied()) {
			adListener.onReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
	}

}
