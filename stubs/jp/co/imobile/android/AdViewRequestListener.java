// Stand-in for the i-mobile SDK (an ad service): the callbacks of a banner request. Not the real SDK.
package jp.co.imobile.android;

public interface AdViewRequestListener {
	void onCompleted(AdRequestResult result, AdView adView);

	void onFailed(AdRequestResult result, AdView adView);
}
