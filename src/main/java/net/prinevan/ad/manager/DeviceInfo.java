/*
 * Holds device and app facts as plain values: each one except the SDK type has a setter that
 * stores what it is given, unchecked, and a getter that returns it, null until set (false for
 * existMarket).
 */
package net.prinevan.ad.manager;

/**
 * What GetDeviceInfo reads off the device and the app, sent with a session request and an install
 * report.
 */
public class DeviceInfo {

    // the OS this SDK runs on
    private static final String SDK_TYPE = "android";

    private String sdkKey;
    private String version;
    private String deviceId;
    private String packageName;
    private String appVersion;
    private String osVersion;
    private String deviceModel;
    private String language;
    private String timezone;
    /**
     * Resolution is a single string, so width and height arrive already joined in whatever form
     * the caller chose.
     */
    private String resolution;
    private String carrier;
    /**
     * lat and lng are kept as text, not numbers, and stay null unless a setter is called.
     */
    private String lat;
    private String lng;
    /**
     * As a boolean, unlike the text fields, this reads false rather than null before it is set.
     */
    private boolean existMarket;

    /**
     * This is the same constant for every instance, and there is no setter to change it.
     */
    public String getSdkType() {
        return SDK_TYPE;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Strings are immutable, so handing out the stored reference lets no caller alter the held
     * value.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public boolean getExistMarket() {
        return existMarket;
    }

    /**
     * This replaces any earlier value outright.
     */
    public void setExistMarket(boolean existMarket) {
        this.existMarket = existMarket;
    }

}
