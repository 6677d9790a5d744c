// Stand-in for the AdMarvel SDK (an ad service): the ad networks it mediates. Not the real SDK.
package com.admarvel.android.ads;

public enum SDKAdNetwork {
	ADMOB, GREYSTRIPE, MEDIALETS, MILLENNIAL, RHYTHM
}
