// Stand-in for the InMobi SDK (an ad service): an ad request and its error codes. Not the real SDK.
package com.inmobi.androidsdk;

public class IMAdRequest {

	public enum ErrorCode {
		NO_FILL
	}

	public void setTestMode(boolean testMode) {
	}
}
