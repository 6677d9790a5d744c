/*
 * Shows a mediba ad inside an AdstirView by building the SDK's MasAdView through reflection and
 * connecting its callbacks to adstir through a bridge listener class. handle builds the ad view on
 * the calling thread and posts it to the AdstirView's handler for display. Callbacks arrive in
 * ProxyListener, which updates the view's stock-over state on success or failure.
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
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

// mediba AD アダプタ(ブリッジ利用)
public class MedibaAdAdapter extends AdapterBase {

    private String TAG = "MedibaAdAdapter";
    private static final String ClassName = "mediba.ad.sdk.android.openx.MasAdView";
    private static final String BridgeListenerClassName = "com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener";
    private static final String ListenerClass = "mediba.ad.sdk.android.openx.MasAdListener";

    /**
     * The SDK's start method found by reflection; it is looked up again on each request.
     */
    private Method start;

    public MedibaAdAdapter(AdstirView adView, Context context) {
        super(adView, context);
    }

    /**
     * Builds and posts the ad only while both the view and its activity are still reachable;
     * otherwise it only logs.
     */
    @Override
    public void handle(Context context) {
        AdstirView adstirView = adstirViewReference.get();
        if(adstirView != null) {
            Activity activity = adstirView.activityReference.get();
            if(activity != null) {
                adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)setUpMedibaAdRequest(context)));
            } else {
                Log.e(TAG,"activity is blank.");
            }
        } else {
            Log.e(TAG,"adstirView is blank.");
        }
    }

    // リクエストを送信
    private Object setUpMedibaAdRequest(Context context) {

        Log.d(TAG, "create MedibaAdRequest.");

        // 初期パラメータ取得
        SharedPreferences pref = this.getSdkInitialPreference(context);
        Log.d(TAG, "call Preference Object.");
        // The stored entry for this network is a delimited string whose first field is the auid
        // passed to setAuid.
        String[] MedibaAdInfo = pref.getString(Integer.toString(AdstirUtil.NETWORK_MEDIBA_AD), "").split(AdstirUtil.DELIMITER);
        if(MedibaAdInfo == null) Log.e(TAG, "medibaAdInfo is NULL.");
        String AuID = MedibaAdInfo[0];

        Object object = null;

        try {
            Class<?> masAdViewClass = Class.forName("mediba.ad.sdk.android.openx.MasAdView");
            if(masAdViewClass != null) {
                Class<?>[] types = {Context.class};
                Constructor<?> constructor = masAdViewClass.getConstructor(types);

                Object[] argObj = {context};
                object = constructor.newInstance(argObj);
                masAdViewClass = object.getClass();

                Method method = masAdViewClass.getMethod("setAuid", String.class);
                Object[] argObjSet = {AuID};
                method.invoke(object, argObjSet);

                Class<?> bridgeListenerClass = Class.forName("com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener");
                // The bridge is built with its no-argument constructor and given a ProxyListener
                // as its InvocationHandler, so the SDK's callbacks reach this adapter without this
                // class compiling against the SDK's listener interface.
                Object bridgeListenerObj = bridgeListenerClass.newInstance();
                Method method_bridge = bridgeListenerObj.getClass().getMethod("setAdListener", InvocationHandler.class);
                method_bridge.invoke(bridgeListenerObj, new ProxyListener());

                Method method_set = masAdViewClass.getMethod("setAdListener", Class.forName("mediba.ad.sdk.android.openx.MasAdListener"));
                method_set.invoke(object, bridgeListenerObj);

                // start runs only after the auid and the listener are set, so the request carries
                // the id and its outcome goes to the proxy.
                start = masAdViewClass.getMethod("start");
                start.invoke(object);
            }
        }catch(Exception e) {
            Log.e(TAG, "Exception", e);
            object = null;
        }
        return object;
    }

    public class ProxyListener implements InvocationHandler {

        @SuppressWarnings("unused")
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Dispatches on the string form of the proxy argument, not on method, so the bridge
            // must pass an object whose toString is the callback name; other names are ignored,
            // and null is always returned.
            Object result = null;
            AdstirView adstirView = adstirViewReference.get();
            // Does nothing once the view has been collected.
            if(adstirView == null) {
                return result;
            }

            if(proxy.toString().equals("onReceiveAd") || proxy.toString().equals("onReceiveReceiveAd")) {
                // Success clears the RTB stock-over state; failure marks network 26 as stock over.
                adstirView.resetRtbStockOver();
            } else if(proxy.toString().equals("onFailedToReceiveAd") || proxy.toString().equals("onFailedToReceiveRefreshedAd")) {
                Log.w(TAG, "onFailedMedibaAd");
                adstirView.stockOver(Integer.toString(AdstirUtil.NETWORK_MEDIBA_AD));
            }

            return result;
        }

    }
}
