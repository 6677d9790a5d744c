// Stand-in for the GNAd SDK (an ad service): a banner size in dp. Not the real SDK.
package jp.co.privonia.gnadsdk.banner;

public class GNAdSize {
	private final int width;
	private final int height;

	private GNAdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static GNAdSize fromDimensions(int width, int height) {
		return new GNAdSize(width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
