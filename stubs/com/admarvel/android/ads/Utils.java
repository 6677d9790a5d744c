// Stand-in for the AdMarvel SDK (an ad service): the reasons a request fails. Not the real SDK.
package com.admarvel.android.ads;

public class Utils {

	public enum ErrorReason {
		NO_AD_FOUND
	}
}
