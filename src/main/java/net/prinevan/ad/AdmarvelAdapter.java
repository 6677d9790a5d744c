/*
 * Wraps the AdMarvel SDK as a BaseAdapter so its banner can be requested, timed out and torn down
 * like other sources. getAdView collects publisher ids for five networks from AdManager,
 * initializes the SDK with them, requests a banner by partner and site id, and starts a 30-second
 * timer that calls timeOut. The SDK callbacks onReceiveAd and onFailedToReceiveAd detach the
 * listener, cancel the timer and report to adListener. The failure callback and timeOut also call
 * destroy, which rebuilds the same id map to uninitialize the SDK with the context saved by
 * getAdView.
 */
package net.prinevan.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;

class AdmarvelAdapter extends BaseAdapter implements AdMarvelView.AdMarvelViewListener{
	private AdMarvelView adMarvelView;
	/**
	 * Saved in getAdView and reused by destroy to read the same publisher ids for
	 * uninitialization.
	 */
	private Context context;
	
	AdmarvelAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}
	
	@Override
	public View getAdView(Context context){
		this.context = context;
		try {
			adMarvelView =new AdMarvelView(context);
			adMarvelView.setEnableClickRedirect(true);
			adMarvelView.setDisableAnimation(false);
			adMarvelView.setListener(this);
			adMarvelView.setEnableInAppBrowser(true);
		
			// Initialize AdMarvel
			Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>();
			
			// AdMob Publisher ID
			String adMobPublisherId = AdManager.getpublisherId("ADMOB_PUBLISHER_ID", context);
			// Each network enters the map only when its id is configured, so the map holds
			// anywhere from zero to five entries.
			if (adMobPublisherId != null) {
				publisherIds.put(SDKAdNetwork.ADMOB, AdManager.getpublisherId("ADMOB_PUBLISHER_ID", context));
			}
			// GreyStripe Publisher ID
			String greyStripePublisherId = AdManager.getpublisherId("GREYSTRIPE_ID", context);
			if (greyStripePublisherId != null) {
				publisherIds.put(SDKAdNetwork.GREYSTRIPE, AdManager.getpublisherId("GREYSTRIPE_ID", context));
			}
			// MediaLets Publisher ID
			String medialetsPublisherId = AdManager.getpublisherId("MEDIALETS_ID", context);
			if (medialetsPublisherId != null) {
				publisherIds.put(SDKAdNetwork.MEDIALETS, AdManager.getpublisherId("MEDIALETS_ID", context));
			}
			// Millennial Publisher ID
			String millennialPublisherId = AdManager.getpublisherId("MILLENNIAL_APP_ID", context);
			if (millennialPublisherId != null) {
				publisherIds.put(SDKAdNetwork.MILLENNIAL, AdManager.getpublisherId("MILLENNIAL_APP_ID", context));
			}
			// Rhythm Publisher ID
			String rhythmPublisherId = AdManager.getpublisherId("RHYTHM_ID", context);
			if (rhythmPublisherId != null) {
				publisherIds.put(SDKAdNetwork.RHYTHM, AdManager.getpublisherId("RHYTHM_ID", context));
			}			
			
			// The initialize callback only logs; the ad request below does not wait for it.
			AdMarvelView.initialize(context, publisherIds,  new AdMarvelInitializeListener() {
				@Override
				public void onInitialized(SDKAdNetwork network) {
					Log.i("AdLayout", "AdMarvel onInitialized");
				}
			});
			
			//请求admarvelAd
			String partnerId = AdManager.getpublisherId("ADMARVEL_PARTNER_ID", context);
			String siteId = AdManager.getpublisherId("ADMARVEL_BANNER_SITE_ID", context);

			// No extra targeting parameters are sent; the request uses only the partner and site
			// ids read above, which are null when not configured.
			Map<String, String> requestParams = new HashMap<String, String>();
			adMarvelView.requestNewAd(requestParams, partnerId, siteId);
			
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, the view is nulled and the adapter destroyed. The timer below is still
			// scheduled, so timeOut leaves the null view alone.
			adMarvelView = null;
			if (adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			destroy();
		}
		
		// Scheduled on both the success and the exception path; after 30000 ms it runs timeOut on
		// the timer's own thread unless a callback cancels it first.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timeOut();
			}
		};
		timer.schedule(timerTask, 30000);
		
		// Null when setup threw.
		return adMarvelView;
	}
	
	@Override
	public View getCurrentView(){
		return adMarvelView;		
	}

	@Override
	void timeOut() {
		// Detaching first stops later SDK callbacks to this adapter; failure is reported and the
		// SDK torn down only when a listener exists and setDied() returns true.
		if (adMarvelView != null)
			adMarvelView.setListener(null);
		if(adListener != null && setDied()){
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		//Uninitialize AdMarvel
		Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>();
		
		// AdMob Publisher ID
		String adMobPublisherId = AdManager.getpublisherId("ADMOB_PUBLISHER_ID", context);
		if (adMobPublisherId != null) {
			publisherIds.put(SDKAdNetwork.ADMOB, AdManager.getpublisherId("ADMOB_PUBLISHER_ID", context));
		}
		// GreyStripe Publisher ID
		String greyStripePublisherId = AdManager.getpublisherId("GREYSTRIPE_ID", context);
		if (greyStripePublisherId != null) {
			publisherIds.put(SDKAdNetwork.GREYSTRIPE, AdManager.getpublisherId("GREYSTRIPE_ID", context));
		}
		// MediaLets Publisher ID
		String medialetsPublisherId = AdManager.getpublisherId("MEDIALETS_ID", context);
		if (medialetsPublisherId != null) {
			publisherIds.put(SDKAdNetwork.MEDIALETS, AdManager.getpublisherId("MEDIALETS_ID", context));
		}
		// Millennial Publisher ID
		String millennialPublisherId = AdManager.getpublisherId("MILLENNIAL_APP_ID", context);
		if (millennialPublisherId != null) {
			publisherIds.put(SDKAdNetwork.MILLENNIAL, AdManager.getpublisherId("MILLENNIAL_APP_ID", context));
		}
		// Rhythm Publisher ID
		String rhythmPublisherId = AdManager.getpublisherId("RHYTHM_ID", context);
		if (rhythmPublisherId != null) {
			publisherIds.put(SDKAdNetwork.RHYTHM, AdManager.getpublisherId("RHYTHM_ID", context));
		}
		AdMarvelView.uninitialize(context, publisherIds);
	}

	@Override
	public void onClickAd(AdMarvelView arg0, String arg1) {
		
	}

	@Override
	public void onClose() {
		
	}

	@Override
	public void onExpand() {
		
	}

	@Override
	public void onFailedToReceiveAd(AdMarvelView arg0, int arg1, Utils.ErrorReason arg2) {
		try {
			// Unlike onReceiveAd, this path ends in destroy; any exception along the way is
			// discarded.
			adMarvelView.setListener(null);
			// timeOut is a field inherited from BaseAdapter, not the method. While it is false,
			// the result is reported to the listener, unless the timer has already reported.
			if(!timeOut && setDied()){
				if(adListener != null){
					adListener.onFailedToReceiveAd(sdkBean);
				}
			}
			isDied = true;
			// Cancelling the timer keeps timeOut from running later for this request.
			timer.cancel();
			destroy();
		} catch (Exception e) {}
	}

	@Override
	public void onReceiveAd(AdMarvelView arg0) {
		try {
			// The adapter is not destroyed on success, so the SDK stays initialized and the view
			// is kept.
			adMarvelView.setListener(null);
			if(!timeOut && setDied()){
				if(adListener != null){
					adListener.onReceiveAd(sdkBean);
				}
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {}
	}

	@Override
	public void onRequestAd(AdMarvelView arg0) {
		
	}
}
