// Stand-in for the Domob SDK (an ad service): its publisher settings. Accepts them and does
// nothing. Not the real SDK.
package cn.domob.android.ads;

public class DomobAdManager {

	public static void setPublisherId(String publisherId) {
	}

	public static void setIsTestMode(boolean testMode) {
	}
}
