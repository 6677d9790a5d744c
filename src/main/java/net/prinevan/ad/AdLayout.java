/*
 * Shows one banner ad at a time and rotates it. Each load picks an ad network from AdManager,
 * builds that network's view through a BaseAdapter, and swaps it in once the adapter reports
 * success. Adapter callbacks and the refresh thread do not touch views directly; they post
 * messages to the handler, so randomSDK, failover and reveiveAdView run on the thread that
 * constructed the layout, and only while it is live and visible. The handler, the refresh thread
 * and the callbacks share the flags adLoading and failoverSign and the change timestamps. Loading
 * starts only after AdManager reports that init finished or failed, and onDestroy ends the refresh
 * loop and releases both adapters.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.prinevan.ad.content.SDKBean;
import net.prinevan.ad.content.SDKList;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLayout extends RelativeLayout implements BaseAdapterListener {

	/**
	 * Message codes for the handler: pick a random network, try a failed network's failover, or
	 * commit a received ad.
	 */
	private static final int RANDOM_SDK = 0;
	private static final int FAILOVER_SDK = 1;
	private static final int RECEIVE_AD = 2;

	/**
	 * Set in init and cleared in onDestroy; once it is false the handler drops every message and
	 * the refresh loop exits.
	 */
	private boolean isLive = false;

	/**
	 * True while a network is loading; while it is set the refresh thread keeps moving changeT1
	 * forward, so the countdown to the next rotation only runs between loads.
	 */
	private boolean adLoading = false;
	private boolean isPause = false;
	/**
	 * Seconds between rotations; replaced by AdManager's flush time after a successful init, where
	 * 0 disables rotation and values below 15 are raised to 15.
	 */
	private long changeInterval = 20;

	/**
	 * Milliseconds since the epoch: changeT1 marks the start of the current countdown and changeT2
	 * the latest tick.
	 */
	private long changeT1, changeT2;
	private Thread changeThread;

	private AdManager adManager;

	/**
	 * Adapter of the network being loaded or last loaded; lastAdBridge holds the adapter committed
	 * before it, which is destroyed when its view is replaced.
	 */
	private BaseAdapter currentAdBridge;
	private BaseAdapter lastAdBridge;

	/**
	 * Guards adLayoutListener, which adapter callbacks, builders and the host read or write,
	 * possibly from different threads.
	 */
	private Object adListenerLock = new Object();

	private AdLayoutListener adLayoutListener;

	/**
	 * Code of the network whose ad is showing, -1 until the first ad is received; touches are
	 * attributed to it as clicks.
	 */
	private int currentSDK = -1;

	/**
	 * handler
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Messages posted after onDestroy or while hidden are dropped; a dropped RANDOM_SDK is
			// not lost for good, because the refresh thread posts another on each tick until a
			// load starts.
			if(!isLive || getVisibility() != View.VISIBLE) return;

			switch (msg.what) {
			case RANDOM_SDK:
				randomSDK();
				return;
			case FAILOVER_SDK:
				SDKBean failoverSdkBean = (SDKBean) msg.obj;
				failover(failoverSdkBean);
				return;
			case RECEIVE_AD:
				SDKBean reveiveSdkBean = (SDKBean) msg.obj;
				reveiveAdView(reveiveSdkBean);
				return;
			default:
				break;
			}
		}
	};

	/**
	 * Limit on consecutive failovers; failoverSign counts them and is reset to 0 whenever an ad is
	 * received.
	 */
	public static final int MAX_FAILOVER = 4;
	private int failoverSign = 0;
	private View currentView;

	/**
	 * Code of the network being loaded singly, -1 when none; set by directSDK and cleared when an
	 * ad is received.
	 */
	private int currentLoadingSDK = -1;

	/**
	 * Codes of networks loaded in parallel; simultaneousFailedSign counts how many of them have
	 * failed so far.
	 */
	private ArrayList<Integer> simultaneous = new ArrayList<Integer>();

	private boolean simultaneousLoading = false;
	private int simultaneousFailedSign = 0;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public AdLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor used when inflating from XML
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * @category Init
	 */
	private void init() {
		isLive = true;
		// The banner is a fixed 320x50 dp box converted to pixels with rounding; at density 1.5
		// that is 480x75 px.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		int width = (int) (320 * scale + 0.5f);
		int height = (int) (50 * scale + 0.5f);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));

		// Both outcomes of AdManager's init start a first load, but only initFinish starts the
		// refresh thread, so after initFailed the first ad is not rotated.
		AdManager.AdManagerListener adManagerListener = new AdManager.AdManagerListener() {
			@Override
			public void initFinish() {
				adLoading = true;
				handler.sendEmptyMessage(RANDOM_SDK);
				changeT2 = System.currentTimeMillis();
				changeT1 = changeT2;
				// The flush time is read only after a successful init; initChangeThread then
				// disables or clamps it.
				changeInterval = adManager.getFlushTime();
				initChangeThread();
			}

			@Override
			public void initFailed() {
				adLoading = true;
				handler.sendEmptyMessage(RANDOM_SDK);
			}
		};

		adManager = AdManager.getAdManager(getContext(), adManagerListener);
		adManager.getHeadFile();
	}

	/**
	 * @category MessageHandler
	 */
	private void randomSDK() {
		// AdManager picks the network, and the pick goes through the same directSDK path as a
		// failover target.
		SDKBean sdkBean = adManager.randomSDK();
		directSDK(sdkBean);
	}

	@SuppressWarnings("rawtypes")
	private void failover(SDKBean sdkBean) {
		try {
			// After MAX_FAILOVER failovers in a row no further network is tried; the count resets
			// only when an ad is received. Wherever no failover network is loaded, loading ends
			// here (directSDK marks it again when one is), so the ad still rotates at the next flush.
			if (failoverSign >= MAX_FAILOVER) {
				Log.e("AdLayout", "Failover over "+MAX_FAILOVER+".Stop failover.");
				adLoading = false;
			} else {

				ConnectivityManager nw = (ConnectivityManager) getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netinfo = nw.getActiveNetworkInfo();
				if (netinfo != null && netinfo.isAvailable()) {
					// In parallel mode a failure only counts toward simultaneousFailedSign until
					// all but one have failed; with 3 networks the first two failures raise it to
					// 1 and 2 and return, and the third, seeing 2 >= 2, runs the failover.
					if (!simultaneousLoading
							|| simultaneousFailedSign >= simultaneous.size() - 1) {
						
						adLoading = false;
						// The first network in AdManager's list whose code equals the failed
						// bean's failover code is loaded; any later match is ignored.
						for (SDKBean bean : adManager.getSdkList()) {
							if (bean.getSdkCode() == sdkBean.getFailover()) {
								// Incremented before loading, so with MAX_FAILOVER at 4 the first
								// four failures each try a failover and the fifth in a row stops
								// the chain.
								failoverSign++;
								Log.e("AdLayout",
										"failover " + bean.getSdkCode());
								// The failed network's view is removed and its adapter destroyed
								// before the failover view is added, so two ad views are never
								// stacked.
								if (currentView != null
										&& indexOfChild(currentView) != -1) {
									try {
										removeView(currentView);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (currentAdBridge != null)
									currentAdBridge.destroy();
								directSDK(bean);
								break;
							}
						}
						// Parallel state is reset after a failover attempt, whether or not a
						// matching network was found.
						simultaneousFailedSign = 0;
						simultaneousLoading = false;
					} else {
						simultaneousFailedSign++;
					}
				} else {
					// With no active network no failover is tried and loading ends.
					adLoading = false;
				}
			}
		} catch (SecurityException se) {
			Log.i("AdLayout", se.toString());
			adLoading = false;
		}
	}

	@SuppressWarnings("rawtypes")
	private void reveiveAdView(SDKBean sdkBean) {
		// In parallel mode every other network in the list is stopped, and the winner's view, if
		// its adapter returns one, becomes currentView.
		if (simultaneousLoading) {
			for (int sdkCode : simultaneous) {
				if (sdkBean.getSdkCode() != sdkCode) {
					stopSDK(sdkCode);
				} else {
					View tmpView = getSDKView(sdkCode);
					if (tmpView != null) {
						currentView = tmpView;
					}
				}
			}
			// Children are walked from the last one down so that removeViewAt does not shift
			// indexes still to be visited; every child except currentView is removed.
			for (int index = getChildCount() - 1; index >= 0; index--) {
				View tmpView = getChildAt(index);
				if (tmpView != currentView) {
					removeViewAt(index);
				}
			}
			// These resets end the load: the refresh countdown restarts, failovers are counted
			// afresh, and clicks go to the winning network.
			simultaneousLoading = false;
			adLoading = false;
			currentLoadingSDK = -1;
			currentSDK = sdkBean.getSdkCode();
			failoverSign = 0;
			simultaneousFailedSign = 0;
			return;
		}
		// For a single network, currentView is the new ad, so the older ad views beneath it are
		// removed and the adapter committed before is destroyed.
		for (int index = getChildCount() - 1; index >= 0; index--) {
			View tmpView = getChildAt(index);
			if (tmpView != currentView) {
				if (lastAdBridge != null)
					lastAdBridge.destroy();
				removeViewAt(index);
			}
		}
		// The adapter just received becomes lastAdBridge, so it is destroyed when the next
		// received ad replaces its view, or in onDestroy.
		lastAdBridge = currentAdBridge;
		adLoading = false;
		currentLoadingSDK = -1;
		currentSDK = sdkBean.getSdkCode();
		failoverSign = 0;
	}

	private void stopSDK(int sdkCode) {
		currentAdBridge.stop();
	}

	/**
	 * The view comes from currentAdBridge, or is null when no adapter exists.
	 */
	private View getSDKView(int sdkCode) {
		return currentAdBridge != null ? currentAdBridge.getCurrentView()
				: null;
	}

	/**
	 * Builds the chosen network's view and adds it as the top child, above the ad still showing;
	 * reveiveAdView completes the swap later.
	 */
	private void directSDK(SDKBean sdkBean) {
		int sdkType = sdkBean.getSdkCode();
		adLoading = true;
		// Both timestamps are set to now, so the refresh thread measures the next interval from
		// this load.
		changeT2 = System.currentTimeMillis();
		changeT1 = changeT2;
		// Parallel loading is used only when AdManager holds a parallel list and this bean is
		// flagged for it; otherwise a single network is built below.
		if (adManager.isHaveSimultaneousList() && sdkBean.isSimultaneous()) {
			simultaneousRequest();
		} else {
			currentLoadingSDK = sdkType;
			switch (sdkType) {

			// Proprietary platform
			case SDKList.CLOUD_AD:
				// Mediation
			case SDKList.ADMOB_AD: // Admob
				// Advertising platform
			case SDKList.YOUMI_AD: // Youmi
			case SDKList.WOOBOO_AD: // Wooboo
			case SDKList.ADWO_AD: // Adwo
			case SDKList.DOMOB_AD: // Domob
			case SDKList.WIYUN_AD: // Wiyun
			case SDKList.WAPS_AD: // Waps
			case SDKList.SMARTMAD_AD: // Smartmad
			case SDKList.MILLENNIAL_AD: // Millennial
			case SDKList.MOBCLIX_AD: // Mobclix
			case SDKList.MADVERTISE_AD: // Madvertise
			case SDKList.INMOBI_AD: // Inmobi
			case SDKList.TORROZA_AD: // Torroza

				// 海外广告商 公式：1000X
			case SDKList.MOPUB_AD: // Mopub
				// 日本广告商
			case SDKList.ADMARVEL_AD: // Admarvel
			case SDKList.IMOBILE_AD: // imobile
			case SDKList.SMARTAP_AD: // SmarTap
			case SDKList.ADSTIR_AD: // AdStir
				// Most networks go through the generic adapter built from the bean; the two cases
				// below use their own builders, which need an Activity context.
				currentView = create3rdPartyNetwork(sdkBean);
				break;
			case SDKList.AMOAD_AD: // Amoad
				currentView = createJaAmoad(sdkBean);
				break;
			case SDKList.ADLANTIS_AD: // Adlantis
				currentView = createJaAdlantis(sdkBean);
				break;
			// An unknown code is rewritten to CLOUD_AD on the bean itself, so later uses of this
			// bean see CLOUD_AD.
			default:
				Log.i("AdLayout", "Unknow Ad network loading "+currentLoadingSDK);
				currentLoadingSDK = SDKList.CLOUD_AD;
				sdkBean.setSdkCode(SDKList.CLOUD_AD);
				currentView = create3rdPartyNetwork(sdkBean);
			}
			// Add views
			if (currentView != null) {
				// These networks get a fixed 320x50 dp box, centered, instead of full width and
				// wrapped height.
				if (sdkType == SDKList.IMOBILE_AD || sdkType == SDKList.ADLANTIS_AD || sdkType == SDKList.INMOBI_AD) {
					float scale = getResources().getDisplayMetrics().density;
					// At density 2 this gives 640x100 px; the -1 passed to addRule is
					// RelativeLayout.TRUE.
					int h = (int) (50 * scale + 0.5f);
					int w = (int) (320 * scale + 0.5f);
					RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
							w, h);
					adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					addView(currentView, adLayoutParams);
				} else {
					// The other networks fill the width and wrap their height, so the banner takes
					// the height of the network's view.
					LayoutParams adLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					addView(currentView, adLayoutParams);
				}
			}
		}
	}

	private void simultaneousRequest() {
		// Enters parallel mode and empties the code list that failover and reveiveAdView consult.
		simultaneousLoading = true;
		@SuppressWarnings("rawtypes")
		ArrayList<SDKBean> simultaneousList = adManager.getSimultaneousList();
		simultaneous.clear();
		for (SDKBean bean : simultaneousList) {
			bean.getSdkCode();
		}
	}

	/**
	 * Create Advertising Adapter
	 */
	private View create3rdPartyNetwork(SDKBean sdkBean) {

		// The factory may return null; then no view is returned and directSDK adds nothing.
		currentAdBridge = BaseAdapter.createMenueAdAdapter(sdkBean);

		View adView = null;

		if (currentAdBridge != null) {
			adView = currentAdBridge.getAdView(getContext());
			// Registering this layout routes the adapter's success and failure reports to
			// onReceiveAd and onFailedToReceiveAd below.
			currentAdBridge.setBaseAdapterListener(this);
		}
		return adView;
	}

	/**
	 * Create Ja Amoad Adapter
	 */
	private View createJaAmoad(SDKBean sdkBean) {

		currentAdBridge = BaseAdapter.createMenueAdAdapter(sdkBean);

		View adView = null;

		if (currentAdBridge != null) {
			// getContext() must be an Activity here, or the cast throws ClassCastException.
			adView = currentAdBridge.getAdView((Activity) getContext());
			currentAdBridge.setBaseAdapterListener(this);
		}

		// For this network the host listener is told of a received ad as soon as the view is
		// built, without waiting for the adapter's callbacks.
		synchronized (adListenerLock) {
			if (adLayoutListener != null) {
				adLayoutListener.onReceiveAd(SDKList.AMOAD_AD);
			}
		}
		return adView;

	}

	/**
	 * Create Ja Adlantis Adapter
	 */
	private View createJaAdlantis(SDKBean sdkBean) {

		currentAdBridge = BaseAdapter.createMenueAdAdapter(sdkBean);

		View adView = null;

		if (currentAdBridge != null) {
			adView = currentAdBridge.getAdView((Activity) getContext());
			currentAdBridge.setBaseAdapterListener(this);
		}

		synchronized (adListenerLock) {
			if (adLayoutListener != null) {
				// As with the other Activity-based builder, the host hears of a received ad when
				// the view is built.
				adLayoutListener.onReceiveAd(SDKList.ADLANTIS_AD);
			}
		}
		return adView;

	}

	/**
	 * RefreshThread
	 */
	private void initChangeThread() {
		// A flush time of 0 disables rotation, and an already running thread is kept, so repeated
		// calls do not start a second one.
		if (changeInterval == 0) {
			return;
		}
		if (changeThread != null && changeThread.isAlive()) {
			return;
		}
		// For example, a flush time of 10 becomes 15 seconds, compared below as 15000 ms.
		if (changeInterval < 15) {
			changeInterval = 15;
		}
		changeT1 = System.currentTimeMillis();

		changeThread = new Thread() {
			@Override
			public void run() {
				// Polls every 500 ms until onDestroy clears isLive; once the countdown passes the
				// interval while the window has focus and no load is running, RANDOM_SDK is posted
				// on each tick until the handler starts a load.
				while (isLive) {
					changeT2 = System.currentTimeMillis();
					if (changeT2 - changeT1 > (changeInterval * 1000)
							&& !isPause) {
						handler.sendEmptyMessage(RANDOM_SDK);
					}
					// While a load runs the countdown start follows the clock, so the interval is
					// measured from the end of the last load.
					if (adLoading) {
						changeT1 = changeT2;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};

		changeThread.start();
	}

	public void setAdLayoutListener(AdLayoutListener adLayoutListener) {
		synchronized (adListenerLock) {
			this.adLayoutListener = adLayoutListener;
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Rotation pauses without window focus, but the countdown keeps running, so after a long
		// pause a new ad is requested on the first tick after focus returns.
		if (hasWindowFocus) {
			isPause = false;
		} else {
			isPause = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Each touch-down counts as a click on the network showing, except CLOUD_AD; returning
		// false lets the touch reach the ad view itself.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (currentSDK != -1 && currentSDK != SDKList.CLOUD_AD)
				onClickAd(currentSDK);
		}
		return false;
	}

	/**
	 * Drops the host listener, destroys both adapters and clears isLive, which stops the refresh
	 * loop and makes the handler ignore later messages.
	 */
	public void onDestroy() {
		synchronized (adListenerLock) {
			adLayoutListener = null;
		}
		if (currentAdBridge != null) {
			currentAdBridge.destroy();
		}
		// The adapter still shown while another loads is destroyed too.
		if (lastAdBridge != null && lastAdBridge != currentAdBridge) {
			lastAdBridge.destroy();
		}
		isLive = false;
	}

	/**
	 * Callback when user clicks advertisement
	 */
	public void onClickAd(int sdkCode) {
		
		// Unknown codes return after logging, so they are neither reported to the server nor
		// passed to the host.
		switch (sdkCode) {

		// Proprietary platform
		case SDKList.CLOUD_AD:
			Log.i("AdLayout", "AdLayout onClickAd");
			break;
		case SDKList.ADMOB_AD:
			Log.i("AdLayout", "Admob onClickAd");
			break;
		// Advertising platform
		case SDKList.YOUMI_AD:
			Log.i("AdLayout", "Youmi onClickAd");
			break;
		case SDKList.WOOBOO_AD:
			Log.i("AdLayout", "Wooboo onClickAd");
			break;
		case SDKList.ADWO_AD:
			Log.i("AdLayout", "Adwo onClickAd");
			break;
		case SDKList.DOMOB_AD:
			Log.i("AdLayout", "Domob onClickAd");
			break;
		case SDKList.WIYUN_AD:
			Log.i("AdLayout", "Wiyun onClickAd");
			break;
		case SDKList.WAPS_AD:
			Log.i("AdLayout", "Waps onClickAd");
			break;
		case SDKList.SMARTMAD_AD:
			Log.i("AdLayout", "Smartmad onClickAd");
			break;
		case SDKList.MILLENNIAL_AD:
			Log.i("AdLayout", "Millennial onClickAd");
			break;
		case SDKList.MOBCLIX_AD:
			Log.i("AdLayout", "Mobclix onClickAd");
			break;
		case SDKList.MADVERTISE_AD:
			Log.i("AdLayout", "Madvertise onClickAd");
			break;
		case SDKList.INMOBI_AD:
			Log.i("AdLayout", "Inmobi onClickAd");
			break;
		case SDKList.TORROZA_AD:
			Log.i("AdLayout", "Torroza onClickAd");
			break;

		// Oversea ad platform
		case SDKList.MOPUB_AD: // Mopub
			Log.i("AdLayout", "Mopub onClickAd");
			break;

		// Japan ad platform
		case SDKList.ADMARVEL_AD:
			Log.i("AdLayout", "Admarvel onClickAd");
			break;
		case SDKList.AMOAD_AD:
			Log.i("AdLayout", "JaAmoad onClickAd");
			break;
		case SDKList.ADLANTIS_AD:
			Log.i("AdLayout", "JaAdlantis onClickAd");
			break;
		case SDKList.IMOBILE_AD:
			Log.i("AdLayout", "JaIMobile onClickAd");
			break;
		case SDKList.SMARTAP_AD:
			Log.i("AdLayout", "SmarTap(JtadTag) onClickAd");
			break;
		case SDKList.ADSTIR_AD:
			Log.i("AdLayout", "AdStir onClickAd");
			break;

		// Unknown ad platform
		default:
			Log.i("AdLayout", "unknow onClickAd");
			return;
		}
		if (sdkCode != SDKList.CLOUD_AD
				&& sdkCode != -1) {

			// The report goes to the server on a new thread so the request does not block the
			// caller; its JSON body holds the session id and the network code as a string.
			String networkClickUrl = "http://ads.sample-host.example/bbmf_boss/application_clickAdNetwork.action";

			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("sessionId", AdManager.getSessionId());
				jsonParam.put("networkSDK", Integer.toString(sdkCode));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpHandler httpHandler = new HttpHandler(networkClickUrl,
					jsonParam.toString());
			new Thread(httpHandler).start();
		}

		synchronized (adListenerLock) {
			if (adLayoutListener != null) {
				adLayoutListener.onClickAd(sdkCode);
			}
		}
	}

	/**
	 * Callback when loading advertisement failed
	 */
	@Override
	public void onFailedToReceiveAd(SDKBean sdkBean) {

		// Adapters may call this from a timer thread, so the failover is posted to the handler
		// rather than run here; unknown codes return after logging, with no report, no failover
		// and adLoading left unchanged.
		switch (sdkBean.getSdkCode()) {

		// Proprietary platform
		case SDKList.CLOUD_AD:
			Log.i("AdLayout", "AdLayout onFailedToReceive");
			break;
		case SDKList.ADMOB_AD:
			Log.i("AdLayout", "Admob onFailedToReceive");
			break;
		// Advertising platform
		case SDKList.YOUMI_AD:
			Log.i("AdLayout", "Youmi onFailedToReceive");
			break;
		case SDKList.WOOBOO_AD:
			Log.i("AdLayout", "Wooboo onFailedToReceive");
			break;
		case SDKList.ADWO_AD:
			Log.i("AdLayout", "Adwo onFailedToReceive");
			break;
		case SDKList.DOMOB_AD:
			Log.i("AdLayout", "Domob onFailedToReceive");
			break;
		case SDKList.WIYUN_AD:
			Log.i("AdLayout", "Wiyun onFailedToReceive");
			break;
		case SDKList.WAPS_AD:
			Log.i("AdLayout", "Waps onFailedToReceive");
			break;
		case SDKList.SMARTMAD_AD:
			Log.i("AdLayout", "Smartmad onFailedToReceive");
			break;
		case SDKList.MILLENNIAL_AD:
			Log.i("AdLayout", "Millennial onFailedToReceive");
			break;
		case SDKList.MOBCLIX_AD:
			Log.i("AdLayout", "Mobclix onFailedToReceive");
			break;
		case SDKList.MADVERTISE_AD:
			Log.i("AdLayout", "Madvertise onFailedToReceive");
			break;
		case SDKList.INMOBI_AD:
			Log.i("AdLayout", "Inmobi onFailedToReceive");
			break;
		case SDKList.TORROZA_AD:
			Log.i("AdLayout", "Torroza onFailedToReceive");
			break;

		// Oversea ad platform
		case SDKList.MOPUB_AD: // Mopub
			Log.i("AdLayout", "Mopub onFailedToReceive");
			break;

		// Japan ad platform
		case SDKList.ADMARVEL_AD:
			Log.i("AdLayout", "Admarvel onFailedToReceive");
			break;
		case SDKList.AMOAD_AD:
			Log.i("AdLayout", "JaAmoad onFailedToReceive");
			break;
		case SDKList.ADLANTIS_AD:
			Log.i("AdLayout", "JaAdlantis onFailedToReceive");
			break;
		case SDKList.IMOBILE_AD:
			Log.i("AdLayout", "JaIMobile onFailedToReceive");
			break;
		case SDKList.SMARTAP_AD:
			Log.i("AdLayout", "SmarTap(JtadTag) onFailedToReceive");
			break;
		case SDKList.ADSTIR_AD:
			Log.i("AdLayout", "AdStir onFailedToReceive");
			break;

		// Unknown ad platform
		default:
			Log.i("AdLayout", "unknow onFailedToReceive");
			return;
		}

		if (sdkBean.getSdkCode() != SDKList.CLOUD_AD) {

			// Failures of every known network except CLOUD_AD are reported with success set to
			// "0".
			String networkRequestUrl = "http://ads.sample-host.example/bbmf_boss/application_requestAdNetwork.action";

			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("sessionId", AdManager.getSessionId());
				jsonParam.put("networkSDK", Integer.toString(sdkBean.getSdkCode()));
				jsonParam.put("success", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpHandler httpHandler = new HttpHandler(networkRequestUrl,
					jsonParam.toString());
			new Thread(httpHandler).start();
		}

		// A failover code of 0 means there is none, so loading ends and the current ad stays until
		// the next rotation.
		if (sdkBean.getFailover() != 0) {
			Message msg = new Message();
			msg.what = FAILOVER_SDK;
			msg.obj = sdkBean;
			handler.sendMessage(msg);
		} else {
			adLoading = false;
		}
		synchronized (adListenerLock) {
			if (adLayoutListener != null) {
				adLayoutListener.onFailedToReceiveAd(sdkBean.getSdkCode());
			}
		}
	}

	/**
	 * Load advertisement successfully
	 */
	@Override
	public void onReceiveAd(SDKBean sdkBean) {

		// Posts RECEIVE_AD so that reveiveAdView swaps the views on the handler's thread; the host
		// listener is told at once, before that swap has run.
		switch (sdkBean.getSdkCode()) {

		// Proprietary platform
		case SDKList.CLOUD_AD:
			Log.i("AdLayout", "AdLayout onReceiveAd");
			break;
		case SDKList.ADMOB_AD:
			Log.i("AdLayout", "Admob onReceiveAd");
			break;
		// Advertising platform
		case SDKList.YOUMI_AD:
			Log.i("AdLayout", "Youmi onReceiveAd");
			break;
		case SDKList.WOOBOO_AD:
			Log.i("AdLayout", "Wooboo onReceiveAd");
			break;
		case SDKList.ADWO_AD:
			Log.i("AdLayout", "Adwo onReceiveAd");
			break;
		case SDKList.DOMOB_AD:
			Log.i("AdLayout", "Domob onReceiveAd");
			break;
		case SDKList.WIYUN_AD:
			Log.i("AdLayout", "Wiyun onReceiveAd");
			break;
		case SDKList.WAPS_AD:
			Log.i("AdLayout", "Waps onReceiveAd");
			break;
		case SDKList.SMARTMAD_AD:
			Log.i("AdLayout", "Smartmad onReceiveAd");
			break;
		case SDKList.MILLENNIAL_AD:
			Log.i("AdLayout", "Millennial onReceiveAd");
			break;
		case SDKList.MOBCLIX_AD:
			Log.i("AdLayout", "Mobclix onReceiveAd");
			break;
		case SDKList.MADVERTISE_AD:
			Log.i("AdLayout", "Madvertise onReceiveAd");
			break;
		case SDKList.INMOBI_AD:
			Log.i("AdLayout", "Inmobi onReceiveAd");
			break;
		case SDKList.TORROZA_AD:
			Log.i("AdLayout", "Torroza onReceiveAd");
			break;

		// Oversea ad platform
		case SDKList.MOPUB_AD: // Mopub
			Log.i("AdLayout", "Mopub onReceiveAd");
			break;

		// Japan ad platform
		case SDKList.ADMARVEL_AD:
			Log.i("AdLayout", "Admarvel onReceiveAd");
			break;
		case SDKList.AMOAD_AD:
			Log.i("AdLayout", "JaAmoad onReceiveAd");
			break;
		case SDKList.ADLANTIS_AD:
			Log.i("AdLayout", "JaAdlantis onReceiveAd");
			break;
		case SDKList.IMOBILE_AD:
			Log.i("AdLayout", "JaIMobile onReceiveAd");
			break;
		case SDKList.SMARTAP_AD:
			Log.i("AdLayout", "SmarTap(JtadTag) onReceiveAd");
			break;
		case SDKList.ADSTIR_AD:
			Log.i("AdLayout", "AdStir onReceiveAd");
			break;

		// Unknown ad platform
		default:
			Log.i("AdLayout", "unknow onReceiveAd");
			return;
		}

		if (sdkBean.getSdkCode() != SDKList.CLOUD_AD) {

			String networkRequestUrl = "http://ads.sample-host.example/bbmf_boss/application_requestAdNetwork.action";

			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("sessionId", AdManager.getSessionId());
				jsonParam.put("networkSDK", Integer.toString(sdkBean.getSdkCode()));
				// Successes are reported the same way as failures, with success set to "1".
				jsonParam.put("success", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpHandler httpHandler = new HttpHandler(networkRequestUrl,
					jsonParam.toString());
			new Thread(httpHandler).start();
		}

		Message msg = new Message();
		msg.what = RECEIVE_AD;
		msg.obj = sdkBean;

		handler.sendMessage(msg);

		synchronized (adListenerLock) {
			if (adLayoutListener != null) {
				adLayoutListener.onReceiveAd(sdkBean.getSdkCode());
			}
		}
	}

}
