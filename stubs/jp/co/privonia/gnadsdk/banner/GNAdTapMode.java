// Stand-in for the GNAd SDK (an ad service): how a banner reacts to a tap. Not the real SDK.
package jp.co.privonia.gnadsdk.banner;

public enum GNAdTapMode {
	TAP
}
