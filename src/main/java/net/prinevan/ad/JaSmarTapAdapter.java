/*
 * Wraps a JtAdView configured with host, publisher, spot, site and app settings read through
 * AdManager, plus the device language. The view's callbacks onNewAd, onNoAdFound and onAdError
 * race a 30-second timer, and setDied lets only the first report. onNewAd counts as success and
 * the other two as failure.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.AdLayoutLog;

public class JaSmarTapAdapter extends BaseAdapter implements JtAdViewListener {

	private JtAdView adView;

	JaSmarTapAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context c) {

		String hostURL = AdManager.getpublisherId("SmarTap_HostURL",c);
		String publisherId= AdManager.getpublisherId("SmarTap_PublisherId",c);
		String spotId = AdManager.getpublisherId("SmarTap_SpotId",c); 
		String siteId= AdManager.getpublisherId("SmarTap_SiteId",c);
		String appId= AdManager.getpublisherId("SmarTap_AppId",c);
		// An unset or empty app ID falls back to a fixed constant.
		if(appId == null || appId.equals("")) {
			appId = "SMARTAP_APP_ID_PLACEHOLDER";
		}
		String appVersion= AdManager.getpublisherId("SmarTap_AppVersion", c);
		// The app version likewise defaults to 2.2.
		if(appVersion == null || appVersion.equals("")) {
			appVersion = "2.2";
		}
		// Language comes from AdManager's shared DeviceInfo, not from c.
		String language= AdManager.getDeviceInfo().getLanguage();
		JtAdWidgetSettings s=JtAdWidgetSettingsFactory.createWidgetSettings();
		s.setHostURL(hostURL);
		s.setLanguage(language);
		s.setPublisherId(publisherId);
		s.setSpotId(spotId);			
		s.setSiteId(siteId);			
		s.setApplicationId(appId);			
		s.setApplicationVersion(appVersion);	
		
		// If the JtAdView constructor throws JtException, the exception is only logged and adView
		// stays null. getAdView then returns null, and the null checks below skip the calls on
		// adView.
		try {
			adView=new JtAdView(c,s);
			//register for events
			adView.setAdViewListener(this);
		} catch (JtException e) {
			AdLayoutLog.e(e.toString());
		}

		timer = new Timer();
		TimerTask  task = new TimerTask() {
			
			@Override
			public void run() {
				timeOut();
			}
		};
		timer.schedule(task, 30*1000);

		return adView;
	}

	@Override
	View getCurrentView() {
		return adView;
	}

	@Override
	void timeOut() {
		// Requires adView, because the listener is detached from it before failure is reported.
		if (adView != null && adListener != null && setDied()) {
			adView.setAdViewListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}
	@Override
	public void onAdError(JtAdView arg0, int arg1, int arg2) {
		// Each callback first detaches so the view stops calling this adapter. It then reports
		// only if neither a timer run nor another callback got there first.
		if (adView != null) 
			adView.setAdViewListener(null);
		if (!timeOut && adListener != null && setDied())
			adListener.onFailedToReceiveAd(sdkBean);
		isDied = true;
		timer.cancel();
	}

	@Override
	public void onFocusChange(JtAdView arg0, int arg1, boolean arg2) {

	}

	@Override
	public void onInterstitialDismissed(JtAdView arg0, int arg1) {

	}

	@Override
	public void onNewAd(JtAdView arg0, int arg1, String arg2) {
		if (adView != null) 
			adView.setAdViewListener(null);
		if (!timeOut && adListener != null && setDied())
			adListener.onReceiveAd(sdkBean);
		isDied = true;
		timer.cancel();
	}

	@Override
	public void onNoAdFound(JtAdView arg0, int arg1) {
		if (adView != null) 
			adView.setAdViewListener(null);
		if (!timeOut && adListener != null && setDied())
			adListener.onFailedToReceiveAd(sdkBean);
		isDied = true;
		timer.cancel();
	}

}
