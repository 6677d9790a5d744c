package net.prinevan.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bribefen.adserver.AdServerListener;
import com.bribefen.adserver.AdServerView;
import com.bribefen.adsta.AdListener;
import com.bribefen.adsta.AdView;

import net.prinevan.ad.AdLayout;
import net.prinevan.ad.AdLayoutListener;
import net.prinevan.ad.manager.AdManager;

/**
 * The library's example: an app screen that shows an AdLayout banner, an adsta AdView and an
 * AdServerView, and prints what they do.
 */
public class ExampleActivity extends Activity {
	AdLayout adLayout;
	AdView adstaView;
	AdServerView adServerView;
	int answers = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);

		adLayout = new AdLayout(this);
		adLayout.setAdLayoutListener(new AdLayoutListener() {
			public void onReceiveAd(int sdkCode) {
				System.out.println("AdLayout: network " + sdkCode + " shows an ad");
				answers++;
			}

			public void onFailedToReceiveAd(int sdkCode) {
				System.out.println("AdLayout: network " + sdkCode + " has no ad");
			}

			public void onClickAd(int sdkCode) {
				System.out.println("AdLayout: ad of network " + sdkCode + " clicked");
			}
		});
		screen.addView(adLayout);

		// its ids are the manifest's ADSTA_MEDIA_ID and ADSTA_SLOT_ID
		adstaView = new AdView(this);
		adstaView.setListener(new AdListener() {
			public void onReceived() {
				System.out.println("adsta AdView: shows an ad");
				answers++;
			}

			public void onFailed() {
				System.out.println("adsta AdView: no ad");
				answers++;
			}
		});
		screen.addView(adstaView);

		// its id is the manifest's ADSERVER_APP_ID
		adServerView = new AdServerView(this);
		adServerView.setListener(new AdServerListener() {
			public void onReceived() {
				System.out.println("AdServerView: shows an ad");
				answers++;
			}

			public void onFailed() {
				System.out.println("AdServerView: no ad");
				answers++;
			}
		});
		screen.addView(adServerView);
		setContentView(screen);
	}

	@Override
	protected void onDestroy() {
		adLayout.onDestroy();
		AdManager.onDestroy();
		super.onDestroy();
	}
}
