/*
 * Google Ads mediation banner adapter that reads an application id and an optional log level from
 * the comma-separated parameter, picks the best supported banner size and builds a
 * GNAdMediationView to load the ad. Invalid parameters or an unsupported size report
 * onFailedToReceiveAd. Results from the view come back through a GNAdListener that wraps this
 * adapter, the label and the listener, and destroy stops the view's refresh before destroying it.
 */
package jp.co.privonia.gnadsdk.banner;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class GNAdMediationAdapter implements CustomEventBanner  {
	GNAdMediationView  mAdView;

	private static final String LOG_TAG = "GNAdMediationAdapter";
	jp.co.privonia.gnadsdk.util.GNAdLogger log;
	private static final String TAG = "GNAdMediationAdapter";

	// ログレベル
	private int nLogLevel = Integer.MAX_VALUE;
	
	public GNAdMediationAdapter(){
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,final Activity activity, String label,String parameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra){

		if( parameter == null || parameter.length() == 0){
			// Mediationパラメータがnullもしくは空文字の場合
			Log.e("GNAdSDK", "[" + LOG_TAG + "] requestBannerAd : " + label + " Mediation Parameter AppId is empty.");
			listener.onFailedToReceiveAd();
			return;
		}
		
		String appId = "";
		String logLevelName = "";

		// The parameter format is appId[,level]: "12345,warn" gives appId 12345 and Log.WARN, and
		// any extra fields are ignored.
		String str[] = parameter.split(",");
		if(str.length > 0){
			appId = str[0];
		}
		if(str.length > 1){
			logLevelName = str[1];
		}

		// An empty or "none" level sets Integer.MAX_VALUE, while an unrecognised name leaves
		// nLogLevel as it was from a previous request or its initial value.
		if(logLevelName == null || logLevelName.length() == 0){
			nLogLevel = Integer.MAX_VALUE;
		}
		else if(logLevelName.equalsIgnoreCase("info")){
			nLogLevel = Log.INFO;
		}
		else if(logLevelName.equalsIgnoreCase("warn")){
			nLogLevel = Log.WARN;
		}
		else if(logLevelName.equalsIgnoreCase("none")){
			nLogLevel = Integer.MAX_VALUE;
		}
		
		
		// The id is only checked to be an int; setAppId receives the unparsed string.
		try{
			// アプリケーションIDが数字であることを確認する
			Integer.parseInt(appId);
		}catch(NumberFormatException e){
			// Mediationパラメータのアプリケーションが数字でない場合
			Log.e("GNAdSDK", "[" + LOG_TAG + "] requestBannerAd : " + label + " Mediation Parameter AppId is not number:" + appId);
			listener.onFailedToReceiveAd();
			return;
		}

		log = new jp.co.privonia.gnadsdk.util.GNAdLogger(TAG,nLogLevel);
		if(adSize != null){
			log.write(TAG,"requestBannerAd : " + label + " AdSize=" + adSize.toString() + " AppId=" + appId + " start.");
		}
		
		// The candidates are the library's standard sizes, and a null result from findBestSize
		// means none fits the requested size.
		AdSize bestSize = adSize.findBestSize(new AdSize[]{AdSize.BANNER,AdSize.IAB_BANNER,AdSize.IAB_LEADERBOARD,AdSize.IAB_MRECT,AdSize.IAB_WIDE_SKYSCRAPER});

		if(bestSize == null && adSize != null){
			//対象のサイズがない場合はnull
			Log.e("GNAdSDK", "[" + LOG_TAG + "] requestBannerAd : " + label + " Can not find best size for AdSize:" + adSize.toString());
			listener.onFailedToReceiveAd();
		}
		else{
			log.write("GNAdSDK", "[" + LOG_TAG + "] requestBannerAd : AdSize:" + bestSize.getWidth() + "x" + bestSize.getHeight());


			// The chosen size's width and height, for example 320x50 for BANNER, are handed to
			// GNAdSize.fromDimensions.
			GNAdSize gnAdSize = GNAdSize.fromDimensions(bestSize.getWidth(), bestSize.getHeight());
			mAdView = new GNAdMediationView(activity,gnAdSize,GNAdTapMode.TAP);
			mAdView.setLogPriority(nLogLevel);
			mAdView.setAppId(appId);
			mAdView.setListener(new GNAdListener(this,label,listener));
			mAdView.loadAd();
		}
		
		

	}

	@Override
	public void destroy() {
		// Null when no view was created, as after a failed request.
		if(mAdView != null){
			mAdView.stopRefresh();
			mAdView.destroy();
		}
	}

}
