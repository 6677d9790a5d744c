// Stand-in for the MoPub SDK (an ad service): the banner view. A load answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class MoPubView extends RelativeLayout {
	private OnAdFailedListener onAdFailedListener;

	public interface OnAdFailedListener {
		void OnAdFailed(MoPubView view);
	}

	public interface OnAdLoadedListener {
		void OnAdLoaded(MoPubView view);
	}

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * The failed-listener is read when the answer is delivered, so one set right after this call
	 * still hears it.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (onAdFailedListener != null) {
					onAdFailedListener.OnAdFailed(MoPubView.this);
				}
			}
		});
	}

	public void setReFlush(boolean reFlush) {
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		this.onAdFailedListener = listener;
	}

	/**
	 * The listener is dropped here, unlike MoPub, which calls it once an ad loads.
	 */
	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
	}

	/** A destroyed view reports nothing more. */
	public void destroy() {
		onAdFailedListener = null;
	}
}
