/*
 * Checks AdView against an AdServerStandIn whose reply wraps the ad under "adstaAd", or is an
 * empty object when none is given. attach may be called several times in one test, and each call
 * attaches a fresh view whose attaching makes it ask the /s/l/ path. The tests cover the query,
 * the bitmaps drawn for types 1, 2 and 5, repeated asking while attached, and what a tap opens.
 */
package com.bribefen.adsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import adserver.AdServerStandIn;
import support.Looping;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private static final String IMAGES = "http://adserver.example/images/";

	private AdServerStandIn server;
	private Activity activity;
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private AdView attach(String ad) throws Exception {
		// The earlier server is stopped before a new one starts, so one test can try several ads
		// in turn.
		if (server != null) {
			server.stop();
		}
		// Events are cleared so a received from the previous view cannot satisfy the next wait.
		events.clear();
		server = new AdServerStandIn(ad == null ? "{}" : "{\"adstaAd\":" + ad + "}");
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView view = new AdView(activity);
		view.setListener(new AdListener() {
			public void onReceived() {
				events.add("received");
			}

			public void onFailed() {
				events.add("failed");
			}
		});
		activity.setContentView(view);
		return view;
	}

	private static Bitmap shown(AdView view) {
		ViewFlipper flipper = (ViewFlipper) view.getChildAt(0);
		return ((BitmapDrawable) ((ImageView) flipper.getCurrentView()).getDrawable()).getBitmap();
	}

	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@After
	public void tearDown() {
		// activity is still null if attach failed before building it.
		if (activity != null) {
			activity.setContentView(new View(activity));
		}
		server.stop();
	}

	@Test
	public void asksWithItsIdsAndDrawsImageTextAndImageWithTextAds() throws Exception {
		AdView view = attach("{\"type\": 1, \"image_url\": \"" + IMAGES + "house_banner.png\", \"link_url\": \"http://shop.example/a\"}");
		assertTrue(Looping.until(() -> events.contains("received")));
		String query = server.received("/s/l/").get(0);
		// The media id opens the query, and slot and uid follow later; each check uses the query
		// as its failure message.
		assertTrue(query, query.startsWith("id=demo-media&"));
		assertTrue(query, query.contains("&slot=2&uid=" + Installation.id(activity)));
		assertEquals(50, shown(view).getHeight());

		view = attach("{\"type\": 2, \"link_url\": \"http://shop.example/b\", \"text\": \"Quiet\"}");
		assertTrue(Looping.until(() -> events.contains("received")));
		Bitmap text = shown(view);
		// A type 2 ad is text only: its bitmap is 48 high, and the scan over x 24 to 79 and all 48
		// rows passes on the first fully white pixel.
		assertEquals(48, text.getHeight());
		boolean white = false;
		for (int x = 24; x < 80 && !white; x++) {
			for (int y = 0; y < 48 && !white; y++) {
				white = text.getPixel(x, y) == 0xffffffff;
			}
		}
		assertTrue("text drawn in white on the text background", white);

		view = attach("{\"type\": 5, \"image_url\": \"" + IMAGES + "house_icon.png\", \"link_url\": \"http://shop.example/c\", \"text\": \"Quiet\"}");
		assertTrue(Looping.until(() -> events.contains("received")));
		// Type 5 carries an icon as well as text, and (24,24) falls inside the icon.
		assertEquals(48, shown(view).getHeight());
		assertEquals(0xffff9800, shown(view).getPixel(24, 24));
	}

	@Test
	public void aReplyItCannotUseCallsOnFailed() throws Exception {
		attach(null);
		assertTrue(Looping.until(() -> events.contains("failed")));
	}

	@Test
	public void asksAgainAfterEachIntervalWhileAttachedAndStopsWhenDetached() throws Exception {
		AdView view = attach("{\"type\": 1, \"image_url\": \"" + IMAGES + "house_banner.png\", \"link_url\": \"http://shop.example/a\"}");
		// adInterval is set to 1 by reflection so the repeats come fast enough to count three.
		ReflectionHelpers.setField(view, "adInterval", 1);
		assertTrue(Looping.until(() -> server.received("/s/l/").size() >= 3));
		activity.setContentView(new View(activity));
		// The 300 ms lets a request already under way land before the count is taken, and the 2.5
		// s after it must add none.
		Looping.during(300);
		int asked = server.received("/s/l/").size();
		Looping.during(2500);
		assertEquals(asked, server.received("/s/l/").size());
	}

	@Test
	public void aTapOpensAWebLinkWithTheUserIdAndNothingElse() throws Exception {
		AdView view = attach("{\"type\": 1, \"image_url\": \"" + IMAGES + "house_banner.png\", \"link_url\": \"http://shop.example/a\"}");
		assertTrue(Looping.until(() -> events.contains("received")));
		tap(view);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://shop.example/a?uid=" + Installation.id(activity)), opened.getData());

		// A market: link, once tapped, starts no activity, while the web link above opens with
		// ACTION_VIEW and the uid added.
		view = attach("{\"type\": 1, \"image_url\": \"" + IMAGES + "house_banner.png\", \"link_url\": \"market://details\"}");
		assertTrue(Looping.until(() -> events.contains("received")));
		tap(view);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
