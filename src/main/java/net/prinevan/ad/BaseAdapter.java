/*
 * Picks and builds one ad adapter per SDKBean, and sets the contract every adapter follows.
 * createMenueAdAdapter maps the bean's SDK code to an adapter class, loading most of them by name
 * through reflection, with AdLayoutAdapter as the fallback. A caller sets a BaseAdapterListener
 * and then calls getAdView. The subclass starts its SDK request and a Timer, then reports one
 * outcome to the listener. The timeOut and isDied flags, with the synchronized setDied, decide
 * whether the SDK callback or the timer gets to report.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.Timer;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.content.SDKList;

abstract class BaseAdapter {
	/**
	 * Created by each subclass in getAdView; callbacks cancel it once an outcome is in.
	 */
	Timer timer;
	BaseAdapterListener adListener;
	SDKBean sdkBean;
	/**
	 * Set by stop and destroy; subclass callbacks report only while it is false.
	 */
	boolean timeOut = false;
	/**
	 * Marks that an outcome has been claimed, mostly through setDied.
	 */
	boolean isDied = false;

	BaseAdapter(final SDKBean sdkBean) {
		this.sdkBean = sdkBean;
	}

	/**
	 * CLOUD_AD and unknown codes get AdLayoutAdapter. For the reflective branches the result is
	 * null when initMenueAdBridge fails, so callers must allow for null.
	 */
	static BaseAdapter createMenueAdAdapter(final SDKBean sdkBean) {
		BaseAdapter menueAdBridge;
		try {
			switch (sdkBean.getSdkCode()) {
			case SDKList.CLOUD_AD:
				menueAdBridge = new AdLayoutAdapter(sdkBean);
				break;
			case SDKList.ADMOB_AD:
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.AdmobAdapter",sdkBean);
				break;
			case SDKList.YOUMI_AD:
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.YoumiAdapter",sdkBean);
				break;
			case SDKList.WOOBOO_AD:
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.WooBooAdapter",sdkBean);
				break;
			case SDKList.ADWO_AD:
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.AdwoAdapter", sdkBean);
				break;
			case SDKList.DOMOB_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.DomobAdapter",sdkBean);
				break;
			case SDKList.WIYUN_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.WiyunAdapter", sdkBean);
				break;
			case SDKList.WAPS_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.WapsAdapter",sdkBean);
				break;
			case SDKList.SMARTMAD_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.SmartmadAdapter", sdkBean);
				break;
			case SDKList.MILLENNIAL_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.MillennialAdapter", sdkBean);
				break;
			case SDKList.MOBCLIX_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.MobclixAdapter",sdkBean);
				break;
			case SDKList.MADVERTISE_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.MadvertiseAdapter", sdkBean);
				break;	
			case SDKList.INMOBI_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.InmobiAdapter", sdkBean);	
				break;
			case SDKList.TORROZA_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.TorrozaAdapter", sdkBean);	
				break;
			case SDKList.MOPUB_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.MoPubAdapter", sdkBean);
				break;	
			case SDKList.ADMARVEL_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.AdmarvelAdapter", sdkBean);
				break;	
			case SDKList.AMOAD_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaAmoadAdapter", sdkBean);
				break;
			case SDKList.ADLANTIS_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaAdlantisAdapter", sdkBean);
				break;		
			case SDKList.IMOBILE_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaIMobileAdapter", sdkBean);
				break;	
			case SDKList.SMARTAP_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaSmarTapAdapter", sdkBean);
				break;	
			case SDKList.ADSTIR_AD: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaAdStirAdapter", sdkBean);
				break;	
			default: 
				menueAdBridge = new AdLayoutAdapter(sdkBean);
			}
		} catch (VerifyError ve) {
			ve.printStackTrace();
			menueAdBridge = new AdLayoutAdapter(sdkBean);
		}
		return menueAdBridge;
	}

	/**
	 * Loads className and calls its constructor that takes an SDKBean; getDeclaredConstructor also
	 * finds the package-private constructors the adapters declare. Any Exception, such as a
	 * missing class or constructor or a throwing constructor, leaves the result null.
	 */
	private static BaseAdapter initMenueAdBridge(String className,
			SDKBean sdkBean) {
		BaseAdapter tmpMenueAdBridge = null;
		try {
			
			Class<?> adClass = Class.forName(className);
			Constructor<?> adConstructor = adClass.getDeclaredConstructor(SDKBean.class);
			tmpMenueAdBridge = (BaseAdapter) adConstructor.newInstance(sdkBean);
		} catch (Exception e) {
		}
		return tmpMenueAdBridge;
	}

	void setBaseAdapterListener(final BaseAdapterListener adListener) {
		this.adListener = adListener;
	}

	abstract View getAdView(final Context c);
	
	abstract View getCurrentView();
	
	abstract void timeOut();

	/**
	 * Sets both flags so later callbacks and timer runs do not report, and drops the listener.
	 */
	void destroy() {
		timeOut = true;
		isDied = true;
		if (adListener != null)
			adListener = null;
	}
	
	/**
	 * Sets isDied and tells whether it was unset, in one step, so that of a network callback and
	 * the timer that run at once only the first reports.
	 */
	synchronized boolean setDied() {
		boolean wasAlive = !isDied;
		isDied = true;
		return wasAlive;
	}

	/**
	 * Only timeOut is set, so callbacks go quiet. The timer-driven timeOut methods check setDied
	 * instead and can still report.
	 */
	void stop() {
		this.timeOut = true;
	}

	public SDKBean getSdkBean() {
		return sdkBean;
	}
}
