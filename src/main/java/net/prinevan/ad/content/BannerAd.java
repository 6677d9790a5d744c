/*
 * Ad layout of type "2" for a banner, filled from the fields the decoder reads.
 */
package net.prinevan.ad.content;

public class BannerAd extends AdLayout {

    //Message type
    public static final String BANNER_AD_TYPE = "2";

    public BannerAd(String adId, String planId, String bannerUrl, String href, String packageName) {
        super.setAdType(BANNER_AD_TYPE);
        super.setAdId(adId);
        super.setPlanId(planId);
        // The banner image URL goes in the icon URL slot shared with icon-text ads.
        super.setIconUrl(bannerUrl);
        super.setHref(href);
        super.setPackageName(packageName);
    }

}
