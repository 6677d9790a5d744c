/*
 * Holds the string keys the ad adapters pass to AdManager.getpublisherId to read each network's
 * ids and keys, one constant per setting. Only the key names live here; the values are read
 * elsewhere through these keys. Several networks need more than one key, such as AdMarvel, Youmi,
 * i-mobile and SmarTad. The string value, not the constant's name, is what a lookup matches.
 */
package net.prinevan.ad;

public class SDKNetwork {
	/**
	 * This key is a dotted lower-case name, unlike the upper-case style of most keys here, so the
	 * stored setting must use exactly this string.
	 */
	public static final String MOBCLIX_APP_ID = "com.mobclix.APPLICATION_ID"; // Mobclix
																				// 私钥
	public static final String MEDIALETS_ID = "MEDIALETS_ID"; // MEDIALETS
																// PID
	public static final String GREYSTRIPE_ID = "GREYSTRIPE_ID"; // GreyStripe私钥
	/**
	 * AdMarvel uses three keys: this partner id plus separate site ids for interstitial and banner
	 * ads.
	 */
	public static final String ADMARVEL_PARTNER_ID = "ADMARVEL_PARTNER_ID"; // AdMarvel
																			// PID
	public static final String ADMARVEL_INTER_SITE_ID = "ADMARVEL_INTER_SITE_ID";
	// 插屏对应的SiteId

	public static final String ADMARVEL_BANNER_SITE_ID = "ADMARVEL_BANNER_SITE_ID";
	// Banner对应的SiteId

	public static final String APK_EXCHAGEN_KEY = "APK_EXCHANGE_KEY"; // 动听
																		// 私钥

	public static final String TORROZA_MEDIATION_URL = "TORROZA_MEDIATION_URL";// nexage参数

	public static final String TORROZA_DCN = "TORROZA_DCN";// torroza DCN PID

	/**
	 * MillennialAdapter reads this key for the app id it passes to MMAdView.
	 */
	public static final String MILLENNIAL_APP_ID = "MILLENNIAL_APP_ID"; // Millennial
	
	public static final String YOUMI_APP_ID = "YOUMI_APP_ID"; // Youmi
	
	public static final String YOUMI_APP_SEC = "YOUMI_APP_SEC"; // Youmi

	/**
	 * The key string is only APP_ID, shorter than the constant name; SmartmadAdapter reads it for
	 * the Madhouse application id.
	 */
	public static final String SMART_APP_ID = "APP_ID"; // Smartapp private key

	public static final String SMART_AD_POSITION = "SMART_AD_POSITION"; // 这个ID
																		// 来配置你想显示的位置哪一个

	public static final String MOPUB_UNIT_ID = "MOPUB_UNIT_ID"; // MoPub PID

	public static final String AD_LAYOUT_SDK_KEY = "AD_LAYOUT_SDK_KEY"; // AdLayout
																		// SDK
																		// Key

	public static final String MADVERTISE_TOKEN = "madvertise_site_token"; // Madvertise
																			// PID

	public static final String DOMOB_PID = "DOMOB_PID"; // DoMob私钥

	public static final String WAPS_ID = "WAPS_ID"; // WAPS私钥

	public static final String Wooboo_PID = "Wooboo_PID"; // wooboo 私钥

	/**
	 * Stored under Market_ID, without the Wooboo prefix that Wooboo_PID carries in its value.
	 */
	public static final String Wooboo_Market_ID = "Market_ID"; // wooboo私钥

	public static final String RHYTHM_ID = "RHYTHM_ID"; // rhythm统计id

	public static final String Adwo_PID = "Adwo_PID"; // adwo私钥

	public static final String INMOBI_APP_ID = "Inmobi_App_ID"; // InMobi私钥

	/**
	 * WiyunAdapter reads this key and sets it as the view's resource id.
	 */
	public static final String WIYUN_AD_ID = "WIYUN_AD_ID"; // Wiyun

	public static final String ADMOB_AD_PUBLISHER_ID = "ADMOB_PUBLISHER_ID"; // Admob

	/**
	 * i-mobile needs three keys: this publisher id, a mid and an asid.
	 */
	public static final String JA_I_MOBILE_PUBLISHER_ID = "i-mobile_Publisher_ID"; // i-mobile

	public static final String JA_I_MOBILE_MID = "i-mobile_mid"; // i-mobile

	public static final String JA_I_MOBILE_ASID = "i-mobile_asid"; // i-mobile

	public static final String JA_AMOAD_ID = "amoad_ID"; // AMOAD

	public static final String JA_ADLANTIS_PUBLISHER_ID = "Adlantis_Publisher_ID"; // Adlantis

	/**
	 * SmarTad spreads its settings over six keys, all of whose values start with SmarTap_.
	 */
	public static final String JA_SMARTAD_SITE_ID = "SmarTap_SiteId"; // SmarTad

	public static final String JA_SMARTAD_SPOT_ID = "SmarTap_SpotId"; // SmarTad

	public static final String JA_SMARTAD_PUBLISHER_ID = "SmarTap_PublisherId"; // SmarTad

	public static final String JA_SMARTAD_HOSTURL = "SmarTap_HostURL"; // SmarTad
	public static final String JA_ADSTIR_APP_ID = "ADSTIR_APP_ID"; // ADstir

	public static final String JA_SMARTAD_APP_ID = "SmarTap_AppId"; // SmarTad

	public static final String JA_SMARTAD_APP_VERSION = "SmarTap_AppVersion"; // SmarTad

}
