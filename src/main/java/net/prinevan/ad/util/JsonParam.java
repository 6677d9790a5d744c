/*
 * Holds the JSON key names used in ad requests and responses, plus the fixed string values those
 * keys carry. Look keys up by their string values, because several constant names differ from the
 * keys they hold.
 */
package net.prinevan.ad.util;

public class JsonParam {
	// RequestTypes
	public static final String ADVERTISING_ID = "advertisingId";
	public static final String CACHE_KEY = "cacheKey";
	public static final String VERSION_KEY = "version";
	public static final String SESSION_ID = "sessionId";
	public static final String DEVICE_ID_KEY = "deviceId";
	public static final String SDK_KEY = "sdkKey";
	/**
	 * The key string is "osType", not "sdkType"; SDK_TYPE below holds "sdkType" and is a separate
	 * key.
	 */
	public static final String SDK_TYPE_KEY = "osType";
	public static final String PACKAGE_NAME_KEY = "packageName";
	public static final String AD_SIZE = "adSize";
	public static final String PLAN_ID = "planId";
	public static final String AD_ID = "adId";
	public static final String ADVERTISING_TYPE = "advertisingType";
	public static final String SDK_TYPE = "sdkType";
	public static final String NETWORK_SDK = "networkSDK";
	public static final String SDK_WEIGHT = "sdkWeight";
	public static final String SDK_SYN = "sdkSyn";
	public static final String APP_VERSION_KEY = "appVersion";
	public static final String OS_VERSION_KEY = "osVersion";
	public static final String DEVICE_MODEL_KEY = "deviceModel";
	public static final String SCREEN_SIZE_KEY = "screenSize";
	public static final String LANGUAGE_KEY = "language";
	public static final String TIME_ZONE_KEY = "timezone";
	public static final String CARRIER_KEY = "carrier";
	/**
	 * Value for RESPONESE_TYPE_KEY asking for a JSON reply.
	 */
	public static final String RESPONESE_TYPE_KEY = "responseType";
	public static final String RESPONESE_TYPE_JSON = "json";
	public static final String AD_SIZE_BANNER = "banner";
	/**
	 * Same string as PACKAGE_NAME_KEY, so either constant reads or writes the same field.
	 */
	public static final String PACKAGE_NAME = "packageName";
	public static final String LAT_KEY = "lat";
	public static final String LNG_KEY = "lng";
	public static final String EXIST_MARKET = "existMarket";
	
	// ResponseTypes
	public static final String RESULT_CODE = "resultCode";
	public static final String FLUSH_TIME = "flushTime";
	public static final String SUCCESS = "success";
	public static final String SDKS = "sdks";
	public static final String AD_TEXT = "adText";
	public static final String HREF = "href";
	/**
	 * Color keys come in start and end pairs for main, bottom and page; TEXT_COLOR stands alone.
	 */
	public static final String MAIN_START_COLOR = "mainStartColor";
	public static final String MAIN_END_COLOR = "mainEndColor";
	public static final String BOTTOM_START_COLOR = "bottomStartColor";
	public static final String BOTTOM_END_COLOR = "bottomEndColor";
	public static final String TEXT_COLOR = "textColor";
	public static final String PAGE_START_COLOR = "pageStartColor";
	public static final String PAGE_END_COLOR = "pageEndColor";
	public static final String FAIL_JUMP = "failJump";
	public static final String ICON_URL = "iconUrl";

	public static final String APP_FRIEND_ID = "appFriendId";
	/**
	 * The key strings here are "appName", "url" and "appIcon", not the APP_FRIEND_ prefixed names.
	 */
	public static final String APP_FRIEND_NAME = "appName";
	public static final String APP_FRIEND_URL = "url";
	public static final String APP_FRIEND_ICON = "appIcon";
	
	public static final String APP_FRIEND_PAGES = "pages";
	public static final String APP_FRIEND_PAGES_TITLE = "title";
	public static final String APP_FRIEND_PAGES_APPS = "apps";
	
	/**
	 * RESULT_CODE_OK and RESULT_CODE_NO_UPDATE_CACHE are both "0", so a "0" result matches either;
	 * which one applies depends on the response being read.
	 */
	public static final String RESULT_CODE_OK = "0";
	public static final String RESULT_CODE_NO_UPDATE_CACHE = "0";
	public static final String RESULT_CODE_UPDATE_CACHE = "1";
	/**
	 * Result codes are strings, so compare them with equals, not as numbers.
	 */
	public static final String RESULT_CODE_SESSION_EXP = "-100012";
	
	/**
	 * Flags for SDKS, also held as strings: "1" for true and "0" for false.
	 */
	public static final String SDKS_TRUE_CODE = "1";
	public static final String SDKS_FALSE_CODE = "0";
}
