package net.prinevan.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckPermission {

	/** Whether the app holds the given permission. */
	public static boolean checkPermission(Context context, String permission) {
		// This also passes when only the calling process holds the permission during an IPC call.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Whether the package of that name is installed on the device. */
	public static boolean checkApplication(Context context, String packageName) {
		try {
			// Flags 0 are used because only whether the package exists matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
