package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.Timer;

import net.prinevan.ad.content.SDKBean;

/**
 * Base for one ad network's banner. Subclasses report the outcome once through adListener. timeOut
 * marks that the listener must no longer be called. isDied marks that the adapter has already
 * reported or been torn down.
 */
abstract class BaseAdapter {
	Timer timer;
	BaseAdapterListener adListener;
	SDKBean sdkBean;
	boolean timeOut = false;
	boolean isDied = false;

	BaseAdapter(final SDKBean sdkBean) {
		this.sdkBean = sdkBean;
	}

	/**
	 * Maps an SDK code to an adapter. Codes 1 and any unknown code give AdLayoutAdapter. Network
	 * adapters are loaded by class name, so a network whose library is absent simply yields null.
	 */
	static BaseAdapter createMenueAdAdapter(final SDKBean sdkBean) {
		BaseAdapter menueAdBridge;
		try {
			switch (sdkBean.getSdkCode()) {
			case 1:
				menueAdBridge = new AdLayoutAdapter(sdkBean);
				break;
			case 2:
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.AdmobAdapter",sdkBean);
				break;
			case 3:
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.YoumiAdapter",sdkBean);
				break;
			case 4:
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.WooBooAdapter",sdkBean);
				break;
			case 5:
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.AdwoAdapter", sdkBean);
				break;
			case 6: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.DomobAdapter",sdkBean);
				break;
			case 7: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.WiyunAdapter", sdkBean);
				break;
			case 8: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.WapsAdapter",sdkBean);
				break;
			case 9: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.SmartmadAdapter", sdkBean);
				break;
			case 10: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.MillennialAdapter", sdkBean);
				break;
			case 11: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.MobclixAdapter",sdkBean);
				break;
			case 12: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.MadvertiseAdapter", sdkBean);
				break;	
			case 13: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.InmobiAdapter", sdkBean);	
				break;
			case 14: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.TorrozaAdapter", sdkBean);	
				break;
			case 1001: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.MoPubAdapter", sdkBean);
				break;	
			case 1002: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.AdmarvelAdapter", sdkBean);
				break;	
			case 1003: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaAmoadAdapter", sdkBean);
				break;
			case 1004: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaAdlantisAdapter", sdkBean);
				break;		
			case 1005: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaIMobileAdapter", sdkBean);
				break;	
			case 1006: 
				menueAdBridge = initMenueAdBridge("net.prinevan.ad.JaSmarTapAdapter", sdkBean);
				break;	
			case 1007: 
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
	 * Returns null when the class is missing or its SDKBean constructor fails, since every
	 * exception is swallowed. Callers must handle null.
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
	 * Sets both flags so that a late network callback or timer run neither reports again nor
	 * reuses the listener.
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
	 * Only suppresses later reports. Unlike destroy, the listener is kept and isDied is untouched.
	 */
	void stop() {
		this.timeOut = true;
	}

	public SDKBean getSdkBean() {
		return sdkBean;
	}
}
