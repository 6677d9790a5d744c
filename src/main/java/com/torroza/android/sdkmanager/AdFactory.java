/*
 * Builds the Ad object for an ad tag by choosing a network-specific implementation from the tag's
 * networkId string. It returns null when the network is unknown, its SDK classes are absent, or
 * construction fails. Networks backed by an SDKProvider go through GenericSDKAd with a provider
 * that is created and initialised on first use and then reused. AdMob first probes for the newer
 * library and falls back to an older one. Callers get either a usable Ad or null, with the reason
 * written to the log.
 */
package com.torroza.android.sdkmanager;

import android.app.Activity;

import com.torroza.android.Ad;
import com.torroza.android.TorrozaContext;
import com.torroza.android.TorrozaLog;
import com.torroza.android.interstitial.InterstitialLayout;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rules.AdTag;
import com.torroza.android.sdks.AdMobAd;
import com.torroza.android.sdks.GoogleAdMobProvider;
import com.torroza.android.sdks.GreystripeProvider;
import com.torroza.android.sdks.IVdopiaAd;
import com.torroza.android.sdks.InMobiProvider;

public class AdFactory {

    private static SDKProvider googleAdMobProvider;
    private static SDKProvider inMobiProvider;
    private static SDKProvider greystripeProvider;

    public static Ad createAd(String logName, TorrozaContext torrozaContext, AdService2 adService2, Activity appActivity,
                              AdTag tag, int timeoutSeconds, InterstitialLayout interstitialLayout) {
        Ad ad = null;
        try {
            // networkId is compared case-sensitively; a null networkId throws
            // NullPointerException, which the generic catch below logs before null is returned.
            if (tag.networkId.equals("ADMOB")) {
                ad = AdFactory.createAdMobAd(torrozaContext, adService2, appActivity, tag, timeoutSeconds);
                if (ad == null) {
                    TorrozaLog.e(logName, "Did you include Google AdMob SDK external jar as a referenced library?");
                }
            } else if (tag.networkId.equals("IVDOPIA") && interstitialLayout != null) {
                if (IVdopiaAd.SDKLoaded()) {
                    ad = new IVdopiaAd(torrozaContext, adService2, appActivity, tag, timeoutSeconds);
                } else {
                    TorrozaLog.e(logName, "Did you include 'iVdopia_Android_SDK_v1.4.7.jar' external jar as a referenced library?");
                }
            } else if (tag.networkId.equals("INMOBI")) {
                if (AdFactory.getInMobiProvider().sdkLoaded()) {
                    ad = new GenericSDKAd(AdFactory.getInMobiProvider(), torrozaContext, adService2, appActivity, tag, timeoutSeconds);
                } else {
                    TorrozaLog.e(logName, "Did you include 'InMobiAndroidSDK.jar' external jar as a referenced library?");
                }
            } else if (tag.networkId.equals("GREYSTRIPE")) {
                if (AdFactory.getGreystripeProvider().sdkLoaded()) {
                    ad = new GenericSDKAd(AdFactory.getGreystripeProvider(), torrozaContext, adService2, appActivity, tag, timeoutSeconds);
                } else {
                    TorrozaLog.e(logName, "Did you include Greystripe external jar as a referenced library?");
                }
            } else {
                TorrozaLog.e(logName, "'" + tag.networkId + "' " + ((interstitialLayout != null) ? "Interstitial Ad" : "Banner Ad") + " is not supported");
            }
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (Exception ex) {
            TorrozaLog.w(logName, "Fetch (" + tag.networkId + ") ad exception:" + ex.getMessage() + ":" + ex.toString());
            TorrozaLog.e(logName, "", ex);
        }

        // A GenericSDKAd that was built but reports a negative status is treated as a failed
        // fetch, so the caller sees null just as if construction had failed.
        if (ad instanceof GenericSDKAd && ((GenericSDKAd)ad).getStatus() < 0) {
            ad = null;
        }

        return ad;
    }

    /**
     * Returns null when neither AdMob library is on the classpath or when the matching SDK reports
     * itself unloaded. If the newer AdRequest class exists but its provider is not loaded, the
     * older library is not tried.
     */
    public static Ad createAdMobAd(TorrozaContext torrozaContext, AdService2 adService2, Activity appActivity, AdTag tag, int timeout) {
        Ad ad = null;
        try {
            Class.forName("com.google.ads.AdRequest"); // new AdMob class library version
            if (getGoogleAdMobProvider().sdkLoaded()) {
                TorrozaLog.i("creating ad for new AdMob version");
                ad = new GenericSDKAd(getGoogleAdMobProvider(), torrozaContext, adService2, appActivity, tag, timeout);
            }
        } catch (ClassNotFoundException e) {
            // fall back to the old AdMob class library
            try {
                Class.forName("com.admob.android.ads.AdManager");
                if (AdMobAd.SDKLoaded()) {
                    TorrozaLog.i("creating ad for old AdMob version");
                    ad = new AdMobAd(torrozaContext, adService2, appActivity, tag, timeout);
                }
            } catch (ClassNotFoundException e2) {
                // ignore
            }
        }

        return ad;
    }

    /**
     * Creates and initialises the provider on the first request; later calls return the same
     * instance, so init runs once for as long as the field stays non-null.
     */
    private static SDKProvider getGreystripeProvider() {
        if (greystripeProvider == null) {
            greystripeProvider = new GreystripeProvider();
            greystripeProvider.init();
        }
        return greystripeProvider;
    }

    private static SDKProvider getGoogleAdMobProvider() {
        if (googleAdMobProvider == null) {
            googleAdMobProvider = new GoogleAdMobProvider();
            googleAdMobProvider.init();
        }
        return googleAdMobProvider;
    }

    private static SDKProvider getInMobiProvider() {
        if (inMobiProvider == null) {
            inMobiProvider = new InMobiProvider();
            inMobiProvider.init();
        }
        return inMobiProvider;
    }
}
