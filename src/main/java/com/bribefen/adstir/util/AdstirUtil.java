package com.bribefen.adstir.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class has the public constant and the general purpose function.
 */
public class AdstirUtil {
    // Save Base URL
    public static String ADSTIR_API_DOMAIN = "https://api.ad-stir.com/";

    // SDK version
    public static final String ADSTIR_SDK_VERSION = "1.3.0";
    
    // ENABLE/DISABLE
    public final static int ENABLE = 1;
    /**
     * ENABLE and DISABLE are flag values 1 and 0.
     */
    public final static int DISABLE = 0;
    
    // IDs of the ad networks
    public final static int NETWORK_ADMOB = 2;
    /**
     * These ids must match the numeric sdk_id values returned by the initial API, because
     * InitialSdkSetting switches on them.
     */
    public final static int NETWORK_ADSTA = 3;
    public final static int NETWORK_ADMAKER = 4;
    public final static int NETWORK_ADLANTIS = 5;
    public final static int NETWORK_NEND = 9;
    public final static int NETWORK_I_MOBILE = 10;
    public final static int NETWORK_AMOAD = 12;
    public final static int NETWORK_MEDIBA_AD = 26;
    /**
     * Constants must stay compile-time finals to be usable as switch case labels.
     */
    public final static int NETWORK_ADSTIR = 7;
    public final static int NETWORK_RTB = 27;
    
    // When AD acquisitions fail, the number Retry
    public final static int requestAdRetryNum = 3;
    
    // Time up of an hour(3600
    public static int ONE_HOUR_SECOND = 3600;

    // SDK settings update time (a second
    public static int UPDATE_WEIGHTS_SECOND =  1800;
    
    // Shared Preference
    static final String PREFERENCE_SDK_INITIAL_KEY = "initialSdkSettings";
    /**
     * Each base name gets a "_<spotNo>" suffix through getPreferenceKeyBySpotNo, giving separate
     * preference files per spot.
     */
    static final String PREFERENCE_SETTING_SDK_DATA_KEY = "settingSdkData";
    static final String PREFERENCE_DISTRIBUTION_RESULT_KEY = "distResults";
    static final String PREFERENCE_WEIGHT_KEY = "distWeiths";
    static final String PREFERENCE_WEIGHT_STATUS_KEY = "distStatus";
    static final String PREFERENCE_PRIORITY_KEY = "distPriority";
    
    /**
     * The public keys below are used as given, without the spot suffix helper.
     */
    public static final String PREFERENCE_REPORTING_KEY = "reporting";
    public static final String SDK_SETTINGS = "sdkSettings";
    
    // Delimiters
    public static String DELIMITER = ":delimiter:";
    
    
    /**
     * Key name and spot No. are used to generate SharedPreference key name.
     * @param key key name
     * @param spotNo If there are inputted, add Spotnumber to the key as suffix.
     * @return key name of sharedPreference including spot number.
     */
    static String getPreferenceKeyBySpotNo(final String key, final Integer spotNo){
        // A null spotNo returns the bare key. For example, key "distPriority" with spot 5 gives
        // "distPriority_5", and with no spot gives "distPriority".
        StringBuilder keySb;
        if(spotNo == null){
            keySb = new StringBuilder(key);
        } else {
            keySb = new StringBuilder(key);
            keySb.append("_").append(spotNo);
        }
        return keySb.toString();
    }
    
    /**
     * Return sdk initial data's preferenceKEy.
     *
     * @param spotNo Number of spots
     * @return Initial sdk setting.
     */
    public static String getPreferenceSdkInitialKey(final Integer spotNo){
        // InitialSdkSetting writes under this name, so readers must pass the same spotNo to find
        // the data.
        return AdstirUtil.getPreferenceKeyBySpotNo(AdstirUtil.PREFERENCE_SDK_INITIAL_KEY, spotNo);
    }
    
    /**
     * Return sdk data preferenceKEy.
     *
     * @param spotNo Number of spots
     * @return Setting sdk data.
     */
    public static String getPreferenceSettingSdkDataKey(final Integer spotNo){
        return AdstirUtil.getPreferenceKeyBySpotNo(AdstirUtil.PREFERENCE_SETTING_SDK_DATA_KEY, spotNo);
    }
    
    /**
     * return distcribution result name's preferenceKEy.
     *
     * @param spotNo Number of spots
     * @return Advertising distribution results.
     */
    public static String getPreferenceDistributionResultKey(final Integer spotNo){
        return AdstirUtil.getPreferenceKeyBySpotNo(AdstirUtil.PREFERENCE_DISTRIBUTION_RESULT_KEY, spotNo);
    }
    
    /**
     * Return weight data's preferenceKey.
     *
     * @param spotNo Number of spots
     * @return Ad distribution weighting.
     */
    public static String getPreferenceWeightKey(final Integer spotNo){
        return AdstirUtil.getPreferenceKeyBySpotNo(AdstirUtil.PREFERENCE_WEIGHT_KEY, spotNo);
    }
    
    /**
     * Return weight status's preferenceKey.
     *
     * @param spotNo Number of spots
     * @return Status of ad distribution.
     */
    public static String getPreferenceWeightStatusKey(final Integer spotNo){
        return AdstirUtil.getPreferenceKeyBySpotNo(AdstirUtil.PREFERENCE_WEIGHT_STATUS_KEY, spotNo);
    }
    
    /**
     * Return priority preferenceKey.
     *
     * @param spotNo Number of spots
     * @return Priority-network information used for distribution.
     */
    public static String getPreferencePriorityKey(final Integer spotNo){
        return AdstirUtil.getPreferenceKeyBySpotNo(AdstirUtil.PREFERENCE_PRIORITY_KEY, spotNo);
    }
    
    /**
     * Check the network status.
     * @param context
     * @return network state
     */
    public static boolean networkStateCheck(Activity context){
        // Requires a non-null Activity. This needs the ACCESS_NETWORK_STATE permission declared
        // for the app.
        ConnectivityManager cmanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo active = cmanager.getActiveNetworkInfo();
        // No active network counts as disconnected, and execute() then skips the request.
        return  active == null  ? false : active.isConnected();
    }

}
