// Stand-in for the AdMob SDK (an ad service): a banner size in dp. Not the real SDK.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);
	public static final AdSize IAB_BANNER = new AdSize(468, 60);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);
	public static final AdSize IAB_WIDE_SKYSCRAPER = new AdSize(160, 600);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Of the given sizes, the largest (by area) that fits within this one, or null. */
	public AdSize findBestSize(AdSize... options) {
		AdSize best = null;
		if (options != null) {
			for (AdSize size : options) {
				if (size != null && size.width <= width && size.height <= height
						&& (best == null || size.width * size.height > best.width * best.height)) {
					best = size;
				}
			}
		}
		return best;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
