/*
 * Checks AdServerView against an AdServerStandIn whose reply wraps the ad under "adServerAd", or
 * is an empty object when no ad is given. Each test attaches a fresh view as the activity's
 * content, which makes it ask the server's /ad path. Each test then waits through Looping for a
 * listener event or a request count, and checks the query's ids, the requests per attach, the
 * drawn bitmaps, the tap and the failure callback.
 */
package com.bribefen.adserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bribefen.adsta.Installation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServerStandIn;
import support.Looping;

@RunWith(RobolectricTestRunner.class)
public class AdServerViewTest {
	private static final String ICON = "http://ad-stir.com/images/house_icon.png";

	private AdServerStandIn server;
	private Activity activity;
	/**
	 * This list is synchronized because the listener adds to it while the Looping.until checks
	 * read it.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private AdServerView attach(String ad) throws Exception {
		server = new AdServerStandIn(ad == null ? "{}" : "{\"adServerAd\":" + ad + "}");
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdServerView view = new AdServerView(activity);
		view.setListener(new AdServerListener() {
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

	private static Bitmap shown(AdServerView view) {
		ViewFlipper flipper = (ViewFlipper) view.getChildAt(0);
		return ((BitmapDrawable) ((ImageView) flipper.getCurrentView()).getDrawable()).getBitmap();
	}

	@After
	public void tearDown() {
		// Swapping in a blank view detaches the ad view before the server stops.
		activity.setContentView(new View(activity));
		server.stop();
	}

	@Test
	public void asksOncePerAttachWithItsAppIdAndDrawsAnImageWithTextAd() throws Exception {
		AdServerView view = attach("{\"type\": 2, \"image_url\": \"" + ICON + "\", \"link_url\": \"http://shop.example/d\", \"text\": \"Earbuds\"}");
		assertTrue(Looping.until(() -> events.contains("received")));
		// The query begins with the app id and then the id from Installation.id, in that order.
		assertTrue(server.received("/ad").get(0).startsWith("app_id=4321&uid=" + Installation.id(activity) + "&"));
		// the icon over the text background of 320x50
		assertEquals(50, shown(view).getHeight());
		assertEquals(0xffff9800, shown(view).getPixel(24, 24));

		// After 300 ms there is still one request: attaching asks once, and detaching then
		// attaching again is what makes the second.
		Looping.during(300);
		assertEquals(1, server.received("/ad").size());
		activity.setContentView(new View(activity));
		activity.setContentView(view);
		assertTrue(Looping.until(() -> server.received("/ad").size() == 2));
	}

	@Test
	public void anImageAdIsShownAndATapOpensItsLink() throws Exception {
		AdServerView view = attach("{\"type\": 1, \"image_url\": \"http://ad-stir.com/images/house_banner.png\", \"link_url\": \"http://shop.example/e\"}");
		assertTrue(Looping.until(() -> events.contains("received")));
		assertEquals(320, shown(view).getWidth());
		// A down and an up at the same point, 10 ms apart, make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
		// The link is opened with the installation id added as a uid parameter.
		assertEquals(Uri.parse("http://shop.example/e?uid=" + Installation.id(activity)),
				shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void anAppIdGivenAsTextIsAskedWithAsItIsAndAMissingOneAsTest() throws Exception {
		// The app's meta-data bundle is changed in place, so the next view created reads the new
		// value.
		Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("cn.brirovia.decibelmeter").applicationInfo.metaData;
		metaData.putString("ADSERVER_APP_ID", "app-text");
		attach(null);
		assertTrue(Looping.until(() -> server.received("/ad").size() == 1));
		assertTrue(server.received("/ad").get(0).startsWith("app_id=app-text&"));

		// With no ADSERVER_APP_ID at all, the view asks as test.
		metaData.remove("ADSERVER_APP_ID");
		activity.setContentView(new AdServerView(activity));
		assertTrue(Looping.until(() -> server.received("/ad").size() == 2));
		assertTrue(server.received("/ad").get(1).startsWith("app_id=test&"));
	}

	@Test
	public void aReplyItCannotUseCallsOnFailed() throws Exception {
		// The empty reply holds no ad, so the view reports failure.
		attach(null);
		assertTrue(Looping.until(() -> events.contains("failed")));
	}
}
