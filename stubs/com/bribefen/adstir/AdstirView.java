// Stand-in for the AdStir SDK (an ad service): the banner view. It has no callbacks, so it only accepts the calls and never shows an ad. Not the real SDK.
package com.bribefen.adstir;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdstirView extends RelativeLayout {

	public AdstirView(Activity activity, int spot) {
		super(activity);
	}

	public void start() {
	}
}
