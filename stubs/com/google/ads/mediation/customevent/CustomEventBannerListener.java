// Stand-in for the AdMob SDK (an ad service): what a custom-event banner reports to AdMob. Not the real SDK.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onClick();

	void onPresentScreen();

	void onLeaveApplication();
}
