// Stand-in for the Youmi SDK (an ad service): its set-up call. Accepts the settings and does
// nothing. Not the real SDK.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	public static void init(Context context, String appId, String appSecret, int requestInterval,
			boolean testMode) {
	}
}
