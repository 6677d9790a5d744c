/*
 * Fetches the per-app ad network settings from the ad server and caches them in SharedPreferences
 * as soon as the object is built. The constructor stores the app ID, optional spot number and
 * context, then calls execute, which checks connectivity, sends one GET request and parses its
 * JSON body. Each element of the returned data array becomes one preference entry keyed by sdk_id,
 * whose value is that network's fields joined with the shared delimiter. Nothing is written when
 * there is no connection, the status is not 200, the array is empty or parsing fails before the
 * first entry.
 */
package com.bribefen.adstir.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has functions which get SDK initial data and save to SharedPreferences.
 */
public class InitialSdkSetting extends Base {
    private final String TAG="InitialSdkSetting";

    // HTTP status code of a successful response
    private final int HTTP_OK = 200;
    
    /**
     * Sent as the app_id query parameter of the settings request.
     */
    private final String app_id;
    /**
     * May be null; then the request has no ad_spot_no parameter and the preferences file is named
     * without a spot suffix, e.g. initialSdkSettings instead of initialSdkSettings_3.
     */
    private final Integer spotNo;
    
    /* (Non javadoc)
     * If the list of SDKs exists from API response, save it with Json-parse into SharedPreference.
     * @param app_id Media designation ID
     * @param spotNo The spot No that is designated from media caller when displaying AD
     */
    public InitialSdkSetting(Context context, String app_id, Integer spotNo) {
        this.app_id = app_id;
        this.spotNo = spotNo;
        this.context = context;
        // The whole request and parse run on the caller's thread before the constructor returns.
        execute();
    }

    public void execute() {
        
        // Check network
        boolean isNetworkConnect = AdstirUtil.networkStateCheck((Activity)context);
        // The context must be an Activity for the cast above; otherwise the cast throws outside
        // the try block and escapes from the constructor.
        if(!isNetworkConnect){
            Log.d(TAG, "Netowok is Not connect");
            return;
        }
        
        // Example: with app_id "abc" and spotNo 3 the URL is the API domain followed by
        // initial/?app_id=abc&ver=<SDK version>&ad_spot_no=3.
        StringBuilder reqUrlSb = new StringBuilder(String.format("%sinitial/?app_id=%s&ver=%s",
                AdstirUtil.ADSTIR_API_DOMAIN,  this.app_id, AdstirUtil.ADSTIR_SDK_VERSION));
    
        // If spot number is inputted, add it as query parameter
        if(spotNo != null){
            reqUrlSb.append("&ad_spot_no=");
            reqUrlSb.append(spotNo);
        }

        String reqUrl = reqUrlSb.toString();
        Log.i(TAG + "httprequest", reqUrl);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(reqUrl);
        
        HttpParams params = httpClient.getParams();
        // The same 2000 ms limit applies to opening the connection and to each wait for response
        // data.
        int timeoutMillisec = 2000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillisec);
        HttpConnectionParams.setSoTimeout(params, timeoutMillisec);
        
        String delimiter = AdstirUtil.DELIMITER;
        try {
            HttpResponse response = httpClient.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            
            if (statusCode == HTTP_OK) {
                Log.i("InitialSDKSetting", "requestOK");
                // One preferences file per spot number, so settings for different spots do not
                // overwrite each other.
                SharedPreferences cmpPref = context.getSharedPreferences(
                        AdstirUtil.getPreferenceSdkInitialKey(this.spotNo),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = cmpPref.edit();
                
                // Response Json-acquisition
                HttpEntity entity = response.getEntity();
                InputStreamReader streamReader = new InputStreamReader(entity.getContent());
                BufferedReader textReader = new BufferedReader(streamReader);
                // Only the first line of the body is read, so the JSON must arrive on a single
                // line.
                String lineRef = textReader.readLine();
                    
                JSONObject json = null;
                // If the body is empty, readLine returns null and the string becomes "null", which
                // makes this constructor throw JSONException.
                json = new JSONObject("" + lineRef);
    
                JSONArray jArray;
                jArray = json.getJSONArray("data");
                int length = jArray.length();
                // An empty array keeps the previously cached settings. A non-empty one clears them
                // so that networks no longer listed are dropped, and the clear takes effect with
                // the first commit below.
                if(length != 0){ // there are ad networks,
                    // release existing settings, before write,
                    editor.clear();
                    
                    JSONObject jSdk;
                    for (int i = 0; i < length; ++i) {
                        jSdk = jArray.getJSONObject(i);
                        String pkey = jSdk.getString("sdk_id");
                        String value = "";
                        // A non-numeric sdk_id throws NumberFormatException, which the generic
                        // catch handles; entries committed earlier in the loop remain. An unknown
                        // numeric ID falls to default and is stored with an empty value.
                        switch (Integer.valueOf(pkey)) {
                        case AdstirUtil.NETWORK_ADMOB:
                            value = jSdk.getString("adUnitID");
                            break;
                        case AdstirUtil.NETWORK_ADSTA:
                            // Example: ADSTA_MEDIA_ID "m1" and ADSTA_SLOT_ID "s2" are stored as
                            // "m1:delimiter:s2", so readers must split on the delimiter.
                            value = String.format("%s%s%s", jSdk.getString("ADSTA_MEDIA_ID"),
                                    delimiter, jSdk.getString("ADSTA_SLOT_ID"));
                            break;
                        case AdstirUtil.NETWORK_ADMAKER:
                            String SiteId = jSdk.getString("SiteID");
                            String ZoneId = jSdk.getString("ZoneID");
                            String AdUrl = jSdk.getString("AdUrl");
                            // Three fields are joined in the order SiteID, ZoneID, AdUrl, so the
                            // stored value contains two delimiters.
                            value = String.format("%s%s%s%s%s",SiteId, delimiter, ZoneId, delimiter, AdUrl);
                            break;
                        
                        case AdstirUtil.NETWORK_ADLANTIS:
                            value = jSdk.getString("publisherID");
                            break;
                        
                        case AdstirUtil.NETWORK_NEND:
                            value = String.format("%s%s%s",jSdk.getString("spotID"),
                                                           delimiter, jSdk.getString("apiKey"));
                            break;
                            
                        case AdstirUtil.NETWORK_I_MOBILE:
                            value = String.format("%s%s%s",jSdk.getString("mediaId"),
                                                           delimiter, jSdk.getString("spotId"));
                            break;
                            
                        case AdstirUtil.NETWORK_AMOAD:
                            value = jSdk.getString("SID");
                            break;
                        case AdstirUtil.NETWORK_MEDIBA_AD:
                            value = jSdk.getString("auid");
                            break;
                        default:
                            break;
                        }
                        
                        //sdk_id equal null
                        if(pkey == null){
                            Log.e(TAG, "sdk_id is blank.");
                            
                        } else {
                            editor.putString(pkey, value);
                            // Committing after each entry saves it before the next element is
                            // parsed, so a later failure does not lose earlier networks.
                            editor.commit();
                        }
                        
                    }
                }
            }
        } catch (JSONException e) { // Cheking JSON
            // Reached when the body is not valid JSON, or when data or a required field for a
            // known network is missing.
            Log.e(TAG, "JSONException. ", e);
            
        } catch (Exception e) {  // For the sake of web server error
            // Covers I/O errors, timeouts and number-format failures from the request and the
            // parsing steps.
            Log.e(TAG, "Failed HttpRequest. ", e);
        } finally {
            // Closes the response stream and its connection, whether it was read or not.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
