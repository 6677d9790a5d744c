// Stand-in for the AdMob SDK (an ad service): an ad request and its error codes. Not the real SDK.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
