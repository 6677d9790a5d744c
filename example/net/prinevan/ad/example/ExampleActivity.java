package net.prinevan.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bribefen.adserver.AdServerListener;
import com.bribefen.adserver.AdServerView;
import com.bribefen.adsta.AdListener;
import com.bribefen.adsta.AdView;
import com.brirovia.adlibs.admob.CustomEventOpenX;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.privonia.gnadsdk.banner.GNAdMediationAdapter;

import net.prinevan.ad.AdLayout;
import net.prinevan.ad.AdLayoutListener;
import net.prinevan.ad.manager.AdManager;

/**
 * The library's example: an app screen that shows an AdLayout banner, an adsta AdView, an
 * AdServerView and a banner from each AdMob custom event, and prints what they do.
 */
public class ExampleActivity extends Activity {
	AdLayout adLayout;
	AdView adstaView;
	AdServerView adServerView;
	LinearLayout screen;
	AdMob openX = new AdMob("CustomEventOpenX");
	AdMob gnAd = new AdMob("GNAdMediationAdapter");
	/**
	 * Counts final answers: one each from the adsta view, the AdServerView and both custom events,
	 * plus each AdLayout ad received. ExampleRun waits until this reaches 5.
	 */
	int answers = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);

		adLayout = new AdLayout(this);
		adLayout.setAdLayoutListener(new AdLayoutListener() {
			public void onReceiveAd(int sdkCode) {
				System.out.println("AdLayout: network " + sdkCode + " shows an ad");
				answers++;
			}

			// A failure is not counted in answers; only an AdLayout ad received adds to them.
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
		// Custom-event banners are added to this same screen as they arrive, below these three
		// views.
		setContentView(screen);

		// AdMob's part: it loads each custom event by name and asks it for a banner
		new CustomEventOpenX().requestBannerAd(openX, this, "openx", "7", AdSize.BANNER,
				new MediationAdRequest(), null);
		// The arguments, in order, are listener, activity, label, server parameter, size, request
		// and extras (none). Both server parameters go in as they stand.
		new GNAdMediationAdapter().requestBannerAd(gnAd, this, "gnad", "123,info", AdSize.BANNER,
				new MediationAdRequest(), null);
	}

	/** What AdMob does with a custom event's answers: shows the banner it is handed. */
	class AdMob implements CustomEventBannerListener {
		private final String name;
		/**
		 * Set only when a banner arrives; ExampleRun reads it, and it stays null if none came.
		 */
		View view;

		AdMob(String name) {
			this.name = name;
		}

		public void onReceivedAd(View view) {
			System.out.println(name + ": banner received");
			// Banners stack under the other views in the order they arrive.
			screen.addView(view);
			this.view = view;
			answers++;
		}

		public void onFailedToReceiveAd() {
			System.out.println(name + ": no banner");
			answers++;
		}

		public void onClick() {
			System.out.println(name + ": clicked");
		}

		public void onPresentScreen() {
			System.out.println(name + ": presents a screen");
		}

		public void onLeaveApplication() {
			System.out.println(name + ": leaves the application");
		}
	}

	@Override
	protected void onDestroy() {
		// The layout is torn down first, then AdManager's shared state (which also finalizes Waps,
		// see WapsUtil), then the activity itself.
		adLayout.onDestroy();
		AdManager.onDestroy();
		super.onDestroy();
	}
}
