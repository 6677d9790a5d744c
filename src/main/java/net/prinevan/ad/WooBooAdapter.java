/*
 * Wraps a WoobooAdView and reports its result to adListener for sdkBean. getAdView builds the view
 * and registers this object; it arms no timer. Each result callback detaches the listener, reports
 * only while the timeOut flag is clear, adListener is set and setDied() returns true, then sets
 * isDied and cancels the timer.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.wooboo.adlib_android.AdListener;
import com.wooboo.adlib_android.WoobooAdView;

import net.prinevan.ad.content.SDKBean;

/**
 * WooBoo implemention class
 * 
 */
@SuppressWarnings("unused")
public class WooBooAdapter extends BaseAdapter implements AdListener {

	private WoobooAdView woobooAdView;

	WooBooAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	View getAdView(Context context) {
		// 0xff000000 and 0xffffffff are opaque black and opaque white as ARGB colours.
		woobooAdView = new WoobooAdView(context, 0xff000000, 0xffffffff, true,
				120, null);
		woobooAdView.setAdListener(this);
		return woobooAdView;
	}

	View getCurrentView() {
		return woobooAdView;
	}

	void timeOut() {
		if (adListener == null || !setDied())
			return;
		woobooAdView.setAdListener(null);
		adListener.onFailedToReceiveAd(sdkBean);
		destroy();
	}

	@Override
	public void onFailedToReceiveAd(Object source) {
		try {
			woobooAdView.setAdListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onFailedToReceiveAd(sdkBean);
			isDied = true;
			// Inside the try, so an exception from cancelling the timer is ignored.
			timer.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public void onPlayFinish() {

	}

	@Override
	public void onReceiveAd(Object source) {
		try {
			woobooAdView.setAdListener(null);
			if (!timeOut && adListener != null && setDied())
				adListener.onReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

}
