// Stand-in for the AdStir SDK (an ad service): ends its work for an app. It only accepts the call. Not the real SDK.
package com.bribefen.adstir;

import android.content.Context;

public class AdstirTerminate {

	public AdstirTerminate(Context context) {
	}
}
