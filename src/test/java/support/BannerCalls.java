package support;

import android.view.View;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** AdMob's part in a custom-event test: records each call it gets, and the view it is handed. */
public class BannerCalls implements CustomEventBannerListener {
	/**
	 * Synchronized because the test reads it while calls may be added from other threads.
	 */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public View view;

	public void onReceivedAd(View view) {
		this.view = view;
		calls.add("received");
	}

	public void onFailedToReceiveAd() {
		calls.add("failed");
	}

	public void onClick() {
		calls.add("click");
	}

	public void onPresentScreen() {
		calls.add("present");
	}

	public void onLeaveApplication() {
		calls.add("leave");
	}
}
