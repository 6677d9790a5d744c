// Stand-in for the Smartmad (Madhouse) SDK (an ad service): its application setting. Accepts it and
// does nothing. Not the real SDK.
package com.madhouse.android.ads;

import android.content.Context;

public class AdManager {

	public static void setApplicationId(Context context, String applicationId) {
	}
}
