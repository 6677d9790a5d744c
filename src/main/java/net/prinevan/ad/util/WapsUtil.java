package net.prinevan.ad.util;

import android.content.Context;

/**
 * Whether Waps has been set up for this process. WapsAdapter sets it up before its first ad and
 * AdManager.onDestroy finalizes it; both call these methods by reflection.
 */
public class WapsUtil {
	/**
	 * Public and static: one flag per process, read and written without locking.
	 */
	public static boolean initWaps = false;

	public static void instanceWaps(Context context) {
		initWaps = true;
	}

	public static void finalizeWaps(Context context) {
		initWaps = false;
	}
}
