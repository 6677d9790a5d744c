/*
 * Shows a WAPS ad inside a full-width LinearLayout and reports its result to adListener for
 * sdkBean. getAdView first tries to initialise WapsUtil, then builds an anonymous AdView subclass
 * whose display callbacks forward to this class's onReceiveAd and onFailedToReceiveAd. No timer is
 * armed in getAdView, unlike the other adapters.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.waps.AdView;

import java.lang.reflect.Method;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.util.WapsUtil;

/**
 * Waps implemention class
 * 
 */
@SuppressWarnings("unused")
public class WapsAdapter extends BaseAdapter {

	private LinearLayout adContainer;
	private Context context;

	WapsAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	View getAdView(Context context) {
		this.context = context;
		// Initialisation is attempted only while WapsUtil.initWaps is false; instanceWaps is
		// looked up and invoked by reflection with the context, and any failure is ignored so the
		// view is still built.
		if (!WapsUtil.initWaps) {
			try {
				Class[] parameterTypes = new Class[] { Context.class };
				Class wapsUtil = Class.forName("net.prinevan.ad.util.WapsUtil");
				Method instanceWapsMethod = wapsUtil.getMethod(
						"instanceWaps", parameterTypes);
				instanceWapsMethod.invoke(wapsUtil, context);
			} catch (Exception e) {
			}
		}
		// RelativeLayout params: full width and wrap-content height, for a RelativeLayout parent.
		RelativeLayout.LayoutParams adViewMenuParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adContainer = new LinearLayout(context);
		adContainer.setLayoutParams(adViewMenuParams);
		AdView adView = new AdView(context, adContainer) {

			@Override
			public void getDisplayAdResponse(View view) {
				super.getDisplayAdResponse(view);
				onReceiveAd(sdkBean);
			}

			@Override
			public void getDisplayAdResponseFailed(String error) {
				super.getDisplayAdResponseFailed(error);
				onFailedToReceiveAd(sdkBean);
			}
		};
		// DisplayAd starts the request; its answer comes back through the two overridden methods
		// above.
		adView.DisplayAd(120);
		// The container is returned, not the AdView, which received the container when it was
		// constructed.
		return adContainer;
	}

	View getCurrentView() {
		return adContainer;
	}

	void timeOut() {
		if (adListener == null || !setDied())
			return;
		adListener.onFailedToReceiveAd(sdkBean);
		destroy();
	}

	public void destroy() {
		super.destroy();
	}

	/**
	 * Reports at most through adListener while the timeOut flag is clear and nothing has been
	 * reported yet: the SDK subclass forwards every answer. Exceptions are swallowed.
	 */
	public void onFailedToReceiveAd(SDKBean sdkBean) {
		try {
			if (!timeOut && adListener != null && setDied())
				adListener.onFailedToReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	/**
	 * Same checks as the failure path; timer.cancel() sits inside the try, so any exception from
	 * it is swallowed.
	 */
	public void onReceiveAd(SDKBean sdkBean) {
		try {
			if (!timeOut && adListener != null && setDied())
				adListener.onReceiveAd(sdkBean);
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}
	
	public void onClickAd(SDKBean sdkBean){}

}
