// Stand-in for the Jumptap SDK (an ad service): where banner settings come from. Not the real SDK.
package com.jumptap.adtag;

public class JtAdWidgetSettingsFactory {

	/** New, empty settings. */
	public static JtAdWidgetSettings createWidgetSettings() {
		return new JtAdWidgetSettings();
	}
}
