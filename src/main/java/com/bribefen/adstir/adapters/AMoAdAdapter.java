/*
 * Builds an ad view from a class loaded by name at run time, sets it up through reflection and
 * hands it to the owning AdstirView on that view's handler. handle first checks that both the
 * AdstirView and its Activity are still referenced. It then resets the RTB stock-over state,
 * builds the view on the calling thread and posts it. getInstance reads the publisher id from the
 * SDK preferences and creates the view with a Context constructor. It then sets the id, layout and
 * refresh interval, and requests an ad, in that order.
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
import java.lang.reflect.Method;

public class AMoAdAdapter extends AdapterBase
{
    private String ClassName = "jp.co.cyberagent.AMoAdView";
    private String TAG = "AMoADAdapter. ";

    public AMoAdAdapter(AdstirView adView, Context context)
    {
        super(adView, context);
    }

    @Override
    public void handle(Context context)
    {
        // The view is held only weakly and may have been collected; in that case nothing is built
        // or posted.
        AdstirView adstirView = this.adstirViewReference.get();
        if (adstirView == null)
        {
            Log.e(this.TAG, "adstirView is blank.");
        } else
        {
            Activity activity = adstirView.activityReference.get();
            if (activity == null)
            {
                Log.e(this.TAG, "activity is blank.");
            } else
            {
                adstirView.resetRtbStockOver();
                // getInstance runs here on the calling thread; only the runnable that receives its
                // result is posted to the handler.
                adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)getInstance(context)));
            }
        }
    }

    private View getInstance(Context context) {

        // Create AMoAd
        Object obj = null;

        // get publisher id
        SharedPreferences pref = getSdkInitialPreference(context);
        // The key is the network constant as decimal text; a missing entry yields an empty id,
        // which is still passed to setSid.
        String publisherId = pref.getString(Integer.toString(AdstirUtil.NETWORK_AMOAD), "");
        Log.i(TAG + "publisherId", publisherId);

        try {
            // Get the Class of AMoAdView
            Class<?> clazz = Class.forName(ClassName);
            if(clazz != null)
            {
                // InstantiateClass
                Constructor<?> construnctor = clazz.getConstructor(Context.class);
                obj = construnctor.newInstance(context);
                clazz = obj.getClass();

                // Set Sid
                Method method = clazz.getMethod("setSid", String.class);
                method.invoke(obj, publisherId);
                Log.i(TAG + " setSid", publisherId);

                // Setting LayoutParam
                ((View) obj).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Log.i(TAG + " setLayoutParam", "LayoutParam Set");

                // Set Interval 30000 ( 30 Second )
                method = clazz.getMethod("setInterval", int.class);
                method.invoke(obj, 30000);
                Log.i(TAG + " setInterVal", "Interval Set");

                // Request Ad
                method = clazz.getMethod("requestFreshAd");
                method.invoke(obj);
                Log.i(TAG + " requestFreshAd", "Request Ad");

            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

        return (View)obj;

    }
}
