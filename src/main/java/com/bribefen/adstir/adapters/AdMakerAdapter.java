/*
 * Creates an ad object from a library loaded by name at run time and posts it to the owning
 * AdstirView, reporting load results back through a dynamic proxy. handle checks that the
 * AdstirView and its Activity are still referenced. It then calls setUpAdMakerRequest on the
 * calling thread and posts the result through the view's handler. setUpAdMakerRequest reads three
 * delimited values from the SDK preferences and builds the object with a Context constructor. It
 * then fills in the ids and URL, registers ProxyListener and calls start. ProxyListener reacts to
 * the library's callbacks through the adapter's weak reference to the view.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AdMakerAdapter extends AdapterBase
{

    private String TAG = "AdMakerAdapter";
    /**
     * Holds the reflected start method after a setup gets that far; it is reassigned on each
     * setUpAdMakerRequest call.
     */
    private Method start;
    private static final String ClassName = "jp.co.nobot.libAdMaker.libAdMaker";
    private static final String ListenerClassName = "jp.co.nobot.libAdMaker.AdMakerListener";

    public AdMakerAdapter(AdstirView adView, Context context){
        super(adView, context);
    }

    @Override
    public void handle(Context context) {
        final AdstirView adstirView = this.adstirViewReference.get();
        if (adstirView == null) {
            Log.e(TAG, "adstirView is blank.");
        }else{
            final Activity activity = adstirView.activityReference.get();
            if (activity == null) {
                Log.e(TAG, "activity is blank.");
            }else{

                // The result is null if the ids are missing or any reflective step threw; it is posted as is.
                adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)setUpAdMakerRequest(context)));
            }
        }
    }

    /**
     * AdMakerリクエスト作成
     */
    private Object setUpAdMakerRequest(Context context){

        Log.d(TAG, "create AdMakerRequest.");

        SharedPreferences pref = getSdkInitialPreference(context);
        Log.d(TAG, "call Preference Object.");

        // AdMaker SiteID,ZoneID,adUrl
        String adMakerInfo[] = pref.getString(Integer.toString(AdstirUtil.NETWORK_ADMAKER), "").split(AdstirUtil.DELIMITER);
        // A missing preference gives the empty string, which splits into a single element, so that
        // case also ends here with null.
        if (adMakerInfo.length < 3) {
            Log.e(TAG, "adMakerInfo is blank.");
            return null;
        }
        String siteId = adMakerInfo[0];
        String zoneId = adMakerInfo[1];
        String adUrl=adMakerInfo[2];


        Log.d(TAG + "siteId", siteId);
        Log.d(TAG + "zoneId", zoneId);
        Log.d(TAG + "adUrl", adUrl);

        Object obj = null;

        //Make AdMakerRequest
        try {
            // Get the Class of libAdMaker class
            Class<?> clazz = Class.forName(ClassName);
            if (clazz != null) {

                // InstantiateClass
                Constructor<?> construnctor = clazz.getConstructor(Context.class);
                obj = construnctor.newInstance(context);
                clazz = obj.getClass();

                // Set value
                Field siteIDField = clazz.getField("siteId");
                Field zoneIDField = clazz.getField("zoneId");
                siteIDField.set(obj, siteId);
                zoneIDField.set(obj, zoneId);
                Method method = clazz.getMethod("setUrl",String.class);
                method.invoke(obj,adUrl);
                //Create Listener
                Class<?> listenerClass = Class.forName(ListenerClassName);
                method = clazz.getMethod("setAdMakerListener", listenerClass);
                // The proxy implements the listener interface at run time and routes every call to
                // ProxyListener.invoke; it is registered before start is invoked.
                method.invoke(obj, Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[] { listenerClass },
                        new ProxyListener()));

                // Start the ad
                start = clazz.getMethod("start");
                start.invoke(obj);

            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            // Any reflective failure discards a partly built object, so callers get either an
            // instance whose start call returned normally or null.
            obj = null;
        }

        return obj;
    }
    /**
     * Maps SDK callbacks by method name: a received ad clears stock-over, a failure marks network
     * "4" as stocked over; other calls return null. A call after the view was collected does nothing.
     */
    public class ProxyListener implements InvocationHandler
    {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object obj = null;

            // As an inner class it reads the adapter's weak reference on each call and does not
            // itself keep the view alive.
            AdstirView adstirView = adstirViewReference.get();
            if (adstirView == null) {
                return obj;
            }
            // Matching is by method name only, so overloads with any parameters are treated alike.
            if(method.getName().compareTo("onReceiveAdMaker") == 0){
                adstirView.resetRtbStockOver();
            }else if(method.getName().compareTo("onFailedToReceiveAdMaker") == 0){
                Log.w(TAG, "onFailedAdMaker");
                adstirView.stockOver(Integer.toString(AdstirUtil.NETWORK_ADMAKER));
            }
            return obj;
        }
    }

}
