package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.torroza.android.TorrozaAdView;
import com.torroza.android.TorrozaBaseAdView;
import com.torroza.android.TorrozaListener;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;

public class TorrozaAdapter extends BaseAdapter implements TorrozaListener {

	/**
	 * Returned as the ad view. destroy() hides it instead of releasing it.
	 */
	private TorrozaAdView adView;

	TorrozaAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	/**
	 * A refresh interval of 0 is passed so that the view's refresh behavior is left to that
	 * setting.
	 */
	View getAdView(Context context) {
		adView = new TorrozaAdView("footer", context);
		adView.setRefreshInterval(0);
		adView.setBackgroundColor(0xff000000);
		adView.setListener(this);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				TorrozaAdapter.this.timeOut();
			}
		};
		timer.schedule(task, 30000);
		return adView;
	}

	View getCurrentView() {
		return adView;
	}

	/**
	 * Unlike the other adapters, this one leaves the listener attached. Any later callback is
	 * filtered by the timeOut and isDied checks in that callback.
	 */
	void timeOut() {
		if (adListener == null || !setDied())
			return;
		adListener.onFailedToReceiveAd(sdkBean);
		destroy();
	}

	@Override
	public void onFailedToReceiveAd(TorrozaBaseAdView view) {
		try {
			if (!timeOut && adListener != null && setDied())
				adListener.onFailedToReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceiveAd(TorrozaBaseAdView view) {
		try {
			if (!timeOut && adListener != null && setDied())
				adListener.onReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	/**
	 * Hiding with GONE also removes the view's space from the layout. The hiding is posted to the
	 * view's thread, since timeOut calls this on the timer thread. Exceptions are ignored so that
	 * teardown completes.
	 */
	void destroy() {
		super.destroy();
		try {
			if (adView != null) {
				adView.post(new Runnable() {
					public void run() {
						adView.setVisibility(View.GONE);
					}
				});
			}
		} catch (Exception e) {
		}
	}

}
