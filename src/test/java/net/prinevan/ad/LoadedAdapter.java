package net.prinevan.ad;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prinevan.ad.content.SDKBean;

/** A network adapter loaded as AdLayout loads it, with what its listener heard. */
final class LoadedAdapter {
	final BaseAdapter adapter;
	final View view;
	/** One "receive CODE" or "fail CODE" per report, CODE being the reported bean's. */
	final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Reports may arrive off the test thread while it polls, hence the synchronized list.
	 */
	LoadedAdapter(int code, Activity activity) {
		adapter = BaseAdapter.createMenueAdAdapter(new SDKBean(code, 100, false, 0));
		view = adapter.getAdView(activity);
		// Set after the view is made; the server's "no ad" only arrives once the main looper runs,
		// so it is still heard.
		adapter.setBaseAdapterListener(new BaseAdapterListener() {
			public void onReceiveAd(SDKBean sdkBean) {
				heard.add("receive " + sdkBean.getSdkCode());
			}

			public void onFailedToReceiveAd(SDKBean sdkBean) {
				heard.add("fail " + sdkBean.getSdkCode());
			}
		});
	}

	/** Cancels the adapter's timer, if any, so that it can't fire during a later test. */
	void end() {
		// Some adapters arm no timer, so it may be null.
		if (adapter.timer != null) {
			adapter.timer.cancel();
		}
	}
}
