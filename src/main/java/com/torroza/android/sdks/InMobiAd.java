/*
 * Wraps an InMobi banner as an Ad, reaching the InMobi SDK only through reflection so the app
 * still runs when that jar is absent. The constructor posts CreateAD to the UI thread, which
 * builds MyLayout. MyLayout creates the InMobi view and hands it a dynamic proxy of the SDK's
 * delegate interface, and ListenerProxy answers the SDK's callbacks, including the request-outcome
 * ones that set m_Status. The constructing thread waits on the instance monitor for up to the
 * timeout and then reports whatever status has been reached, and display shows the ad only once
 * m_Status is 1.
 */
package com.torroza.android.sdks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torroza.android.Ad;
import com.torroza.android.AdLayout;
import com.torroza.android.TorrozaActivity;
import com.torroza.android.TorrozaAdManager;
import com.torroza.android.TorrozaContext;
import com.torroza.android.TorrozaLog;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rules.AdTag;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class InMobiAd extends Ad {

    public static final String LOG_LABEL = "InMobiAd";

    private final Activity              m_AppActivity;
    private       AdLayout              m_Layout;
    /**
     * Starts at -2 (no answer yet). The listener sets 1 on adRequestCompleted and -1 on
     * adRequestFailed; MyLayout sets -1 when no view could be created.
     */
    private volatile int                m_Status = -2;
    private       Object                m_AdMobInterstitialAd = null;

    private TorrozaActivity m_TorrozaActivity;
    private int m_AdType;

    private static final int APP_START = 0;
    private static final int SCREEN_CHANGE = 1;
    private static final int PRE_ROLL = 2;
    private static final int POST_ROLL = 3;
    private static final int OTHER = 4;

    /**
     * Blocks the calling thread in the wait below; if called on the UI thread, the posted CreateAD
     * cannot run until that wait has ended.
     */
    public InMobiAd(final TorrozaContext torrozaContext, final AdService2 adService2, Activity appActivity, AdTag tag, final int timeout) {
        super(torrozaContext, adService2);
        m_AppActivity = appActivity;
        m_Tag         = tag;

        // Needs to be executed in the main thread
        torrozaContext.getView().post(new CreateAD());

        synchronized (this) {
            try {
                // wait releases this monitor, so CreateAD can take it on the UI thread in the
                // meantime; Object.wait reads the argument as milliseconds, and a timeout of 0
                // means waiting until notified.
                wait(timeout);
                // If no layout was built in time for an interstitial, the hosting TorrozaActivity
                // is closed.
                if ( m_Layout == null && torrozaContext.interstitialLayout() != null ) {
                    if ( m_TorrozaActivity != null ) m_TorrozaActivity.finish();

                }
            } catch (Exception ex) {
            }
        }
        // Reports the status as it stands after the wait: -2 if neither callback nor a view
        // failure arrived in time, -1 on failure, 1 on success.
        addRequestToReport(m_Status, tag);
    }

    /**
     * Touching ManagerClass here triggers its static initialisation, which resolves the InMobi
     * classes and methods once; a non-null LoadSDKTestClass means every lookup in initManager
     * succeeded.
     */
    public static boolean SDKLoaded() {
        if (ManagerClass.LoadSDKTestClass != null) return true;
        return false;
    }


    private class CreateAD implements Runnable {
        public void run() {
            // Holding the monitor orders the m_Layout assignment with the constructor's read of it
            // after wait returns.
            synchronized (InMobiAd.this) {
                // This needs to be executed in the UI thread
                m_Layout = new MyLayout(m_AppActivity);
            }
        }
    }

    @Override
    public boolean activityFinished(Intent intent) {
        return intent != null && intent.getBooleanExtra("admob_activity", false);
    }

    @Override
    public synchronized boolean display() {
        // Only a status of 1, set by the adRequestCompleted callback, lets the ad be added to the
        // interstitial layout; -2 or -1 return false without touching it.
        return m_Status != 1 ? false : m_TorrozaContext.interstitialLayout().add(m_AppActivity, null, this);
    }

    @Override
    public AdLayout getLayout(Activity acitivity) {
        return m_Layout;
    }


    /**
     * Holds reflective handles to InMobiAdView's static request method, its loadNewAd method and
     * the delegate interface type; they stay null until init runs from ManagerClass's static
     * initialiser.
     */
    private static class ViewClass {

        private static Method    requestAdMethod;
        private static Method    loadAdMethod;
        private static Class<?> AdDelegateClass;


        private static void init() throws SecurityException, NoSuchMethodException, ClassNotFoundException {
            AdDelegateClass      = Class.forName("com.inmobi.androidsdk.InMobiAdDelegate");
            Class<?> AdViewClass = Class.forName("com.inmobi.androidsdk.impl.InMobiAdView");
            requestAdMethod      = AdViewClass.getDeclaredMethod("requestAdUnitWithDelegate", Context.class, AdDelegateClass, Activity.class, int.class);
            loadAdMethod         = AdViewClass.getDeclaredMethod("loadNewAd");

        }

        /**
         * Asks InMobi for a view bound to the given delegate, then starts loading into it. It
         * returns null when the request call itself throws, but keeps the view if only loadNewAd
         * throws; InvocationTargetException is unwrapped so the SDK's own exception is logged.
         */
        private static View create(Activity acitivity, Object inMobiAdDelegate, int slot) {

            View   inMobiView = null;

            try {

                inMobiView = (View)requestAdMethod.invoke(null, acitivity.getApplicationContext(), inMobiAdDelegate,
                                                          acitivity, slot);
                loadAdMethod.invoke(inMobiView);

            } catch (InvocationTargetException e){
                TorrozaLog.e(LOG_LABEL, "InvocationTargetException:", e.getCause());
            } catch (Exception e) {
                TorrozaLog.e(LOG_LABEL, "AdView:", e);
            }

            return inMobiView;

        }

    }

    private static class ManagerClass {

        /**
         * Declared before the other static fields, but since those have no initialisers, the
         * values initManager stores in them survive class initialisation; an explicit initialiser
         * such as null on them would wipe those values after initManager runs.
         */
        private static Class<?> LoadSDKTestClass = initManager();

        private static Class<?> EducationType;
        private static Class<?> EthnicityType;
        private static Class<?> GenderType;
        private static Method genderValueOf;

        private static Class<?> initManager() {

            try {
                EducationType = Class.forName("com.inmobi.androidsdk.EducationType");
                EthnicityType = Class.forName("com.inmobi.androidsdk.EthnicityType");
                GenderType    = Class.forName("com.inmobi.androidsdk.GenderType");

                genderValueOf = GenderType.getDeclaredMethod("valueOf", new Class[]{String.class});

                ViewClass.init();


            } catch (Exception e) {
                TorrozaLog.e(LOG_LABEL, "failed to load InMobi SDK, initManager: ", e);
                GenderType = null;
            }
            return GenderType;
        }

        /**
         * Maps the app's gender code to an InMobi GenderType constant by name: "F" gives G_F, "M"
         * gives G_M, and a null gender or any other code gives G_None.
         */
        public static Object getGenderEnumType() throws InvocationTargetException, IllegalAccessException {
            TorrozaAdManager.Gender g = TorrozaAdManager.getGender();
            if (g == null) {
                return genderValueOf.invoke(null, "G_None");
            }
            String gender = g.code();
            if(gender.equals("F")) {
                return genderValueOf.invoke(null, "G_F");
            }
            else if(gender.equals("M")) {
                return genderValueOf.invoke(null, "G_M");
            }
            else {
                return genderValueOf.invoke(null, "G_None");
            }
        }
    }

    private class MyLayout extends AdLayout {

        private final View m_AdView;

        public MyLayout(Activity activity) {

            // The delegate is a dynamic proxy, so the InMobi interface need not exist at compile
            // time; every call the SDK makes on it is routed to ListenerProxy.
            Object listener = Proxy.newProxyInstance(ViewClass.AdDelegateClass.getClassLoader(),
                                                     new Class[] {ViewClass.AdDelegateClass},
                                                     new ListenerProxy());

            m_AdView = ViewClass.create(activity, listener, 9);
            // No view when the request call failed, so the ad counts as failed.
            if (m_AdView == null) {
                m_Status = -1;
                return;
            }

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            m_AdView.setLayoutParams(rl);
            // The click is recorded first, and the click notification goes out only when
            // addClickToReport returns true.
            m_AdView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (addClickToReport()) {
                        notifyClick();
                    }
                }
            });
        }

        @Override
        public View getView() {
            return m_AdView;
        }
    }

    //Listeners for Layout events
    private class ListenerProxy implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            TorrozaLog.i(LOG_LABEL, "invoke ListenerProxy, method: " + m.getName());
            Object result = null;
            try {
                if (m.getName().equals("adRequestCompleted")) {
                    TorrozaLog.i(LOG_LABEL, "adRequestCompleted:");
                    // m_Status is volatile, so this write is visible to the constructing thread
                    // when it reads the status after its wait.
                    m_Status = 1;
                } else if (m.getName().equals("adRequestFailed")) {
                    TorrozaLog.i(LOG_LABEL, "adRequestFailed:");
                    m_Status = -1;
                } else if (m.getName().equals("age")) {
                    return TorrozaAdManager.getAge();
                }else if (m.getName().equals("areaCode")) {
                    return null;
                }else if (m.getName().equals("currentLocation")) {
                    return null;
                } else if (m.getName().equals("dateOfBirth")) {
                    return TorrozaAdManager.getDob();
                } else if (m.getName().equals("education")) {
                    return null;
                } else if (m.getName().equals("ethnicity")) {
                    return null;
                } else if (m.getName().equals("gender")) {
                    return ManagerClass.getGenderEnumType();
                } else if (m.getName().equals("income")) {
                    return -1;
                } else if (m.getName().equals("interests")) {
                    return null;
                } else if (m.getName().equals("isLocationInquiryAllowed")) {
                    return false;
                } else if (m.getName().equals("isPublisherProvidingLocation")) {
                    return false;
                } else if (m.getName().equals("keywords")) {
                    return null;
                } else if (m.getName().equals("postalCode")) {
                    return TorrozaAdManager.getPostCode();
                } else if (m.getName().equals("searchString")) {
                    return null;
                } else if (m.getName().equals("siteId")) {
                    result = "YOUR_INMOBI_SITE_ID";
                    TorrozaLog.i(LOG_LABEL, "siteId:");
                } else if (m.getName().equals("testMode")) {
                    return false;
                }

            } catch (Exception ex) {
                TorrozaLog.e(getPosition(), "Listener invoke Exception: " , ex);
            }

            return result;
        }
    }

}
