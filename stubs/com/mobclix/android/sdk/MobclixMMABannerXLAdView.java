// Stand-in for the Mobclix SDK (an ad service): the banner view the caller builds. Creating it
// starts a load, which answers "no ad" on the main thread; it never shows an ad by itself. Not the
// real SDK.
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}
}
