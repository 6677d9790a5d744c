/*
 * Chooses which ad network SDK to show by a weighted random draw over a server-supplied list,
 * filtered against the networks actually bundled and configured in the host app. getAdManager
 * builds or reuses a singleton whose constructor reads manifest meta-data and records every
 * network whose view class cannot be loaded or whose keys are empty. getHeadFile then posts device
 * details to a session endpoint on a new thread, and decodeSDKBeans turns the reply into the
 * weighted list, session id and flush time before telling the listener. randomSDK draws from that
 * list under the same lock, while static helpers keep conversion actions keyed by package name.
 */
package net.prinevan.ad.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.prinevan.ad.content.CVRAction;
import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.content.SDKList;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.http.HttpListener;
import net.prinevan.ad.util.GetDeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    public static final String TAG = "AdLayout";

    public static final String FAILED_SESSION_ID = "-1";

    // ad network SDK codes:
    // 10: Millennial Media
    // 11: MobClix
    // 12: Madvertise
    // 13: Inmobi
    // 14: Torroza
    // 1001: MoPub
    // 1002: AdMarvel
    // 1003: AMoAd
    // 1004: Adlantis
    // 1005: i-mobile
    // 1006: SmarTap
    // 1007: AdStir
    public static final String HOST_URL = "10.0.0.172";
    public static boolean NEED_HOST = false;

    /**
     * Static, so it outlives any one instance and is not cleared by onDestroy; addCVR keeps only
     * the first action stored for a package.
     */
    private static HashMap<String, CVRAction> CVR_ACTION_SET = new HashMap<String, CVRAction>();

    public static final String VERSION = "5";

    private Context context;

    /**
     * Static so it survives INSTANCE being replaced; it stays "-1" until a reply with resultCode
     * "0" carries a sessionId, and initFailed does not reset it.
     */
    private static String sessionId = FAILED_SESSION_ID;

    /**
     * Replaced by getAdManager whenever it is missing or not valid, and set to null by onDestroy.
     */
    private static AdManager INSTANCE;

    private AdManagerListener adManagerListener;

    /**
     * Shared by every instance and overwritten by each constructor run; getDeviceInfo returns null
     * before the first one.
     */
    private static DeviceInfo deviceInfo;

    /**
     * Set only when the AD_LAYOUT_SDK_KEY meta-data is missing or empty, which turns getHeadFile
     * into a no-op.
     */
    private boolean abandon = false;
    /**
     * Becomes true only after a reply with resultCode "0" is parsed; initFailed and onDestroy set
     * it back to false.
     */
    private boolean valid = false;
    private boolean haveSimultaneousList = false;

    private String language;

    /**
     * Upper bound of the draw in randomSDK; decodeSDKBeans resets it to 0 and sums only the
     * accepted beans, e.g. weights 30, 50 and 20 give 100. The fallback beans do not change it.
     */
    private int rateAll = 100; // sum of the SDK weights
    /**
     * Default of 20 is kept when the reply has no flushTime or an unparsable one; initFailed sets
     * it to 0.
     */
    private int flushTime = 20;

    private ArrayList<SDKBean> sdkList = new ArrayList<SDKBean>();
    /**
     * Filled by the constructor checks and consulted while decoding, so server entries for these
     * codes are dropped; onDestroy clears it.
     */
    private ArrayList<Integer> invalidSDKList = new ArrayList<Integer>();

    private ArrayList<SDKBean> simultaneousList = new ArrayList<SDKBean>();

    /**
     * decodeSDKBeans and randomSDK both synchronize on this, so a draw never sees sdkList and
     * rateAll half rebuilt.
     */
    private Object sdkListLock = new Object();

    private Random random = new Random();

    public interface AdManagerListener {
        public void initFinish();

        public void initFailed();
    }

    private HttpListener httpListener = new HttpListener() {
        @Override
        public void startHttpConnection(String url, String data) {
            // The request runs on a new thread rather than the caller's, with this listener passed
            // in for the finish or error callback.
            HttpHandler httpHandler = new HttpHandler(url, data, this);
            new Thread(httpHandler).start();
        }

        @Override
        public void finishHttpConnection(byte[] result) {
            try {
                // Any exception escaping the decode ends in initFailed, which installs the
                // fallback bean and reports failure.
                decodeSDKBeans(result);
            } catch (Exception e) {
                initFailed();
            }

        }

        @Override
        public void errorHttpConnection(Exception e) {
            Log.e(TAG, e.toString());
            initFailed();
        }
    };

    private AdManager(Context context, AdManagerListener adManagerListener) {
        this.adManagerListener = adManagerListener;
        this.context = context;
        deviceInfo = GetDeviceInfo.initDeviceInfo(context, VERSION);
        language = deviceInfo.getLanguage();

        // get adlayout SDKKey
        String adlayoutSdkKey = getpublisherId("AD_LAYOUT_SDK_KEY", context);
        // Without a key no network is checked and abandon is set, so getHeadFile never sends a
        // request and the listener is never called.
        if (adlayoutSdkKey == null || adlayoutSdkKey.equals("")) {
            Log.e(TAG, "Error! Can't found AD_LAYOUT_SDK_KEY meta.");
            abandon = true;
        } else {
            deviceInfo.setSdkKey(adlayoutSdkKey);

            // check supported ad networks
            int SDK_type = -1;

            // admob
            SDK_type = SDKList.ADMOB_AD;
            String admobID = getpublisherId("ADMOB_PUBLISHER_ID", context);
            // Each check names the network's view class and its required meta-data values; the
            // network is marked invalid if the class cannot be loaded or any value is null or
            // empty.
            checkAdNetworkSDK(SDK_type, "com.google.ads.AdView", new String[] { admobID });

            // youmi
            SDK_type = SDKList.YOUMI_AD;
            String youmiAppId = getpublisherId("YOUMI_APP_ID", context);
            String youmiApp = getpublisherId("YOUMI_APP_SEC", context);
            checkAdNetworkSDK(SDK_type, "net.youmi.android.AdView", new String[] { youmiAppId, youmiApp });

            // wooboo
            SDK_type = SDKList.WOOBOO_AD;
            String woobooPID = getpublisherId("Wooboo_PID", context);
            checkAdNetworkSDK(SDK_type, "com.wooboo.adlib_android.WoobooAdView", new String[] { woobooPID });

            // adwo
            SDK_type = SDKList.ADWO_AD;
            String adwoPID = getpublisherId("Adwo_PID", context);
            checkAdNetworkSDK(SDK_type, "com.adwo.adsdk.AdwoAdView", new String[] { adwoPID });

            // domob
            SDK_type = SDKList.DOMOB_AD;
            String domobPID = getpublisherId("DOMOB_PID", context);
            checkAdNetworkSDK(SDK_type, "cn.domob.android.ads.DomobAdView", new String[] { domobPID });

            // wiyun
            SDK_type = SDKList.WIYUN_AD;
            String wiyunAdID = getpublisherId("WIYUN_AD_ID", context);
            checkAdNetworkSDK(SDK_type, "com.wiyun.ad.AdView", new String[] { wiyunAdID });

            // Waps
            SDK_type = SDKList.WAPS_AD;
            String wapsAdID = getpublisherId("WAPS_ID", context);
            checkAdNetworkSDK(SDK_type, "com.waps.AdView", new String[] { wapsAdID });

            // Millennial Media
            SDK_type = SDKList.MILLENNIAL_AD;
            String milennialAdID = getpublisherId("MILLENNIAL_APP_ID", context);
            checkAdNetworkSDK(SDK_type, "com.millennialmedia.android.MMAdView", new String[] { milennialAdID });

            // mobclix
            SDK_type = SDKList.MOBCLIX_AD;
            String mobclixAdID = getpublisherId("com.mobclix.APPLICATION_ID", context);
            checkAdNetworkSDK(SDK_type, "com.mobclix.android.sdk.MobclixAdView", new String[] { mobclixAdID });

            // mopub
            SDK_type = SDKList.MOPUB_AD;
            String mopubAdID = getpublisherId("MOPUB_UNIT_ID", context);
            checkAdNetworkSDK(SDK_type, "com.mopub.mobileads.MoPubView", new String[] { mopubAdID });

            // admarvel
            SDK_type = SDKList.ADMARVEL_AD;
            String admarvelPartnerID = getpublisherId("ADMARVEL_PARTNER_ID", context);
            String admarvelSiteID = getpublisherId("ADMARVEL_BANNER_SITE_ID", context);
            checkAdNetworkSDK(SDK_type, "com.admarvel.android.ads.AdMarvelView", new String[] { admarvelPartnerID, admarvelSiteID });

            // amoad
            SDK_type = SDKList.AMOAD_AD;
            String amoadAdID = getpublisherId("amoad_ID", context);
            checkAdNetworkSDK(SDK_type, "jp.co.cyberagent.AMoAdView", new String[] { amoadAdID });

            // adlantis
            SDK_type = SDKList.ADLANTIS_AD;
            String adlantisID = getpublisherId("Adlantis_Publisher_ID", context);
            checkAdNetworkSDK(SDK_type, "jp.Adlantis.Android.AdlantisView", new String[] { adlantisID });

            // imobile
            SDK_type = SDKList.IMOBILE_AD;
            String imobilePubID = getpublisherId("i-mobile_Publisher_ID", context);
            String imobileMID = getpublisherId("i-mobile_mid", context);
            String imobileASID = getpublisherId("i-mobile_asid", context);
            checkAdNetworkSDK(SDK_type, "jp.co.imobile.android.AdView", new String[] { imobilePubID, imobileMID, imobileASID });

            // madvertise
            if (Build.VERSION.SDK_INT >= 7) {
                SDK_type = SDKList.MADVERTISE_AD;
                String madvertiseSiteToken = getpublisherId("madvertise_site_token", context);
                checkAdNetworkSDK(SDK_type, "de.madvertise.android.sdk.MadvertiseView", new String[] { madvertiseSiteToken });
            } else {
                invalidSDKList.add(SDKList.MADVERTISE_AD);
            }

            // Inmobi
            SDK_type = SDKList.INMOBI_AD;
            String inmobiAppID = getpublisherId("Inmobi_App_ID", context);
            checkAdNetworkSDK(SDK_type, "com.inmobi.androidsdk.IMAdView", new String[] { inmobiAppID });

            // Torroza
            SDK_type = SDKList.TORROZA_AD;
            String torrozaDCN = getpublisherId("TORROZA_DCN", context);
            String torrozaMediationURL = getpublisherId("TORROZA_MEDIATION_URL", context);
            checkAdNetworkSDK(SDK_type, "com.torroza.android.TorrozaAdView", new String[] { torrozaDCN, torrozaMediationURL });

            // SmarTap
            SDK_type = SDKList.SMARTAP_AD;
            String HostURL = getpublisherId("SmarTap_HostURL", context);
            String SmarTapPublisherID = getpublisherId("SmarTap_PublisherId", context);
            String SmarTapSpotID = getpublisherId("SmarTap_SpotId", context);
            String SmarTapSiteID = getpublisherId("SmarTap_SiteId", context);
            checkAdNetworkSDK(SDK_type, "com.jumptap.adtag.JtAdView", new String[] { HostURL, SmarTapPublisherID, SmarTapSpotID, SmarTapSiteID });

            // AdStir
            SDK_type = SDKList.ADSTIR_AD;
            String adstirAdID = getpublisherId("ADSTIR_APP_ID", context);
            checkAdNetworkSDK(SDK_type, "com.bribefen.adstir.AdstirView", new String[] { adstirAdID });
        }
    }

    /**
     * A valid instance is kept and only gets the new listener, dropping the previous one;
     * otherwise a new instance is built, rerunning device detection and every network check with
     * the new context.
     */
    public static AdManager getAdManager(Context context, AdManagerListener aListener) {
        if (INSTANCE == null || !INSTANCE.valid) {
            INSTANCE = new AdManager(context, aListener);
        } else {
            INSTANCE.adManagerListener = aListener;
        }

        return INSTANCE;
    }

    /**
     * For a valid instance the listener hears initFinish at once on the caller's thread; otherwise
     * a session request starts and the listener is answered later from the decode or failure path.
     */
    public void getHeadFile() {
        if (!abandon) {
            if (valid) {
                if(adManagerListener!=null){
                    adManagerListener.initFinish();
                }
            } else {
                initSDKData();
            }
        }
    }

    /**
     * Class.forName throws when the class is absent; catching Throwable also covers linkage
     * errors. A null or empty parameter array marks the network invalid too, and the loop returns
     * after the first empty value so the code is added once per call.
     */
    private void checkAdNetworkSDK(int SDKCode, String className, String[] paramArray) {
        boolean invalidSDK = true;
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null)
                invalidSDK = false;
        } catch (Throwable e) {
        }

        if (!invalidSDK) {
            if (paramArray != null && paramArray.length > 0) {
                for (String tmpParam : paramArray) {
                    if (tmpParam == null || tmpParam.equals("")) {
                        invalidSDKList.add(SDKCode);
                        return;
                    }
                }
            } else {
                invalidSDKList.add(SDKCode);
            }
        } else {
            invalidSDKList.add(SDKCode);
        }
    }

    /**
     * A JSONException while filling the object is only printed, and whatever was filled is still
     * sent.
     */
    private void initSDKData() {
        JSONObject sdkDataObj = new JSONObject();
        try {
            sdkDataObj.put("responseType", "json");
            sdkDataObj.put("sdkKey", deviceInfo.getSdkKey());
            sdkDataObj.put("packageName", deviceInfo.getPackageName());
            sdkDataObj.put("osType", deviceInfo.getSdkType());
            sdkDataObj.put("language", deviceInfo.getLanguage());
            sdkDataObj.put("version", deviceInfo.getVersion());
            sdkDataObj.put("appVersion", deviceInfo.getAppVersion());
            sdkDataObj.put("osVersion", deviceInfo.getOsVersion());
            sdkDataObj.put("deviceModel", deviceInfo.getDeviceModel());
            sdkDataObj.put("timezone", deviceInfo.getTimezone());
            sdkDataObj.put("carrier", deviceInfo.getCarrier());
            sdkDataObj.put("screenSize", deviceInfo.getResolution());
            sdkDataObj.put("deviceId", deviceInfo.getDeviceId());
            sdkDataObj.put("lat", deviceInfo.getLat());
            sdkDataObj.put("lng", deviceInfo.getLng());
            sdkDataObj.put("existMarket", deviceInfo.getExistMarket());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String URL = "http://ads.sdkhost.example/bbmf_boss/application_createSession.action";
        // The reply comes back through httpListener, which hands the bytes to decodeSDKBeans or
        // calls initFailed.
        httpListener.startHttpConnection(URL,sdkDataObj.toString());
    }

    private void decodeSDKBeans(byte[] sdkData) {
        if(sdkData!=null){
            synchronized(sdkListLock){
                try{
                    String jsonString = new String(sdkData,"UTF-8");
                    JSONObject sdkDataJSON = new JSONObject(jsonString);
                    // The value is unused, but getString throws when "version" is missing, so such
                    // a reply ends in the catch and initFailed.
                    sdkDataJSON.getString("version");
                    String resultCode = sdkDataJSON.getString("resultCode");
                    // Only "0" counts as success; any other code installs the single fallback bean
                    // and reports failure.
                    if(resultCode.equals("0")){
                        if(sdkDataJSON.has("sessionId")==true){
                            sessionId = sdkDataJSON.getString("sessionId");
                        }else{
                            Log.e(AdManager.TAG,"Get SDKBeans Data is failed");
                            initFailed();
                            // Returning here skips the listener block below, and initFailed has
                            // already answered the listener.
                            return;
                        }

                        if(sdkDataJSON.has("flushTime")==true){
                            String fTime = sdkDataJSON.getString("flushTime");
                            try {
                                flushTime = Integer.parseInt(fTime);
                            } catch (NumberFormatException e) {
                                flushTime = 20;
                            }
                        }

                        // Weights and both lists are rebuilt from scratch so a repeated session
                        // does not add to the previous one.
                        rateAll = 0;
                        sdkList.clear();
                        simultaneousList.clear();
                        // getJSONArray throws when "sdks" is absent, sending the whole reply to
                        // the catch.
                        JSONArray sdks = sdkDataJSON.getJSONArray("sdks");
                        if(sdks!=null && sdks.length()>0){
                            for(int i=0;i<sdks.length();i++){
                                JSONObject sdkBeanJson = sdks.getJSONObject(i);
                                SDKBean sdkBean = transformSDKBean(sdkBeanJson);
                                if(sdkBean!=null){
                                    int sdkCode = sdkBean.getSdkCode();

                                    // Codes outside both SDKList ranges are ignored, as are codes
                                    // marked invalid on this device.
                                    boolean validCode = ((sdkCode >=SDKList.MIN_SDK_CODE_LEVEL_1) && (sdkCode <= SDKList.MAX_SDK_CODE_LEVEL_1)) || ((sdkCode >= SDKList.MIN_SDK_CODE_LEVEL_2) && (sdkCode <= SDKList.MAX_SDK_CODE_LEVEL_2));

                                    if (validCode) {
                                        if (!invalidSDKList.contains(sdkCode)) {
                                            sdkList.add(sdkBean);
                                            rateAll += sdkBean.getSdkRate();
                                            if(sdkBean.isSimultaneous()){
                                                simultaneousList.add(sdkBean);
                                            }
                                        }
                                    }
                                }
                            }
                            // If every server entry was rejected, a cloud bean is added, but
                            // rateAll stays 0, so randomSDK skips the draw and returns
                            // SDKList.defaultAdBean. An empty "sdks" array leaves sdkList empty
                            // while valid still becomes true.
                            if(sdkList.size()==0){
                                SDKBean sdkBean = new SDKBean(SDKList.CLOUD_AD, 100, false, 0);
                                sdkList.add(sdkBean);
                            }
                        }
                        valid = true;
                    }else{
                        // rateAll keeps its earlier value here; the fallback only matters to
                        // callers reading sdkList directly.
                        SDKBean sdkBean = new SDKBean(SDKList.ADMOB_AD, 100, false, 0);
                        sdkList.clear();
                        sdkList.add(sdkBean);
                        valid = false;
                        initFailed();
                    }
                }catch(Exception e){
                    Log.e(AdManager.TAG,"Get SDKBeans Data is failed"+e.toString());
                    initFailed();
                }

                // Reached after failures too, but initFailed has already set the listener to null,
                // so each request answers the listener exactly once, with either initFinish or
                // initFailed.
                if(adManagerListener!=null){
                    adManagerListener.initFinish();
                    adManagerListener = null;
                }
            }
        }else{
            Log.e(AdManager.TAG,"Get SDKBeans Data is failed");
            initFailed();
        }
    }

    /**
     * Every field is read as a string and parsed; missing sdkSyn, failJump or sdkWeight default to
     * "0", and a weight of 0 means the bean can never be drawn. A missing sdkType or a non-numeric
     * value yields null, and the caller skips that entry.
     */
    private SDKBean transformSDKBean(JSONObject jsonSDK){
        SDKBean sdkBean = null;
        if(jsonSDK!=null){
            try {
                if(jsonSDK.has("sdkType")){
                    String sdkCode = jsonSDK.getString("sdkType");
                    String isSimultaneous = "0";
                    if(jsonSDK.has("sdkSyn")){
                        isSimultaneous = jsonSDK.getString("sdkSyn");
                    }
                    String jumpOver = "0";
                    if(jsonSDK.has("failJump")){
                        jumpOver = jsonSDK.getString("failJump");
                    }
                    // Only the exact string "1" marks a bean as simultaneous.
                    boolean simultaneous = isSimultaneous.equals("1") ? true : false;
                    String rateSDK = "0";
                    if(jsonSDK.has("sdkWeight")){
                        rateSDK = jsonSDK.getString("sdkWeight");
                    }
                    sdkBean = new SDKBean(Integer.parseInt(sdkCode), Integer.parseInt(rateSDK), simultaneous, Integer.parseInt(jumpOver));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sdkBean;
    }

    /**
     * Acts only while a listener is set, so repeated failures report once; the fallback bean and a
     * flush time of 0 are installed only on that first call.
     */
    private void initFailed(){
        if(adManagerListener!=null){
            SDKBean sdkBean = new SDKBean(SDKList.ADMOB_AD, 100, false, 0);
            sdkList.clear();
            sdkList.add(sdkBean);
            flushTime = 0;
            adManagerListener.initFailed();
            valid = false;
            adManagerListener = null;
        }
    }

    /**
     * Each bean owns a range of width equal to its weight. With weights 30, 50 and 20 (rateAll
     * 100), a draw of 65 misses [0,30), sets last to 30, and falls in [30,80), so the second bean
     * is returned. If no range matches, for example when rateAll exceeds the list's total weight
     * after a fallback, SDKList.defaultAdBean is returned.
     */
    public SDKBean randomSDK() {
        SDKBean sdkBean = null;
        synchronized(sdkListLock){
            try {
                sdkBean = SDKList.defaultAdBean;
                // nextInt needs a positive bound, so a rateAll of 0 goes straight to the default
                // bean.
                if (sdkList != null && rateAll > 0) {
                    // pick a bean whose weight range contains the random number
                    int random_number = random.nextInt(rateAll);
                    int last = 0;
                    int rangeEnd = 0;
                    int sdk_size = sdkList.size();
                    for (int i = 0; i < sdk_size; i++) {
                        SDKBean tmp_sdk = sdkList.get(i);
                        rangeEnd += tmp_sdk.getSdkRate();
                        if ((random_number >= last) && (random_number < rangeEnd)) {
                            sdkBean = tmp_sdk;
                            break;
                        } else {
                            last = rangeEnd;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(AdManager.TAG, e.toString());
                sdkBean = SDKList.defaultAdBean;
            }
            return sdkBean;
        }
    }

    public int getFlushTime() {
        return flushTime;
    }

    /**
     * Static, so it returns the last successful session id even after the instance is replaced or
     * destroyed.
     */
    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the live list, not a copy; decodeSDKBeans clears and refills it under sdkListLock,
     * which callers of this getter do not hold.
     */
    public ArrayList<SDKBean> getSdkList() {
        return sdkList;
    }

    /**
     * Also the live list, rebuilt in each successful decode with the accepted beans whose sdkSyn
     * was "1".
     */
    public ArrayList<SDKBean> getSimultaneousList() {
        return simultaneousList;
    }

    public boolean isHaveSimultaneousList() {
        return haveSimultaneousList;
    }

    /**
     * Returns null when the app has no meta-data, lacks the key, or its package is not found;
     * values go through toString, so an integer meta-data value of 12345 comes back as "12345".
     */
    public static String getpublisherId(String attrname, Context context) {
        String metaValue = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.containsKey(attrname)) {
                metaValue = appInfo.metaData.get(attrname).toString();
            }
        } catch (PackageManager.NameNotFoundException e1) {

        }
        return metaValue;
    }

    /**
     * A later action for a package that is already stored is ignored until destoryCVR removes the
     * first one.
     */
    public static void addCVR(CVRAction cvr) {
        if (CVR_ACTION_SET != null && (!CVR_ACTION_SET.containsKey(cvr.getPackageName()))) {
            CVR_ACTION_SET.put(cvr.getPackageName(), cvr);
        }
    }

    public static CVRAction getCVRAction(String packageName) {
        if (CVR_ACTION_SET != null && CVR_ACTION_SET.containsKey(packageName)) {
            return CVR_ACTION_SET.get(packageName);
        } else {
            return null;
        }
    }

    /**
     * Removing an absent package does nothing.
     */
    public static void destoryCVR(String packageName) {
        if (CVR_ACTION_SET != null && CVR_ACTION_SET.containsKey(packageName)) {
            CVR_ACTION_SET.remove(packageName);
        }
    }

    /**
     * The finalizer is found by reflection so the build works without that class; any failure is
     * ignored. Afterwards the next getAdManager call builds a fresh instance, while sessionId,
     * deviceInfo and the conversion map are left as they were.
     */
    public static void onDestroy() {
        if (INSTANCE != null) {
            // WAPS finalize
            try {
                Class wapsUtilClass = Class.forName("net.prinevan.ad.util.WapsUtil");
                Method finalizeWapsMethod = wapsUtilClass.getMethod("finalizeWaps", new Class[] { Context.class });
                // The class object is passed as the receiver; Method.invoke ignores the receiver
                // for a static method.
                finalizeWapsMethod.invoke(wapsUtilClass, INSTANCE.context);
            } catch (Exception e) {
            }

            INSTANCE.valid = false;
            INSTANCE.invalidSDKList.clear();
            INSTANCE = null;
        }
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
