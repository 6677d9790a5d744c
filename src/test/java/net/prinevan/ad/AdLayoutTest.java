/*
 * Runs AdLayout and AdManager end to end against a local server that answers the session,
 * network-report, click and install actions with JSON built here. serve starts the server with one
 * reply set and builds a fresh activity. newLayout attaches a layout whose listener writes
 * "receive", "fail" or "click" plus the network code into events. tearDown destroys every layout,
 * then AdManager, then the server. The tests cover network choice by weight and manifest id,
 * failover chains, house ads of two types, click and install reporting, session expiry, and
 * fallback when the session fails.
 */
package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.prinevan.ad.content.CVRAction;
import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServerStandIn;
import support.Looping;

@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {
	private static final String SESSION = "application_createSession.action";
	private static final String REQUEST = "application_requestAdNetwork.action";
	/**
	 * A house ad of advertisingType 1, icon plus text. houseBannerAdShowsItsImage derives type 2
	 * from it by string replacement, so the exact spelling of those fields matters.
	 */
	private static final String ICON_AD = "{\"resultCode\":\"0\",\"advertisingId\":\"101\",\"advertisingType\":\"1\","
			+ "\"planId\":\"11\",\"adText\":\"Sound Meter Pro\",\"href\":\"http://shop.example/apps/soundpro\","
			+ "\"packageName\":\"com.example.soundpro\",\"iconUrl\":\"http://ads.bannerhub.example/images/house_icon.png\"}";

	private AdServerStandIn server;
	private Activity activity;
	private final List<AdLayout> layouts = new ArrayList<AdLayout>();
	/**
	 * Listener callbacks may arrive off the test thread, so the list is synchronized.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private static String sdk(int type, int weight, int failJump) {
		// Every value is sent as a string, and sdkSyn is always "0".
		return "{\"sdkType\":\"" + type + "\",\"sdkWeight\":\"" + weight + "\",\"sdkSyn\":\"0\",\"failJump\":\"" + failJump + "\"}";
	}

	private static String session(String... sdks) {
		// flushTime "0" is the default; tests that need rotation replace it in the produced text.
		return "\"session\":{\"flushTime\":\"0\",\"sdks\":[" + String.join(",", sdks) + "]}";
	}

	private void serve(String data) throws Exception {
		server = new AdServerStandIn(data);
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AdLayout newLayout() {
		AdLayout layout = new AdLayout(activity);
		layout.setAdLayoutListener(new AdLayoutListener() {
			public void onReceiveAd(int sdkCode) {
				events.add("receive " + sdkCode);
			}

			public void onFailedToReceiveAd(int sdkCode) {
				events.add("fail " + sdkCode);
			}

			public void onClickAd(int sdkCode) {
				events.add("click " + sdkCode);
			}
		});
		activity.setContentView(layout);
		// Each layout is kept so tearDown can destroy it, even when a test drops its reference.
		layouts.add(layout);
		return layout;
	}

	@After
	public void tearDown() {
		for (AdLayout layout : layouts) {
			// Layouts are ended first, then the shared AdManager, and the server last.
			layout.onDestroy();
		}
		AdManager.onDestroy();
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void sessionSendsTheDeviceAndKeepsConfiguredNetworksPickedByWeight() throws Exception {
		// Removing YOUMI_APP_ID from the live manifest meta-data drops network 3, even though the
		// session lists it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("cn.brirovia.decibelmeter").applicationInfo.metaData.remove("YOUMI_APP_ID");
		serve("{" + session(sdk(2, 0, 0), sdk(3, 100, 0), sdk(5, 100, 0)) + "}");
		final boolean[] finished = { false };
		AdManager adManager = AdManager.getAdManager(activity, new AdManager.AdManagerListener() {
			public void initFinish() {
				finished[0] = true;
			}

			public void initFailed() {
			}
		});
		adManager.getHeadFile();
		// getHeadFile opens the session. initFinish sets the flag from whichever thread calls it,
		// and Looping.until polls for it.
		assertTrue(Looping.until(() -> finished[0]));

		// The session request body is JSON sent to the SESSION action.
		JSONObject sent = new JSONObject(server.received(SESSION).get(0));
		assertEquals("demo-sdk-key", sent.getString("sdkKey"));
		assertEquals("android", sent.getString("osType"));
		assertEquals("cn.brirovia.decibelmeter", sent.getString("packageName"));
		assertEquals("5", sent.getString("version"));
		// Youmi lacks its id in the manifest, so only AdMob (weight 0) and Adwo stay
		List<Integer> kept = new ArrayList<Integer>();
		for (SDKBean bean : adManager.getSdkList()) {
			kept.add(bean.getSdkCode());
		}
		// Network 2 is kept despite weight 0 but never chosen: all fifty random picks land on 5,
		// the only network with weight above zero.
		assertEquals(Arrays.asList(2, 5), kept);
		for (int i = 0; i < 50; i++) {
			assertEquals(5, adManager.randomSDK().getSdkCode());
		}
	}

	@Test
	public void aNetworkWithoutAnAdIsReportedAndFallsOverUntilFailJumpIsZero() throws Exception {
		serve("{" + session(sdk(2, 100, 6), sdk(6, 0, 0)) + "}");
		newLayout();
		// Network 2 fails with failJump 6, so the layout moves to 6. Network 6 has failJump 0, so
		// the chain stops there.
		assertTrue(Looping.until(() -> events.size() == 2));
		// The extra wait shows no third event follows.
		Looping.during(300);
		assertEquals(Arrays.asList("fail 2", "fail 6"), events);
		// Each failed load sends its own report to REQUEST with success "0".
		assertTrue(Looping.until(() -> server.received(REQUEST).size() == 2));
		for (String report : server.received(REQUEST)) {
			assertEquals("0", new JSONObject(report).getString("success"));
		}
	}

	@Test
	public void failoverStopsAfterMaxFailoverInARowAndTheAdStillRotates() throws Exception {
		// flushTime is raised to 15 so the next rotation can be awaited. Network 2 jumps to 5 and
		// 5 jumps back to 2, a loop that only MAX_FAILOVER breaks.
		serve("{" + session(sdk(2, 100, 5), sdk(5, 0, 2)).replace("\"flushTime\":\"0\"", "\"flushTime\":\"15\"") + "}");
		newLayout();
		// Events stop at the first load plus MAX_FAILOVER jumps; five are expected here, so
		// MAX_FAILOVER is 4.
		assertTrue(Looping.until(() -> events.size() == AdLayout.MAX_FAILOVER + 1));
		Looping.during(300);
		assertEquals(Arrays.asList("fail 2", "fail 5", "fail 2", "fail 5", "fail 2"), events);
		// the next rotation, 15 s on, loads a network again
		Looping.during(15000);
		// The rotation starts a fresh chain instead of staying stopped after the failover limit.
		assertTrue(Looping.until(() -> events.size() > AdLayout.MAX_FAILOVER + 1));
		// The new chain starts at 2, the only network with weight above zero.
		assertEquals("fail 2", events.get(AdLayout.MAX_FAILOVER + 1));
	}

	@Test
	public void houseAdShowsIconAndTextAndAClickOpensItsLinkReportsAndRecordsTheConversion() throws Exception {
		serve("{" + session(sdk(1, 100, 0)) + ",\"houseAd\":" + ICON_AD + "}");
		AdLayout layout = newLayout();
		assertTrue(Looping.until(() -> events.contains("receive 1")));
		// Views are looked up by fixed ids: 19 is the ad text, while 17 and 18 are two images that
		// must both hold a loaded bitmap.
		assertEquals("Sound Meter Pro", ((TextView) layout.findViewById(19)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) layout.findViewById(17)).getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) ((ImageView) layout.findViewById(18)).getDrawable()).getBitmap());

		// The first child is the clickable ad. Its click opens href, reports the click and records
		// a conversion.
		layout.getChildAt(0).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://shop.example/apps/soundpro"), opened.getData());
		assertTrue(Looping.until(() -> server.received("application_clickAdvertising.action").size() == 1));
		JSONObject click = new JSONObject(server.received("application_clickAdvertising.action").get(0));
		assertEquals("101", click.getString("adId"));
		assertEquals("11", click.getString("planId"));
		// The click report carries the session id the server handed out, "session-1".
		assertEquals("session-1", click.getString("sessionId"));
		// The conversion is stored under packageName, which a later install is matched against.
		CVRAction conversion = AdManager.getCVRAction("com.example.soundpro");
		assertEquals("demo-sdk-key", conversion.getSdkKey());
		assertEquals("101", conversion.getAdId());
	}

	@Test
	public void houseBannerAdShowsItsImage() throws Exception {
		serve("{" + session(sdk(1, 100, 0)) + ",\"houseAd\":" + ICON_AD.replace("\"advertisingType\":\"1\"", "\"advertisingType\":\"2\"")
				.replace("house_icon.png", "house_banner.png") + "}");
		AdLayout layout = newLayout();
		assertTrue(Looping.until(() -> events.contains("receive 1")));
		ImageView banner = (ImageView) ((ViewGroup) ((ViewGroup) layout.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// Type 2 shows one banner image, three levels down and 320 pixels wide, and has no text
		// view 19.
		assertEquals(320, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		assertNull(layout.findViewById(19));
	}

	@Test
	public void anInstallOfAPackageClickedWithinADayIsReportedOnce() throws Exception {
		serve("{}");
		long now = System.currentTimeMillis();
		// One click is a minute old and the other 25 hours old, just past a day.
		AdManager.addCVR(new CVRAction("demo-sdk-key", "101", "11", "com.example.soundpro", now - 60000));
		AdManager.addCVR(new CVRAction("demo-sdk-key", "102", "12", "com.example.old", now - 25 * 3600000L));
		for (String installed : new String[] { "com.example.unknown", "com.example.old", "com.example.soundpro" }) {
			// as the system delivers PACKAGE_ADDED to the manifest's receiver
			new CVRReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + installed)));
		}
		// Only soundpro is reported: unknown has no recorded click, and old is more than a day
		// old.
		assertTrue(Looping.until(() -> server.received("application_installApp.action").size() == 1));
		Looping.during(300);
		List<String> installs = server.received("application_installApp.action");
		// After the extra wait the count is still one, so a repeated or late install report would
		// fail here.
		assertEquals(1, installs.size());
		JSONObject install = new JSONObject(installs.get(0));
		assertEquals("101", install.getString("adId"));
		assertEquals("11", install.getString("planId"));
		assertEquals("demo-sdk-key", install.getString("sdkKey"));
		// Both records are gone afterwards, the reported one and the expired one.
		assertNull(AdManager.getCVRAction("com.example.soundpro"));
		assertNull(AdManager.getCVRAction("com.example.old"));
	}

	@Test
	public void anExpiredSessionEndsTheManagerSoTheNextLayoutOpensANewOne() throws Exception {
		// This houseAd reply has no ad and fails network 1. The test expects the next layout to
		// open a second session.
		serve("{" + session(sdk(1, 100, 0)) + ",\"houseAd\":{\"version\":\"5\",\"resultCode\":\"-100012\"}}");
		newLayout();
		assertTrue(Looping.until(() -> events.contains("fail 1")));
		newLayout();
		assertTrue(Looping.until(() -> server.received(SESSION).size() == 2));
	}

	@Test
	public void aFailedSessionFallsBackToAdMob() throws Exception {
		// a result code other than "0", and no session at all (404)
		for (String data : new String[] { "{\"session\":{\"resultCode\":\"-1\",\"flushTime\":\"30\",\"sdks\":[" + sdk(1, 100, 0) + "]}}", "{}" }) {
			events.clear();
			serve(data);
			newLayout();
			// Both kinds of failed session fall back to network 2, which neither reply names.
			assertTrue(data, Looping.until(() -> events.contains("fail 2")));
			// tearDown runs each round because serve starts a new server and activity every time.
			tearDown();
		}
		// The last server is already stopped; nulling it keeps @After from stopping it a second
		// time.
		server = null;
	}

	@Test
	public void onDestroyStopsTheLayoutBeforeAnyNetworkLoads() throws Exception {
		serve("{" + session(sdk(2, 100, 0)) + "}");
		AdLayout layout = newLayout();
		// onDestroy runs before the session has answered.
		layout.onDestroy();
		assertTrue(Looping.until(() -> server.received(SESSION).size() == 1));
		Looping.during(500);
		// Even after the session returns, the destroyed layout adds no network view.
		assertEquals(0, layout.getChildCount());
	}
}
