/*
 * Checks that building an InitialSdkSetting posts the app id, SDK version and spot number to the
 * server's "/initial/" path, then rewrites that spot's SharedPreferences file with one entry per
 * sdk_id in the reply. setUp starts the server with a canned JSON reply per app id and points
 * AdstirUtil.ADSTIR_API_DOMAIN at its port before any setting is built. The spot helper reads the
 * stored values back. The second test checks that empty, non-JSON and unknown replies leave stored
 * values as they were, and that with no active network no request is sent.
 */
package com.bribefen.adstir.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.bribefen.adstir.util.AdstirUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class InitialSdkSettingTest {
	private AdServerStandIn server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Each app id's reply sits under "initial". "app-text" is not JSON and "app-unknown" has
		// no entry at all; the second test uses both.
		server = new AdServerStandIn("{\"initial\":{"
				+ "\"app-full\":{\"data\":[{\"sdk_id\":\"2\",\"adUnitID\":\"unit-1\"},"
				+ "{\"sdk_id\":\"3\",\"ADSTA_MEDIA_ID\":\"m1\",\"ADSTA_SLOT_ID\":\"s1\"},"
				+ "{\"sdk_id\":\"4\",\"SiteID\":\"a\",\"ZoneID\":\"b\",\"AdUrl\":\"c\"}]},"
				+ "\"app-other\":{\"data\":[{\"sdk_id\":\"12\",\"SID\":\"x\"}]},"
				+ "\"app-empty\":{\"data\":[]},"
				+ "\"app-text\":\"<html>busy</html>\"}}");
		// Apache's client ignores the proxy properties: the domain is pointed at the stand-in
		AdstirUtil.ADSTIR_API_DOMAIN = "http://127.0.0.1:" + server.start() + "/";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns every key of one spot's preferences file. A null spot selects the file for no spot
	 * number, which the first test expects to stay empty while spot 3 is written.
	 */
	private Map<String, ?> spot(Integer spotNo) {
		SharedPreferences preferences = activity.getSharedPreferences(AdstirUtil.getPreferenceSdkInitialKey(spotNo), Context.MODE_PRIVATE);
		return preferences.getAll();
	}

	@Test
	public void aReplyReplacesThatSpotsSettingsWithOneEntryPerNetwork() {
		// The assertions follow with no wait, so the test relies on the request and the store both
		// finishing inside the constructor.
		new InitialSdkSetting(activity, "app-full", 3);
		assertEquals("app_id=app-full&ver=1.3.0&ad_spot_no=3", server.received("/initial/").get(0));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("2", "unit-1");
		// A network with several fields stores them joined by AdstirUtil.DELIMITER in reply order:
		// here media id, then slot id.
		expected.put("3", "m1" + AdstirUtil.DELIMITER + "s1");
		expected.put("4", "a" + AdstirUtil.DELIMITER + "b" + AdstirUtil.DELIMITER + "c");
		assertEquals(expected, spot(3));
		assertEquals(0, spot(null).size());

		// A second reply for the same spot replaces the whole map, so keys 2, 3 and 4 are gone
		// rather than merged with 12.
		new InitialSdkSetting(activity, "app-other", 3);
		assertEquals(Collections.singletonMap("12", "x"), spot(3));
	}

	@Test
	public void anEmptyAnUnreadableOrAMissingReplyKeepsTheSettingsAndNoNetworkAsksNothing() {
		new InitialSdkSetting(activity, "app-full", null);
		Map<String, ?> stored = spot(null);
		for (String app : new String[] { "app-empty", "app-text", "app-unknown" }) {
			new InitialSdkSetting(activity, app, null);
			assertEquals(app, stored, spot(null));
		}
		// That is one request from "app-full" plus one for each of the three apps, four in all.
		// Each was sent even though none changed the store.
		assertEquals(4, server.received("/initial/").size());

		// With the active network cleared, the next setting sends nothing, so the count stays at
		// four.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new InitialSdkSetting(activity, "app-other", null);
		assertEquals(4, server.received("/initial/").size());
		assertEquals(stored, spot(null));
	}
}
