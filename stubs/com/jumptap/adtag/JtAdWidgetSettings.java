// Stand-in for the Jumptap SDK (an ad service): the settings a banner is created with. Not the real SDK.
package com.jumptap.adtag;

public class JtAdWidgetSettings {
	/** Read by JtAdView, which refuses settings that lack any of these. */
	String publisherId;
	String spotId;
	String siteId;

	JtAdWidgetSettings() {
	}

	public void setHostURL(String hostURL) {
	}

	public void setLanguage(String language) {
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setApplicationId(String applicationId) {
	}

	public void setApplicationVersion(String applicationVersion) {
	}
}
