package net.prinevan.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import net.prinevan.ad.AdLayout;
import net.prinevan.ad.AdLayoutListener;
import net.prinevan.ad.manager.AdManager;

/**
 * The library's example: an app screen that shows an AdLayout banner and prints what it does.
 */
public class ExampleActivity extends Activity {
	AdLayout adLayout;
	boolean received = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);

		adLayout = new AdLayout(this);
		adLayout.setAdLayoutListener(new AdLayoutListener() {
			public void onReceiveAd(int sdkCode) {
				System.out.println("AdLayout: network " + sdkCode + " shows an ad");
				received = true;
			}

			public void onFailedToReceiveAd(int sdkCode) {
				System.out.println("AdLayout: network " + sdkCode + " has no ad");
			}

			public void onClickAd(int sdkCode) {
				System.out.println("AdLayout: ad of network " + sdkCode + " clicked");
			}
		});
		screen.addView(adLayout);
		setContentView(screen);
	}

	@Override
	protected void onDestroy() {
		adLayout.onDestroy();
		AdManager.onDestroy();
		super.onDestroy();
	}
}
