/*
 * Receives the single success or failure outcome an adapter reports for its SDKBean.
 */
package net.prinevan.ad;

import net.prinevan.ad.content.SDKBean;

interface BaseAdapterListener {
	void onReceiveAd(final SDKBean sdkBean);

	void onFailedToReceiveAd(final SDKBean sdkBean);
}
