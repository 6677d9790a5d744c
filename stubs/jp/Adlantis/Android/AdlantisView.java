// Stand-in for the Adlantis SDK (an ad service): the banner view. It has no callbacks, so it never shows an ad. Not the real SDK.
package jp.Adlantis.Android;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdlantisView extends RelativeLayout {

	public AdlantisView(Context context) {
		super(context);
	}
}
