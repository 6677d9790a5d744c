package com.brirovia.adlibs.openxad;

/**
 * Settings of the OpenX banner: the ad server, the zone and package that OpenXSetup records, the
 * size of the drawing area and the default refresh interval.
 */
public class OpenXConfig {
	// The ad server's address, a setting; a zone's ad is asked at <server>zone?id=<zone id>
	public static String server = "http://openx.example/";

	// Drawing area in pixels, sized by OpenXSetup
	public static int width = 320;
	/**
	 * Width and height stay 320x150 until OpenXSetup measures the view.
	 */
	public static int height = 150;

	// Used when the ad gives no refresh interval of its own (ms)
	public static long refreshInterval = 30000;

	/**
	 * Set by OpenXSetup.setup; 0 until then.
	 */
	public static int zoneId;
	public static String packageName;
}
