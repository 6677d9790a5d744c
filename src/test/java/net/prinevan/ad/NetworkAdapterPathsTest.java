/*
 * Covers the adapters whose path differs from the common one in NetworkAdaptersTest. These include
 * networks that report by themselves after a delay, ones with no timer, the Waps container,
 * Smartmad and Millennial events, AdMarvel's setup from manifest ids and a throwing request, and
 * SmarTap without its spot id. Each adapter is built through LoadedAdapter and kept in loaded so
 * tearDown can cancel its timer. setUp creates the shared AdManager before any load. Tests play
 * callbacks directly, run the main looper to deliver answers the SDK queued there, and call
 * timeOut to show no second report follows.
 */
package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelView;
import com.bribefen.adstir.AdstirView;
import com.millennialmedia.android.MMAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.Adlantis.Android.AdlantisView;
import jp.co.cyberagent.AMoAdView;

import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.WapsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import support.Looping;

/** The adapters, or the parts of them, that take a path of their own. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdapterPathsTest {
	private Activity activity;
	private final List<LoadedAdapter> loaded = new ArrayList<LoadedAdapter>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null listener is enough here; the manager only has to exist when adapters are loaded.
		AdManager.getAdManager(activity, null);
	}

	@After
	public void tearDown() {
		for (LoadedAdapter each : loaded) {
			each.end();
		}
		AdManager.onDestroy();
	}

	private LoadedAdapter load(int code) {
		// Every adapter is recorded so tearDown can cancel its timer.
		LoadedAdapter each = new LoadedAdapter(code, activity);
		loaded.add(each);
		return each;
	}

	private static Bundle metaData() {
		// Returns the live manifest meta-data bundle, so a removal changes what adapters read for
		// the rest of that test.
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("cn.brirovia.decibelmeter").applicationInfo.metaData;
	}

	private static void runMainLooper() {
		// Runs everything queued on the main looper, which is where the SDK answers land.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void amoadAdlantisAndAdStirReportAnAdByThemselvesAfterTwoSeconds() throws Exception {
		long start = System.currentTimeMillis();
		List<Class<?>> views = Arrays.<Class<?>> asList(AMoAdView.class, AdlantisView.class, AdstirView.class);
		// Each of 1003, 1004 and 1007 builds its view on the activity and makes it the current
		// view at once.
		List<LoadedAdapter> networks = Arrays.asList(load(1003), load(1004), load(1007));
		for (int i = 0; i < 3; i++) {
			assertEquals(views.get(i), networks.get(i).view.getClass());
			assertSame(activity, networks.get(i).view.getContext());
			assertSame(networks.get(i).view, networks.get(i).adapter.getCurrentView());
		}
		assertTrue(Looping.until(() -> loaded.stream().allMatch(each -> !each.heard.isEmpty())));
		// The start time is taken before loading, and at least 1900 ms pass before all have
		// reported: the two-second delay with slack.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		Looping.during(300);
		for (LoadedAdapter each : networks) {
			// timeOut after a report adds nothing, so each list holds just its one receive.
			each.adapter.timeOut();
			assertEquals(Arrays.asList("receive " + each.adapter.getSdkBean().getSdkCode()), each.heard);
		}
	}

	@Test
	public void wooBooWiyunAndWapsArmNoTimer() {
		for (int code : new int[] { 4, 7, 8 }) {
			// Codes 4, 7 and 8 leave timer null, so their result depends on the SDK's callbacks
			// alone.
			assertNull(load(code).adapter.timer);
		}
	}

	/** The Waps SDK object just made: only its answer, waiting on the main looper, holds it. */
	private static com.waps.AdView wapsSdk() {
		// Walks the main queue's linked messages by reflection to the first whose callback is an
		// inner class of com.waps.AdView. It then reads the outer SDK instance from that
		// callback's this$0 field.
		Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		// With no such message the walk reaches null and throws, so callers use it right after a
		// load, before the looper runs.
		while (message.getCallback() == null || message.getCallback().getClass().getEnclosingClass() != com.waps.AdView.class) {
			message = ReflectionHelpers.getField(message, "next");
		}
		return ReflectionHelpers.getField(message.getCallback(), "this$0");
	}

	@Test
	public void wapsShowsItsContainerAndReportsItsSdksFirstAnswerOnce() {
		LoadedAdapter withAd = load(8);
		// Loading code 8 sets WapsUtil.initWaps.
		assertTrue(WapsUtil.initWaps);
		assertEquals(LinearLayout.class, withAd.view.getClass());
		assertSame(withAd.view, withAd.adapter.getCurrentView());
		// The display response comes before the queued no-ad, so the report is a receive and the
		// later no-ad is ignored.
		wapsSdk().getDisplayAdResponse(new View(activity));
		// then the stand-in's "no ad"
		runMainLooper();
		assertEquals(Arrays.asList("receive 8"), withAd.heard);

		LoadedAdapter without = load(8);
		// The SDK is fetched first, then the looper runs, so its no-ad lands before the display
		// response and wins.
		com.waps.AdView sdk = wapsSdk();
		runMainLooper();
		sdk.getDisplayAdResponse(new View(activity));
		// timeOut after the failure adds nothing.
		without.adapter.timeOut();
		assertEquals(Arrays.asList("fail 8"), without.heard);
	}

	@Test
	public void smartmadStopsListeningAtAnotherEventAndLeavesTheAnswerToItsTimer() {
		LoadedAdapter smartmad = load(9);
		((SmartmadAdapter) smartmad.adapter).onAdEvent((com.madhouse.android.ads.AdView) smartmad.view, 4);
		// the stand-in's "no ad" (event 2) is no longer heard
		runMainLooper();
		// Event 4 ends listening without a report, so the queued event 2 is dropped and nothing is
		// heard yet.
		assertEquals(Collections.emptyList(), smartmad.heard);
		smartmad.adapter.timeOut();
		// Only the timer reports then, as a failure.
		assertEquals(Arrays.asList("fail 9"), smartmad.heard);
	}

	@Test
	public void millennialReportsItsCachingResultOnce() {
		LoadedAdapter cached = load(10);
		// Two adapters with the same code keep separate state and reports.
		LoadedAdapter notCached = load(10);
		((MillennialAdapter) cached.adapter).MMAdCachingCompleted((MMAdView) cached.view, true);
		((MillennialAdapter) notCached.adapter).MMAdCachingCompleted((MMAdView) notCached.view, false);
		// The looper and timeOut each add nothing after either caching result.
		runMainLooper();
		cached.adapter.timeOut();
		notCached.adapter.timeOut();
		assertEquals(Arrays.asList("receive 10"), cached.heard);
		assertEquals(Arrays.asList("fail 10"), notCached.heard);
	}

	@Test
	public void adMarvelInitialisesEachNetworkWhoseIdIsInTheManifest() {
		// Removing GREYSTRIPE_ID leaves that network out of the set initialised.
		metaData().remove("GREYSTRIPE_ID");
		load(1002);
		// Counts "AdMarvel onInitialized" lines under the AdLayout tag, one per network set up.
		long initialised = ShadowLog.getLogsForTag("AdLayout").stream().filter(log -> log.msg.equals("AdMarvel onInitialized")).count();
		// AdMob, Medialets, Millennial and Rhythm
		assertEquals(4, initialised);
	}

	/** An AdMarvel SDK whose request throws. */
	@Implements(AdMarvelView.class)
	public static class ThrowingAdMarvelView {
		@Implementation
		protected void requestNewAd(Map<String, String> params, String partnerId, String siteId) {
			throw new IllegalStateException("no AdMarvel service");
		}
	}

	@Test
	@Config(shadows = ThrowingAdMarvelView.class, instrumentedPackages = "com.admarvel.android.ads")
	public void adMarvelWhoseRequestThrowsHasNoViewAndItsTimerReportsNothing() {
		LoadedAdapter adMarvel = load(1002);
		// The throwing request leaves the adapter with no view.
		assertNull(adMarvel.view);
		// what the 30 s timer runs
		adMarvel.adapter.timeOut();
		runMainLooper();
		// With no view, neither the timer nor the looper reports anything, not even a failure.
		assertEquals(Collections.emptyList(), adMarvel.heard);
	}

	@Test
	public void smarTapWithoutItsSpotIdHasNoViewAndReportsNothing() {
		// Without SmarTap_SpotId the adapter makes neither a view nor a current view.
		metaData().remove("SmarTap_SpotId");
		LoadedAdapter smarTap = load(1006);
		assertNull(smarTap.view);
		assertNull(smarTap.adapter.getCurrentView());
		runMainLooper();
		smarTap.adapter.timeOut();
		// Neither the looper nor the timer reports.
		assertEquals(Collections.emptyList(), smarTap.heard);
	}
}
