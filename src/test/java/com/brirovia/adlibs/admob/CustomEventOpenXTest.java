/*
 * Drives CustomEventOpenX through its AdMob mediation entry point against a local server whose
 * "openx" entries give each zone id an image, a click link and a refresh interval. The request
 * helper asks for a banner, waits until the BannerCalls listener records a call, and returns the
 * OpenXAdView handed over. The tests check the order of listener calls and that a tap opens the
 * link only after the view has drawn. They also check that the surface re-requests its zone on a
 * timer started by surfaceCreated and stopped by surfaceDestroyed. Finally, a zone with no ad
 * fails after one request, and a null or non-numeric zone sends no request at all.
 */
package com.brirovia.adlibs.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;

import com.brirovia.adlibs.openxad.OpenXAdView;
import com.brirovia.adlibs.openxad.OpenXConfig;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServerStandIn;
import support.BannerCalls;
import support.Looping;

@RunWith(RobolectricTestRunner.class)
public class CustomEventOpenXTest {
	private AdServerStandIn server;
	private Activity activity;
	/**
	 * Collects the names of listener calls in order, plus the view handed over with an ad. It is
	 * shared across requests within a test, so a test clears it before reusing it.
	 */
	private final BannerCalls adMob = new BannerCalls();

	@Before
	public void setUp() throws Exception {
		server = new AdServerStandIn("{\"openx\":{"
				+ "\"7\":{\"image\":\"http://openx.example/images/openx_banner.png\",\"click\":\"http://shop.example/x\",\"refresh\":0},"
				+ "\"8\":{\"image\":\"http://openx.example/images/openx_banner.png\",\"click\":\"http://shop.example/y\",\"refresh\":200}}}");
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private OpenXAdView request(String zone) throws Exception {
		new CustomEventOpenX().requestBannerAd(adMob, activity, "openx", zone, AdSize.BANNER, new MediationAdRequest(), null);
		// Returns as soon as the first callback lands. For zone "9" that is "failed", and the view
		// cast then yields null.
		assertTrue(Looping.until(() -> !adMob.calls.isEmpty()));
		return (OpenXAdView) adMob.view;
	}

	@Test
	public void aZonesAdIsHandedToAdMobDrawnToCoverTheAreaAndATapOpensItsLink() throws Exception {
		OpenXAdView view = request("7");
		assertEquals(Arrays.asList("received"), adMob.calls);
		// The zone is sent to "/zone" as the query "id=7".
		assertEquals("id=7", server.received("/zone").get(0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A tap before onDraw opens nothing, so the click link only takes effect once an ad has
		// been drawn.
		assertNull("no tap before an ad is drawn", shadowOf(activity).getNextStartedActivity());

		// what a refresh draws on the view's surface
		Bitmap drawn = Bitmap.createBitmap(OpenXConfig.width, OpenXConfig.height, Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(drawn));
		// Both corners are checked so the image is known to fill the whole OpenXConfig width and
		// height.
		assertEquals(0xff3f51b5, drawn.getPixel(0, 0));
		assertEquals(0xff3f51b5, drawn.getPixel(OpenXConfig.width - 1, OpenXConfig.height - 1));

		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// One tap adds click, present and leave, in that order, after received.
		assertEquals(Arrays.asList("received", "click", "present", "leave"), adMob.calls);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://shop.example/x"), opened.getData());
	}

	@Test
	public void theSurfaceRefreshesAtTheAdsIntervalOrTheConfiguredOneUntilDestroyed() throws Exception {
		OpenXAdView view = request("8");
		view.surfaceCreated(view.getHolder());
		// Zone 8 carries a refresh of 200, so repeats come fast enough for four requests to arrive
		// within the wait.
		assertTrue(Looping.until(() -> server.received("/zone").size() >= 4));
		view.surfaceDestroyed(view.getHolder());
		// The first wait lets any request already under way land before counting. The second shows
		// none follow after surfaceDestroyed.
		Looping.during(300);
		int asked = server.received("/zone").size();
		Looping.during(600);
		assertEquals(asked, server.received("/zone").size());

		// refresh 0: the configured interval (30 s), so only the first refresh comes now
		adMob.calls.clear();
		view = request("7");
		// The count is taken after the request, so the initial load is not part of the expected
		// one extra.
		asked = server.received("/zone").size();
		view.surfaceCreated(view.getHolder());
		Looping.during(800);
		assertEquals(asked + 1, server.received("/zone").size());
		view.surfaceDestroyed(view.getHolder());
	}

	@Test
	public void aZoneWithoutAnAdFailsANullParameterDoesNothingAndANonNumericOneFails() throws Exception {
		request("9");
		// Zone 9 has no entry in the reply, so the adapter reports failed.
		assertEquals(Arrays.asList("failed"), adMob.calls);

		new CustomEventOpenX().requestBannerAd(adMob, activity, "openx", null, AdSize.BANNER, new MediationAdRequest(), null);
		Looping.during(300);
		// A null zone produces no listener call and no request; the count stays at the one from
		// zone 9.
		assertEquals(1, adMob.calls.size());
		assertEquals(1, server.received("/zone").size());

		new CustomEventOpenX().requestBannerAd(adMob, activity, "openx", "zone", AdSize.BANNER, new MediationAdRequest(), null);
		Looping.during(300);
		// A non-numeric zone fails at once, before any request reaches the server.
		assertEquals(Arrays.asList("failed", "failed"), adMob.calls);
		assertEquals(1, server.received("/zone").size());
	}
}
