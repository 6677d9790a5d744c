/*
 * Checks that HouseAdDecodeJSON turns a JSON reply, given as UTF-8 bytes, into an ad object. One
 * decoder is reused for three replies in order, so each assertion depends on the state the earlier
 * decodeData call left behind.
 */
package net.prinevan.ad.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.prinevan.ad.content.BannerAd;
import net.prinevan.ad.content.IconTextAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HouseAdDecodeJSONTest {

	private static byte[] reply(String json) throws Exception {
		return json.getBytes("UTF-8");
	}

	@Test
	public void decodesIconTextAndBannerRepliesAndRefusesOneMissingARequiredKey() throws Exception {
		HouseAdDecodeJSON decode = new HouseAdDecodeJSON();
		// An advertisingType of 1 must yield an IconTextAd, or the cast below throws.
		assertTrue(decode.decodeData(reply("{\"version\":\"5\",\"resultCode\":\"0\",\"advertisingId\":\"7\","
				+ "\"advertisingType\":\"1\",\"href\":\"http://shop.example/app\",\"iconUrl\":\"http://img.example/i.png\","
				+ "\"planId\":\"3\",\"adText\":\"Try it\",\"packageName\":\"com.example.app\"}")));
		IconTextAd icon = (IconTextAd) decode.getMenueAd();
		assertEquals("Try it", icon.getText());
		assertEquals("7", icon.getAdId());
		assertEquals("com.example.app", icon.getPackageName());

		// This reply has no version, adText or packageName, and its type 2 must yield a BannerAd.
		assertTrue(decode.decodeData(reply("{\"resultCode\":\"0\",\"advertisingId\":\"8\",\"advertisingType\":\"2\","
				+ "\"href\":\"http://shop.example/b\",\"iconUrl\":\"http://img.example/b.png\",\"planId\":\"4\"}")));
		BannerAd banner = (BannerAd) decode.getMenueAd();
		assertEquals("http://img.example/b.png", banner.getIconUrl());
		// An absent packageName reads back as an empty string.
		assertEquals("", banner.getPackageName());

		// no planId
		assertFalse(decode.decodeData(reply("{\"resultCode\":\"0\",\"advertisingId\":\"9\",\"advertisingType\":\"2\","
				+ "\"href\":\"http://shop.example/c\",\"iconUrl\":\"http://img.example/c.png\"}")));
		// After a refused reply, getMenueAd still returns the banner decoded before it.
		assertEquals(banner, decode.getMenueAd());
	}
}
