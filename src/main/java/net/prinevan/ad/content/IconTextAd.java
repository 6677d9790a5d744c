/*
 * Ad layout of type "1" that adds a text line to the shared icon, link and package fields.
 */
package net.prinevan.ad.content;

public class IconTextAd extends AdLayout {

    //Message type
    public static final String ICONTEXT_AD_TYPE = "1";

    private String text;

    public IconTextAd(String adId, String planId, String iconUrl, String text, String href, String packageName) {
        super.setAdType(ICONTEXT_AD_TYPE);
        super.setAdId(adId);
        super.setPlanId(planId);
        super.setIconUrl(iconUrl);
        super.setHref(href);
        super.setPackageName(packageName);

        // Only the text is kept here; every other field goes through the AdLayout setters.
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
