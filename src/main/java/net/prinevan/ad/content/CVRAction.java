/*
 * Plain holder for one recorded ad click: the SDK key, ad and plan IDs, the target package name
 * and the click time. All are set in the constructor and exposed through getters and setters with
 * no checks, so any string field may be null.
 */
package net.prinevan.ad.content;

public class CVRAction {

    private String adId;
    private String planId;
    private String packageName;
    /**
     * clickTime is stored as given; this class fixes no unit or clock for it.
     */
    private long clickTime;

    private String sdkKey;

    public CVRAction(String sdkKey, String adId, String planId, String packageName, long clickTime) {
        this.sdkKey = sdkKey;
        this.adId = adId;
        this.planId = planId;
        this.packageName = packageName;
        this.clickTime = clickTime;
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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

}
