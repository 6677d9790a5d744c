package jp.co.privonia.gnadsdk.util;

import android.util.Log;

/**
 * Writes log lines at one priority (a Log level); Integer.MAX_VALUE writes nothing.
 */
public class GNAdLogger {
	private final String tag;
	private final int priority;

	public GNAdLogger(String tag, int priority) {
		this.tag = tag;
		this.priority = priority;
	}

	public void write(String tag, String msg) {
		if (priority == Integer.MAX_VALUE) {
			return;
		}
		// A null tag falls back to the one given at construction.
		Log.println(priority, tag != null ? tag : this.tag, msg);
	}
}
