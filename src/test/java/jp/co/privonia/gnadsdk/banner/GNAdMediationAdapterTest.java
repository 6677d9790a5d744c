/*
 * Exercises GNAdMediationAdapter's banner request, whose server parameter holds a numeric id and
 * an optional log level after a comma. The tests cover rejection of unusable parameters and of
 * spaces no size fits, and the log level read from the second field. They also cover choosing the
 * largest fitting size and measuring the view to it, forwarding GNAdListener callbacks to the
 * AdMob listener, and destroy both before and after a request. Each case uses a fresh adapter and
 * usually a fresh BannerCalls, so calls from one case cannot leak into another.
 */
package jp.co.privonia.gnadsdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.util.Log;
import android.view.View.MeasureSpec;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.BannerCalls;
import support.Looping;

@RunWith(RobolectricTestRunner.class)
public class GNAdMediationAdapterTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private GNAdMediationAdapter request(String parameter, AdSize size, BannerCalls adMob) {
		GNAdMediationAdapter adapter = new GNAdMediationAdapter();
		adapter.requestBannerAd(adMob, activity, "gnad", parameter, size, new MediationAdRequest(), null);
		return adapter;
	}

	@Test
	public void anUnusableParameterOrASizeThatNoneFitsFailsWithoutAView() throws Exception {
		// null and "" give no id, "app" is not numeric, and 99999999999 exceeds int range. Each
		// fails before a view is made.
		for (String parameter : new String[] { null, "", "app", "99999999999,info" }) {
			BannerCalls adMob = new BannerCalls();
			assertNull(parameter, request(parameter, AdSize.BANNER, adMob).mAdView);
			assertEquals(parameter, Collections.singletonList("failed"), adMob.calls);
		}
		BannerCalls adMob = new BannerCalls();
		// A valid id still fails with a 300 by 40 space, because none of the adapter's sizes fits
		// inside it.
		assertNull(request("123", new AdSize(300, 40), adMob).mAdView);
		assertEquals(Collections.singletonList("failed"), adMob.calls);
	}

	@Test
	public void theLogLevelIsTheParametersSecondField() throws Exception {
		// -1 marks no entry under the adapter's tag: "none" is not a level, and a missing second
		// field logs nothing. Case is ignored, so "WARN" is read like "info".
		int[] expected = { Log.INFO, Log.WARN, -1, -1 };
		String[] parameters = { "123,info", "123,WARN", "123,none", "123" };
		for (int i = 0; i < parameters.length; i++) {
			ShadowLog.clear();
			request(parameters[i], AdSize.BANNER, new BannerCalls());
			int written = ShadowLog.getLogsForTag("GNAdMediationAdapter").isEmpty() ? -1
					: ShadowLog.getLogsForTag("GNAdMediationAdapter").get(0).type;
			assertEquals(parameters[i], expected[i], written);
		}
	}

	@Test
	public void theBestFittingSizeLoadsAndItsResultReachesAdMob() throws Exception {
		BannerCalls adMob = new BannerCalls();
		GNAdMediationAdapter adapter = request("123", new AdSize(800, 100), adMob);
		GNAdMediationView view = adapter.mAdView;
		// For an 800 by 100 space the 728 by 90 size is chosen, the largest that fits in both
		// width and height.
		assertEquals(728, view.dimensions.getWidth());
		assertEquals(90, view.dimensions.getHeight());
		float density = activity.getResources().getDisplayMetrics().density;
		// An unspecified width is measured as 728 dp scaled by display density, while an exact
		// height spec is kept as given.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
		assertEquals((int) (728 * density), view.getMeasuredWidth());
		assertEquals(500, view.getMeasuredHeight());

		// the stand-in has no ad
		Looping.until(() -> !adMob.calls.isEmpty());
		// The no-ad result reaches AdMob only through the listener, after looping.
		assertEquals(Collections.singletonList("failed"), adMob.calls);

		// the network delivers an ad, then it is tapped
		adMob.calls.clear();
		// Building a GNAdListener directly plays the network's side. A receive followed by a click
		// maps to click, present and leave on the AdMob listener.
		GNAdListener network = new GNAdListener(adapter, "gnad", adMob);
		network.onReceiveAd();
		network.onClickAd();
		assertEquals(Arrays.asList("received", "click", "present", "leave"), adMob.calls);
		// The view reported with received is the adapter's own mAdView.
		assertSame(view, adMob.view);
	}

	@Test
	public void destroyStopsTheViewAndDoesNothingBeforeARequest() throws Exception {
		// destroy on an adapter that never made a request must not throw.
		new GNAdMediationAdapter().destroy();
		BannerCalls adMob = new BannerCalls();
		GNAdMediationAdapter adapter = request("123", AdSize.BANNER, adMob);
		adapter.destroy();
		// The wait after destroy shows that no late failed or received reaches AdMob.
		Looping.during(200);
		assertEquals(Collections.emptyList(), adMob.calls);
	}
}
