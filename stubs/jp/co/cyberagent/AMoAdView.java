// Stand-in for the AMoAd SDK (an ad service): the banner view. It has no callbacks, so it only accepts the calls and never shows an ad. Not the real SDK.
package jp.co.cyberagent;

import android.content.Context;
import android.widget.RelativeLayout;

public class AMoAdView extends RelativeLayout {

	public AMoAdView(Context context) {
		super(context);
	}

	public void setInterval(int interval) {
	}

	public void setSid(String sid) {
	}

	public void requestFreshAd() {
	}
}
