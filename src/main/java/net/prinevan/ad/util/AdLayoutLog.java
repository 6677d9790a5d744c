/*
 * Writes info and error messages to the Android log under one shared tag.
 */
package net.prinevan.ad.util;

import android.util.Log;

public class AdLayoutLog {
	public static final String TAG = "AdLayout";
	
	public static final void i(String msg){
		Log.i(TAG, msg);
	}
	
	public static final void e(String msg){
		Log.e(TAG, msg);
	}
}
