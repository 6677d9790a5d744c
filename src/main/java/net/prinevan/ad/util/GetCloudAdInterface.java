package net.prinevan.ad.util;

import net.prinevan.ad.content.AdLayout;

/**
 * In GetCloudAdUtil these callbacks run on the worker thread that fetched the ad, not on the
 * caller's thread.
 */
public interface GetCloudAdInterface {

	void onFailedToReceiveAd(Exception e);

	void onReceiveMenueAd(AdLayout menueAd);

}
