package net.prinevan.ad.content;

/**
 * One house ad as the server sends it: its type ("1" icon with text, "2" banner), ids, image URL,
 * link, the package it advertises, and the downloaded image bytes.
 */
public class AdLayout {

    /**
     * Kept as text, such as "1" or "2", not as a number.
     */
    private String adType;
    private String adId;
    private String planId;
    private String iconUrl;
    private String href;
    private String packageName;
    /**
     * Null until set. The setter holds the given array as it is, without copying it.
     */
    private byte[] imageData;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

}
