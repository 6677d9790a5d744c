/*
 * Runs the same four tests once per row of networks. Each row gives a network code, the exact view
 * class its adapter must build, and two Answer lambdas that play the network's success and failure
 * callbacks. ParameterizedRobolectricTestRunner makes one instance per row through the
 * constructor. setUp loads that code's adapter through LoadedAdapter, and tearDown cancels its
 * timer and ends the AdManager. Each test checks that whichever answer comes first is the only one
 * heard: a played callback, the queued no-ad the main looper delivers, or timeOut.
 */
package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.adwo.adsdk.AdwoAdView;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.Utils;
import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.jumptap.adtag.JtAdView;
import com.millennialmedia.android.MMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.mopub.mobileads.MoPubView;
import com.torroza.android.TorrozaAdView;
import com.wooboo.adlib_android.WoobooAdView;

import cn.domob.android.ads.DomobAdView;
import de.madvertise.android.sdk.MadvertiseView;
import jp.co.imobile.android.AdRequestResult;

import java.util.Arrays;
import java.util.List;

import net.prinevan.ad.manager.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

/**
 * The adapters that take the common path: a 30 s timer (none for WooBoo and Wiyun, see
 * NetworkAdapterPathsTest), one success and one failure callback, each of which ends listening.
 * The test plays the network by calling those callbacks; the stand-in answers "no ad" by itself
 * once the main looper runs.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NetworkAdaptersTest {
	/** Plays one of the network's answers on the adapter, as the network would. */
	interface Answer {
		/**
		 * The adapter's own view is passed so callbacks that take an SDK view receive the one the
		 * adapter built.
		 */
		void play(BaseAdapter adapter, View view);
	}

	/**
	 * The "#" pattern prints the code as a plain integer, so a test is named "code 1001" with no
	 * grouping separator.
	 */
	@Parameters(name = "code {0,number,#}")
	public static List<Object[]> networks() {
		// Each row's casts must match the adapter class built for that code, or the lambda throws
		// ClassCastException when played.
		return Arrays.asList(
				row(2, com.google.ads.AdView.class, (a, v) -> ((AdmobAdapter) a).onReceiveAd((Ad) v),
						(a, v) -> ((AdmobAdapter) a).onFailedToReceiveAd((Ad) v, AdRequest.ErrorCode.NO_FILL)),
				row(3, net.youmi.android.AdView.class, (a, v) -> ((YoumiAdapter) a).onAdViewSwitchedAd((net.youmi.android.AdView) v),
						(a, v) -> ((YoumiAdapter) a).onConnectFailed((net.youmi.android.AdView) v)),
				row(4, WoobooAdView.class, (a, v) -> ((WooBooAdapter) a).onReceiveAd(v),
						(a, v) -> ((WooBooAdapter) a).onFailedToReceiveAd(v)),
				row(5, AdwoAdView.class, (a, v) -> ((AdwoAdapter) a).onReceiveAd((AdwoAdView) v),
						(a, v) -> ((AdwoAdapter) a).onFailedToReceiveAd((AdwoAdView) v, com.adwo.adsdk.ErrorCode.NO_FILL)),
				row(6, DomobAdView.class, (a, v) -> ((DomobAdapter) a).onReceivedFreshAd((DomobAdView) v),
						(a, v) -> ((DomobAdapter) a).onFailedToReceiveFreshAd((DomobAdView) v)),
				row(7, com.wiyun.ad.AdView.class, (a, v) -> ((WiyunAdapter) a).onAdLoaded(),
						(a, v) -> ((WiyunAdapter) a).onAdLoadFailed()),
				// event 1: an ad; 3 is a failure, and the stand-in answers 2, the other one
				row(9, com.madhouse.android.ads.AdView.class, (a, v) -> ((SmartmadAdapter) a).onAdEvent((com.madhouse.android.ads.AdView) v, 1),
						(a, v) -> ((SmartmadAdapter) a).onAdEvent((com.madhouse.android.ads.AdView) v, 3)),
				row(10, MMAdView.class, (a, v) -> ((MillennialAdapter) a).MMAdReturned((MMAdView) v),
						(a, v) -> ((MillennialAdapter) a).MMAdFailed((MMAdView) v)),
				row(11, MobclixMMABannerXLAdView.class, (a, v) -> ((MobclixAdapter) a).onSuccessfulLoad((MobclixMMABannerXLAdView) v),
						(a, v) -> ((MobclixAdapter) a).onFailedLoad((MobclixMMABannerXLAdView) v, -1)),
				// onError, since the stand-in answers onLoaded(false)
				row(12, MadvertiseView.class, (a, v) -> ((MadvertiseAdapter) a).onLoaded(true, (MadvertiseView) v),
						(a, v) -> ((MadvertiseAdapter) a).onError(new Exception("no connection"))),
				row(13, IMAdView.class, (a, v) -> ((InmobiAdapter) a).onAdRequestCompleted((IMAdView) v),
						(a, v) -> ((InmobiAdapter) a).onAdRequestFailed((IMAdView) v, IMAdRequest.ErrorCode.NO_FILL)),
				row(14, TorrozaAdView.class, (a, v) -> ((TorrozaAdapter) a).onReceiveAd((TorrozaAdView) v),
						(a, v) -> ((TorrozaAdapter) a).onFailedToReceiveAd((TorrozaAdView) v)),
				row(1001, MoPubView.class, (a, v) -> ((MoPubAdapter) a).OnAdLoaded((MoPubView) v),
						(a, v) -> ((MoPubAdapter) a).OnAdFailed((MoPubView) v)),
				row(1002, AdMarvelView.class, (a, v) -> ((AdmarvelAdapter) a).onReceiveAd((AdMarvelView) v),
						(a, v) -> ((AdmarvelAdapter) a).onFailedToReceiveAd((AdMarvelView) v, 0, Utils.ErrorReason.NO_AD_FOUND)),
				// built with the manifest's numeric mid and asid
				row(1005, jp.co.imobile.android.AdView.class, (a, v) -> ((JaIMobileAdapter) a).onCompleted(new AdRequestResult(), (jp.co.imobile.android.AdView) v),
						(a, v) -> ((JaIMobileAdapter) a).onFailed(new AdRequestResult(), (jp.co.imobile.android.AdView) v)),
				// onAdError, since the stand-in answers onNoAdFound
				row(1006, JtAdView.class, (a, v) -> ((JaSmarTapAdapter) a).onNewAd((JtAdView) v, 0, "ad-1"),
						(a, v) -> ((JaSmarTapAdapter) a).onAdError((JtAdView) v, 0, 1)));
	}

	private static Object[] row(int code, Class<? extends View> viewClass, Answer ad, Answer noAd) {
		// Packs a row in the constructor's parameter order: code, view class, success answer,
		// failure answer.
		return new Object[] { code, viewClass, ad, noAd };
	}

	private final int code;
	private final Class<?> viewClass;
	private final Answer ad;
	private final Answer noAd;
	private Activity activity;
	private LoadedAdapter loaded;

	/**
	 * Receives one row's values in the same order row packs them.
	 */
	public NetworkAdaptersTest(int code, Class<?> viewClass, Answer ad, Answer noAd) {
		this.code = code;
		this.viewClass = viewClass;
		this.ad = ad;
		this.noAd = noAd;
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// SmarTap reads the device's language from it
		AdManager.getAdManager(activity, null);
		// The adapter is loaded only after the AdManager exists.
		loaded = new LoadedAdapter(code, activity);
	}

	@After
	public void tearDown() {
		// The timer is cancelled before the manager ends, so it cannot fire into the next row.
		loaded.end();
		AdManager.onDestroy();
	}

	private static void runMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsItsNetworksViewAndReportsAnAdOnce() {
		// The class is compared exactly, so a subclass would fail.
		assertEquals(viewClass, loaded.view.getClass());
		assertSame(activity, loaded.view.getContext());
		assertSame(loaded.view, loaded.adapter.getCurrentView());
		ad.play(loaded.adapter, loaded.view);
		// the stand-in's own "no ad" comes after the ad, then the timer
		runMainLooper();
		// The looper's no-ad and timeOut both come after the ad, and neither adds a report.
		loaded.adapter.timeOut();
		assertEquals(Arrays.asList("receive " + code), loaded.heard);
	}

	@Test
	public void reportsAFailureOnce() {
		// The failure is played first; the queued no-ad and the timer after it are each ignored.
		noAd.play(loaded.adapter, loaded.view);
		runMainLooper();
		loaded.adapter.timeOut();
		assertEquals(Arrays.asList("fail " + code), loaded.heard);
	}

	@Test
	public void theStandInsNoAdIsReportedAsAFailureOnceTheMainLooperRuns() {
		// Nothing is heard on load; the no-ad waits on the main looper until it runs.
		assertTrue(loaded.heard.isEmpty());
		runMainLooper();
		loaded.adapter.timeOut();
		assertEquals(Arrays.asList("fail " + code), loaded.heard);
	}

	@Test
	public void withoutAnAnswerTimeOutReportsTheFailureOnce() {
		// The first timeOut reports the failure. The queued no-ad and a second timeOut then add
		// nothing.
		loaded.adapter.timeOut();
		runMainLooper();
		loaded.adapter.timeOut();
		assertEquals(Arrays.asList("fail " + code), loaded.heard);
	}
}
