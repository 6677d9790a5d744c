// Stand-in for the Adwo SDK (an ad service): the reason a banner load failed. Not the real SDK.
package com.adwo.adsdk;

public enum ErrorCode {
	NO_FILL
}
