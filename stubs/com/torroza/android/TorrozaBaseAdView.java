// Stand-in for the Torroza SDK (an ad service): the view type its callbacks name. Not the real SDK.
package com.torroza.android;

import android.content.Context;
import android.widget.RelativeLayout;

public class TorrozaBaseAdView extends RelativeLayout {

	public TorrozaBaseAdView(Context context) {
		super(context);
	}
}
