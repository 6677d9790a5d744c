package jp.co.privonia.gnadsdk.banner;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

/**
 * What a GNAdView reports to: passes its results on to AdMob through the custom-event listener.
 */
public class GNAdListener {
	private final GNAdMediationAdapter adapter;
	private final String label;
	private final CustomEventBannerListener listener;

	public GNAdListener(GNAdMediationAdapter adapter, String label, CustomEventBannerListener listener) {
		this.adapter = adapter;
		this.label = label;
		this.listener = listener;
	}

	// An ad was loaded: AdMob shows the adapter's view
	public void onReceiveAd() {
		// Logs only when the adapter has a logger.
		if (adapter.log != null) {
			adapter.log.write("GNAdSDK", "[GNAdListener] onReceiveAd : " + label);
		}
		// AdMob is handed the adapter's existing view, not a new one.
		listener.onReceivedAd(adapter.mAdView);
	}

	// No ad could be loaded
	public void onFailedToReceiveAd() {
		if (adapter.log != null) {
			adapter.log.write("GNAdSDK", "[GNAdListener] onFailedToReceiveAd : " + label);
		}
		listener.onFailedToReceiveAd();
	}

	// The ad was tapped and opens outside the app
	public void onClickAd() {
		// AdMob is told three things, in this order: a click, a screen presented, then the
		// application left.
		listener.onClick();
		listener.onPresentScreen();
		listener.onLeaveApplication();
	}
}
