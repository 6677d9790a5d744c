/*
 * Creates a banner ad view from classes loaded by name at run time and posts it to the owning
 * AdstirView, with a dynamic proxy reporting load results back. handle reads the unit id from the
 * SDK preferences into a static field. getInstance then builds the view on the calling thread, and
 * the result, possibly null, is posted through the view's handler. getInstance fetches the BANNER
 * size constant and constructs the view with the Activity, size and unit id. It then calls loadAd
 * with a fresh request and attaches ProxyListener.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AdMobAdapter extends AdapterBase {

    private String TAG = "AdMobAdapter.";
    /**
     * Static, so the value is shared by every AdMobAdapter instance and the last handle call wins;
     * handle sets it just before getInstance reads it.
     */
    private static String adUnitID;//AdMobに登録している広告連携ごとのID
    private static final String ClassName = "com.google.ads.AdView";
    private static final String AdSizeClassName = "com.google.ads.AdSize";
    private static final String AdRequestClassName = "com.google.ads.AdRequest";
    private static final String ListenerClassName = "com.google.ads.AdListener";

    public AdMobAdapter(AdstirView adView, Context context){
        super(adView, context);
    }

    @Override
    public void handle(Context context) {
        final AdstirView adstirView = this.adstirViewReference.get();
        // If the view or its Activity has been collected, handle returns without logging or
        // posting anything.
        if (adstirView != null) {
            final Activity activity = adstirView.activityReference.get();
            if (activity != null) {

                //登録したAdMobIDを取得
                SharedPreferences pref = getSdkInitialPreference(context);
                setAdUnitID(pref.getString(Integer.toString(AdstirUtil.NETWORK_ADMOB), ""));

                // The Activity, not the passed Context, is used because the reflected constructor
                // takes an Activity parameter.
                View view = getInstance(activity);
                adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)view));

            }
        }
    }

    private View getInstance(Activity activity) {

        // Create AdMobView
        Object obj = null;
        try {

            Class<?> clazz = Class.forName(ClassName);
            Class<?> adSizeClazz = Class.forName(AdSizeClassName);
            Class<?> adRequestClazz = Class.forName(AdRequestClassName);
            if (clazz != null) {

                // InstantiateClass
                //AdSize set
                Field fieldAdSizes = adSizeClazz.getField("BANNER");
                // BANNER is read as a static field, so get takes null as the instance.
                Object adSize = fieldAdSizes.get(null);

                Constructor<?> construnctor = clazz.getConstructor(Activity.class,adSizeClazz,String.class);
                //AdmobID set
                obj = construnctor.newInstance(activity,adSize,""+getAdUnitID());
                clazz = obj.getClass();

                // set AdRequest to AdView
                Object adRequest = adRequestClazz.newInstance();
                Method method = clazz.getMethod("loadAd",adRequestClazz);
                method.invoke(obj, adRequest);
                //Create Listener
                Class<?> listenerClass = Class.forName(ListenerClassName);
                method = clazz.getMethod("setAdListener", listenerClass);
                method.invoke(obj, Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[] { listenerClass },
                        new ProxyListener()));

            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            obj = null;
        }

        return (View)obj;

    }

    public static String getAdUnitID()
    {
        return adUnitID;
    }

    public static void setAdUnitID(String id){
        adUnitID = id;
    }

    public class ProxyListener implements InvocationHandler
    {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object obj = null;
            // Every callback name is printed to standard output before the view check, even when
            // the view is gone.
            System.out.println("method:" + method.getName());
            AdstirView adstirView = adstirViewReference.get();
            if (adstirView == null) {
                return obj;
            }
            // Only the receive and failure callbacks touch the view; the screen callbacks and any
            // other name fall through to return null.
            if(method.getName().compareTo("onReceiveAd") == 0){
                adstirView.resetRtbStockOver();
            }else if(method.getName().compareTo("onFailedToReceiveAd") == 0){
                Log.w(TAG, "Admob ads is StockOver.");
                adstirView.stockOver(Integer.toString(AdstirUtil.NETWORK_ADMOB));
            }else if(method.getName().compareTo("onPresentScreen") == 0){
                // no action
            }else if(method.getName().compareTo("onDismissScreen") == 0){
                // no action
            }else if(method.getName().compareTo("onLeaveApplication") == 0){
                // no action
            }

            return obj;
        }
    }

}
