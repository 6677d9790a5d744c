// Stand-in for the AdMarvel SDK (an ad service): the banner view and the set-up of its mediated networks (each one is told it is set up). A request answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package com.admarvel.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.Map;

public class AdMarvelView extends RelativeLayout {
	private AdMarvelViewListener listener;

	public interface AdMarvelViewListener {
		void onClickAd(AdMarvelView adMarvelView, String url);

		void onClose();

		void onExpand();

		void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, Utils.ErrorReason errorReason);

		void onReceiveAd(AdMarvelView adMarvelView);

		void onRequestAd(AdMarvelView adMarvelView);
	}

	public AdMarvelView(Context context) {
		super(context);
	}

	/** Tells the listener of each network in the map, before returning. */
	public static void initialize(Context context, Map<SDKAdNetwork, String> publisherIds,
			AdMarvelInitializeListener listener) {
		for (SDKAdNetwork network : publisherIds.keySet()) {
			if (listener != null) {
				listener.onInitialized(network);
			}
		}
	}

	public static void uninitialize(Context context, Map<SDKAdNetwork, String> publisherIds) {
	}

	public void setEnableClickRedirect(boolean enable) {
	}

	public void setDisableAnimation(boolean disable) {
	}

	public void setListener(AdMarvelViewListener listener) {
		this.listener = listener;
	}

	public void setEnableInAppBrowser(boolean enable) {
	}

	public void requestNewAd(Map<String, String> params, String partnerId, String siteId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(AdMarvelView.this, 0, Utils.ErrorReason.NO_AD_FOUND);
				}
			}
		});
	}
}
