/*
 * Chooses, builds and runs the ad-network adapter for an AdstirView by reflection, so each
 * network's SDK and adapter class only need to be present at run time. A caller first stores a
 * network number with setActiveSDK. The static handle maps that number to an SDK class and an
 * adapter class, loads both by name, builds the adapter through its (AdstirView, Context)
 * constructor and calls its instance handle. getAdapterExist probes the same ten networks the same
 * way and reports which of them can be built.
 */
package com.bribefen.adstir.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the network adapters; a subclass must offer a public (AdstirView, Context) constructor,
 * because both reflective loaders look up exactly that signature, and must implement
 * handle(Context) to request and show its ad.
 */
abstract public class AdapterBase {

	/**
	 * Held weakly so an adapter does not keep the view alive; get() returns null once the view is
	 * collected, so every caller of get() must handle null.
	 */
	final protected WeakReference<AdstirView> adstirViewReference;
	abstract public void handle(Context context);
	private static String TAG = "AdapterBase";
	/**
	 * Network number as a decimal string, shared across the process; the static handle reads it,
	 * so setActiveSDK must run first, and a later call changes the choice for every view.
	 */
	private static String ACTIVE_SDK;
	/**
	 * Passed as the Context argument to each adapter built by reflection, instead of the Context
	 * given to handle; the constructor below does not assign it.
	 */
	protected static Context context;

	/**
	 * The context argument exists to match the signature the reflective loaders look up, and is
	 * not stored.
	 */
	public AdapterBase(AdstirView adView, Context context) {
		adstirViewReference = new WeakReference<AdstirView>(adView);
	}

	// Factory
	private static AdapterBase getAdapter(AdstirView adView, String active_sdk ) {

		AdapterBase adapter = null;
		try{
			// Integer.valueOf throws on null or non-numeric text, which the generic catch below
			// logs, leaving adapter null; a number with no matching case also leaves it null. For
			// example, the string form of AdstirUtil.NETWORK_NEND selects the Nend case.
			switch(Integer.valueOf(active_sdk)) {
			case AdstirUtil.NETWORK_ADSTA:
				// Class.forName either returns a class or throws ClassNotFoundException, so the
				// null test passes whenever it is reached; a missing SDK jumps to the catch and no
				// adapter is built. Loading also runs the class's static initializers.
				if (Class.forName("com.bribefen.adsta.AdView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdstaAdapter", adView);
				}
				break;
			case AdstirUtil.NETWORK_ADMOB:
				if (Class.forName("com.google.ads.AdView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdMobAdapter", adView);
				}
				break;
			case AdstirUtil.NETWORK_ADMAKER:
				if (Class.forName("jp.co.nobot.libAdMaker.libAdMaker") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdMakerAdapter", adView);
				}
				break;
			case AdstirUtil.NETWORK_ADLANTIS:
				if (Class.forName("jp.Adlantis.Android.AdlantisView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdLantisAdapter", adView);
				}
				break;
			case AdstirUtil.NETWORK_ADSTIR:
				if (Class.forName("com.bribefen.adserver.AdServerView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AdServerAdapter", adView);
				}
				break;
			case AdstirUtil.NETWORK_NEND:
				if (Class.forName("net.nend.android.NendAdView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.NendAdapter", adView);
				}
				break;
			case AdstirUtil.NETWORK_AMOAD:
				if (Class.forName("jp.co.cyberagent.AMoAdView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.AMoAdAdapter", adView);
				}
				break;
			case AdstirUtil.NETWORK_I_MOBILE:
				if (Class.forName("jp.co.imobile.android.AdView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.I_MobileAdapter", adView);
				}
				break;
			case AdstirUtil.NETWORK_MEDIBA_AD:
				// This network needs both the SDK view and the bridge listener class, because its
				// adapter connects the SDK to adstir through that bridge.
				if (Class.forName("mediba.ad.sdk.android.openx.MasAdView") != null && Class.forName("com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.MedibaAdAdapter", adView);
				}
				break;
			case AdstirUtil.NETWORK_RTB:
				if (Class.forName("com.bribefen.adstir.rtb.RTBView") != null) {
					adapter = getNetworkAdapter("com.bribefen.adstir.adapters.RTBAdapter", adView);
				}
				break;
			}
		}catch(ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException", e);
		}catch (Exception e) {
			Log.e(TAG, "getAdapterException", e);
		}

		return adapter;

	}

	/**
	 * Loads the adapter class by name and calls its (AdstirView, Context) constructor with the
	 * view and the static context; the reflective failures it catches are logged and leave the
	 * result null.
	 */
	private static AdapterBase getNetworkAdapter(String className, AdstirView adView) {
		AdapterBase adapter = null;

		try {
			Class<? extends AdapterBase> adapterClass = (Class<? extends AdapterBase>) Class.forName(className);
			Constructor<? extends AdapterBase> constructor = null;

			Class<?>[] classes = { AdstirView.class, Context.class };
			try {
				constructor = adapterClass.getConstructor(classes);
			} catch (SecurityException e) {
				Log.e(TAG, "SecurityException", e);
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "NoSuchMethodException", e);
			} catch (Exception e) {
				Log.e(TAG, "getNetworkAdapterException", e);
			}

			try {
				adapter = constructor.newInstance(adView, context);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "IllegalArgumentException", e);
			} catch (InstantiationException e) {
				Log.e(TAG, "InstantiationException", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "IllegalAccessException", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "InvocationTargetException", e);
			}
		}catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException", e);
		}
		return adapter;
	}


	/**
	 * Entry point for showing an ad: builds the adapter for the stored network and lets it run.
	 * When the number is unset or unknown, or its classes are missing, the only outcome is log
	 * output.
	 */
	public static void handle(AdstirView adView, Context context) throws Throwable {

		AdapterBase adapter = getAdapter(adView, ACTIVE_SDK);
		if (adapter != null) {
			adapter.handle(context);
		} else {
			Log.e(TAG, "active ads is nothing.");
		}
	}

	public static void setActiveSDK(String active_sdk) {
		ACTIVE_SDK = active_sdk;
	}

	/**
	 * Opens the private preferences file named after the view's spot number, whose entries are
	 * keyed by network number, as the Mediba adapter reads them; the view must still be reachable,
	 * since its spot number names the file.
	 */
	protected SharedPreferences getSdkInitialPreference(Context context) {
		AdstirView adstirView = adstirViewReference.get();
		return context.getSharedPreferences(AdstirUtil.getPreferenceSdkInitialKey(adstirView.getSpotNo()), Context.MODE_PRIVATE);
	}

	// Adapter存在チェック用
	public static Map<Integer, Integer> getAdapterExist(AdstirView adstirView) {

		// Maps each of the ten network numbers to 1 when its SDK class loads and its adapter can
		// be constructed, otherwise to 0, so every network gets an entry.
		Map<Integer, Integer> sdkMap = new HashMap<Integer, Integer>();
		/*------------------------------
		Admob
		------------------------------*/
		if (classCheck("com.google.ads.AdView")) {
			// Existence is tested by actually constructing an adapter with this view and
			// discarding it, so any side effects of the constructor happen here too.
			if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AdMobAdapter", adstirView)) {
				sdkMap.put(AdstirUtil.NETWORK_ADMOB, 1);
				Log.i("NETWORK_ADMOB", "ExistSDK");
			} else {
				sdkMap.put(AdstirUtil.NETWORK_ADMOB, 0);
				Log.i("NETWORK_ADMOB", "NotExistSDK");
			}
		} else {
			sdkMap.put(AdstirUtil.NETWORK_ADMOB, 0);
			Log.i("NETWORK_ADMOB", "NotExistSDK");
		}

		/*------------------------------
		Adsta
		------------------------------*/
		if (classCheck("com.bribefen.adsta.AdView")) {
			if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AdstaAdapter", adstirView)) {
				sdkMap.put(AdstirUtil.NETWORK_ADSTA, 1);
				Log.i("NETWORK_ADSTA", "ExistSDK");
			} else {
				sdkMap.put(AdstirUtil.NETWORK_ADSTA, 0);
				Log.i("NETWORK_ADSTA", "NotExistSDK");
			}
		} else {
			sdkMap.put(AdstirUtil.NETWORK_ADSTA, 0);
			Log.i("NETWORK_ADSTA", "NotExistSDK");
		}

		/*------------------------------
		RTB
		------------------------------*/
		if (classCheck("com.bribefen.adstir.rtb.RTBView")) {
			if(getNetworkAdapterExist("com.bribefen.adstir.adapters.RTBAdapter", adstirView)) {
				sdkMap.put(AdstirUtil.NETWORK_RTB, 1);
				Log.i("NETWORK_RTB", "ExistSDK");
			} else {
				sdkMap.put(AdstirUtil.NETWORK_RTB, 0);
				Log.i("NETWORK_RTB", "NotExistSDK");
			}
		} else {
			sdkMap.put(AdstirUtil.NETWORK_RTB, 0);
			Log.i("NETWORK_RTB", "NotExistSDK");
		}


		/*------------------------------
		AdMaker
		------------------------------*/
		if (classCheck("jp.co.nobot.libAdMaker.libAdMaker")) {
			if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AdMakerAdapter", adstirView)) {
				sdkMap.put(AdstirUtil.NETWORK_ADMAKER, 1);
				Log.i("NETWORK_ADMAKER", "ExistSDK");
			} else {
				sdkMap.put(AdstirUtil.NETWORK_ADMAKER, 0);
				Log.i("NETWORK_ADMAKER", "NotExistSDK");
			}
		} else {
			sdkMap.put(AdstirUtil.NETWORK_ADMAKER, 0);
			Log.i("NETWORK_ADMAKER", "NotExistSDK");
		}

		/*------------------------------
		AdLantis
		------------------------------*/
		if (classCheck("jp.Adlantis.Android.AdlantisView")) {
			if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AdLantisAdapter", adstirView)) {
				sdkMap.put(AdstirUtil.NETWORK_ADLANTIS, 1);
				Log.i("NETWORK_ADLANTIS", "ExistSDK");
			} else {
				sdkMap.put(AdstirUtil.NETWORK_ADLANTIS, 0);
				Log.i("NETWORK_ADLANTIS", "NotExistSDK");
			}
		} else {
			sdkMap.put(AdstirUtil.NETWORK_ADLANTIS, 0);
			Log.i("NETWORK_ADLANTIS", "NotExistSDK");
		}

		/*------------------------------
		AdStir
		------------------------------*/
		if (classCheck("com.bribefen.adserver.AdServerView")) {
			if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AdServerAdapter", adstirView)) {
				sdkMap.put(AdstirUtil.NETWORK_ADSTIR, 1);
				Log.i("NETWORK_ADSTIR", "ExistSDK");
			} else {
				sdkMap.put(AdstirUtil.NETWORK_ADSTIR, 0);
				Log.i("NETWORK_ADSTIR", "NotExistSDK");
			}
		} else {
			sdkMap.put(AdstirUtil.NETWORK_ADSTIR, 0);
			Log.i("NETWORK_ADSTIR", "NotExistSDK");
		}

		/*------------------------------
		Nend
		------------------------------*/
		if (classCheck("net.nend.android.NendAdView")) {
			if(getNetworkAdapterExist("com.bribefen.adstir.adapters.NendAdapter", adstirView)) {
				sdkMap.put(AdstirUtil.NETWORK_NEND, 1);
				Log.i("NETWORK_NEND", "ExistSDK");
			} else {
				sdkMap.put(AdstirUtil.NETWORK_NEND, 0);
				Log.i("NETWORK_NEND", "NotExistSDK");
			}
		} else {
			sdkMap.put(AdstirUtil.NETWORK_NEND, 0);
			Log.i("NETWORK_NEND", "NotExistSDK");
		}

		/*------------------------------
		AmoPublisher
		------------------------------*/
		if (classCheck("jp.co.cyberagent.AMoAdView")) {
			if(getNetworkAdapterExist("com.bribefen.adstir.adapters.AMoAdAdapter", adstirView)) {
				sdkMap.put(AdstirUtil.NETWORK_AMOAD, 1);
				Log.i("NETWORK_AMOAD", "ExistSDK");
			} else {
				sdkMap.put(AdstirUtil.NETWORK_AMOAD, 0);
				Log.i("NETWORK_AMOAD", "NotExistSDK");
			}
		} else {
			sdkMap.put(AdstirUtil.NETWORK_AMOAD, 0);
			Log.i("NETWORK_AMOAD", "NotExistSDK");
		}

		/*------------------------------
		IMOBILE
		------------------------------*/
		if (classCheck("jp.co.imobile.android.AdView")) {
			if(getNetworkAdapterExist("com.bribefen.adstir.adapters.I_MobileAdapter", adstirView)) {
				sdkMap.put(AdstirUtil.NETWORK_I_MOBILE, 1);
				Log.i("NETWORK_I_MOBILE", "ExistSDK");
			} else {
				sdkMap.put(AdstirUtil.NETWORK_I_MOBILE, 0);
				Log.i("NETWORK_I_MOBILE", "NotExistSDK");
			}
		} else {
			sdkMap.put(AdstirUtil.NETWORK_I_MOBILE, 0);
			Log.i("NETWORK_I_MOBILE", "NotExistSDK");
		}

		/*------------------------------
		MEDIBA_AD
		------------------------------*/
		if (classCheck("mediba.ad.sdk.android.openx.MasAdView") && classCheck("com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener")) {
			// As in getAdapter, Mediba counts only when the bridge listener class is present as
			// well.
			if(getNetworkAdapterExist("com.bribefen.adstir.adapters.MedibaAdAdapter", adstirView)) {
				sdkMap.put(AdstirUtil.NETWORK_MEDIBA_AD, 1);
				Log.i("NETWORK_MEDIBAAD", "ExistSDK");
			} else {
				sdkMap.put(AdstirUtil.NETWORK_MEDIBA_AD, 0);
				Log.i("NETWORK_MEDIBAAD", "NotExistSDK");
			}
		} else {
			sdkMap.put(AdstirUtil.NETWORK_MEDIBA_AD, 0);
			Log.i("NETWORK_MEDIBAAD", "NotExistSDK");
		}

		return sdkMap;
	}

	// ネットワーク独自アダプタのメソッド実行チェック用メソッド
	private static boolean getNetworkAdapterExist(String className, AdstirView adView) {
		// True only when the constructor lookup succeeds and newInstance completes without one of
		// the caught exceptions; the new instance is dropped. Lookup failures return false at
		// once, so a null constructor is never invoked here.
		boolean bln = false;
		try {
			Class<? extends AdapterBase> adapterClass = (Class<? extends AdapterBase>) Class.forName(className);
			Constructor<? extends AdapterBase> constructor = null;

			Class<?>[] classes = { AdstirView.class, Context.class };
			try {
				constructor = adapterClass.getConstructor(classes);
			} catch (SecurityException e) {
				Log.e(TAG, "SecurityException", e);
				return bln;
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "NoSuchMethodException", e);
				return bln;
			} catch (Exception e) {
				Log.e(TAG, "getNetworkAdapterExistException", e);
				return bln;
			}

			try {
				constructor.newInstance(adView, context);
				bln = true;
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "IllegalArgumentException", e);
			} catch (InstantiationException e) {
				Log.e(TAG, "InstantiationException", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "IllegalAccessException", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "InvocationTargetException", e);
			}
		}catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException", e);
		}

		return bln;
	}

	//クラス有無チェック
	private static boolean classCheck(String className){
		// True exactly when Class.forName finds the class, since it never returns null; absence
		// raises ClassNotFoundException, which is swallowed so the result stays false.
		boolean bln = false;
		Class<?> classDefiniton = null;
		try {
			classDefiniton = Class.forName(className);
			if (classDefiniton != null){
				bln = true;
			}
		} catch (ClassNotFoundException e) {
			// class not present: report false
		}
		return bln;
	}

}
