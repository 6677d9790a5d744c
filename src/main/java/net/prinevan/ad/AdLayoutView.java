/*
 * Shows one self-served ad inside a RelativeLayout and handles its click. When the view's window
 * becomes visible and no ad is shown yet, onWindowVisibilityChanged asks GetCloudAdUtil for an ad.
 * The result comes back through onReceiveMenueAd or onFailedToReceiveAd. A received ad goes
 * through setAdData to the handler, which builds an icon-and-text row (type "1") or an image
 * banner (type "2"), replaces the children and records the ad as currentAd. A click on the view
 * opens currentAd's href, may queue a CVR action and sends a click report on a new thread, while
 * the listener hears of receipt, failure and clicks.
 */
package net.prinevan.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import net.prinevan.ad.content.BannerAd;
import net.prinevan.ad.content.CVRAction;
import net.prinevan.ad.content.IconTextAd;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.GetCloudAdInterface;
import net.prinevan.ad.util.GetCloudAdUtil;

import org.json.JSONException;
import org.json.JSONObject;

class AdLayoutView extends RelativeLayout implements View.OnClickListener,GetCloudAdInterface{
	/**
	 * Screen density from the display metrics, set in initView; it turns dp sizes into pixels and
	 * rescales decoded bitmaps.
	 */
	private float scale = 1.0f;
	private static final byte UPDATE_AD=1;
	private Object adListenerLock = new Object();
	private AdLayoutAdListener adListener;
	/**
	 * Set true only after an ad view is displayed; while it is false, each time the window becomes
	 * visible another ad request is sent.
	 */
	private boolean initAd=false;
	private String language;
	private String sdkKey;
	/**
	 * The ad behind the click target; onClick reads its href, ids and package name. It changes
	 * only after a new ad's view was built without an exception, so a failed banner leaves the
	 * previous ad clickable.
	 */
	private net.prinevan.ad.content.AdLayout currentAd;
	/**
	 * Built with no Looper argument, the handler is tied to the thread that creates this view, so
	 * ad views are built and attached there whichever thread calls setAdData.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==UPDATE_AD){
				net.prinevan.ad.content.AdLayout ad=(net.prinevan.ad.content.AdLayout) msg.obj;
				// Dispatches on the ad type string; any type other than "1" or "2" is dropped and
				// no listener callback fires. A cast to the wrong subclass throws, and the catch
				// reports it as a failure.
				if(ad.getAdType().equals("1")){
					try{
						// Any exception thrown while building the row lands in the catch below and
						// reaches the listener as a failure, and nothing new is displayed.
						View adView = createIconTextAd((IconTextAd)ad);
						if(adView != null){
							displayView(adView);
							initAd=true;
						}
						currentAd = ad;
						synchronized(adListenerLock){
							if(adListener != null){
								adListener.onReceiveAd();
							}
						}
					}catch(Exception e){
						Log.e("AdLayout", e.toString());
						if(adListener != null){
							adListener.onFailedToReceiveAd(e);
						}
					}
				}else if(ad.getAdType().equals("2")){
					try{
						// A banner without image bytes counts as a failure and returns before
						// currentAd or the listener's receive callback are touched.
						if(ad.getImageData()!=null){
							View adView = createBannerAd((BannerAd)ad);
							if (adView != null) {
								displayView(adView);
								initAd = true;
							}
						}else{
							Log.e("AdLayout", "Banner image data is null.");
							if(adListener!=null)
								adListener.onFailedToReceiveAd(new Exception("Banner image data is null."));
							return;
						}
					}catch(Exception e){//banner image data is null or decode error.
						Log.e("AdLayout", e.toString());
						if(adListener!=null)
							adListener.onFailedToReceiveAd(e);
						return;
					}
					// Reached only when the banner was shown, so a click opens the new ad's href.
					currentAd = ad;
					synchronized(adListenerLock){
						if(adListener!=null)
							adListener.onReceiveAd();
					}
				}
			}
		}
	};

	/**
	 * Both constructors end in initView, so density, background, layout params and the SDK key are
	 * set before any ad arrives.
	 */
	AdLayoutView(Context context) {
		super(context);
		initView();
	}

	AdLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/** Init the AdLayout's view */
	private void initView(){
		//get screen's dpi
		scale = this.getContext().getResources().getDisplayMetrics().density;
		//init the RelativeLayout view;
		this.setBackgroundColor(0xbf22202f);
		// Full width, with the height following the ad row or banner that displayView adds.
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(paramsMenueAdView);
		
		//get the phone device locale language.
		language = this.getContext().getResources().getConfiguration().locale.getLanguage();
		// Falls back to "en" when the locale reports no language.
		if(language==null||language.length()==0)
			language="en";
		// sdkKey is later stored in each CVRAction; a null or empty key is only logged and setup
		// continues.
		sdkKey = AdManager.getpublisherId("AD_LAYOUT_SDK_KEY", this.getContext());
		if(sdkKey==null||sdkKey.equals("")){
			Log.e("AdLayout", "Get AD_LAYOUT_APP_ID failed");
		}
	}

	/** Create the layout for ad(icon with text) */
	private View createIconTextAd(IconTextAd iconTextAd){
		// These ids let the RelativeLayout rules refer to siblings: the left block is placed
		// LEFT_OF downloadID. They only need to be unique within this row.
		final int iconID=17;
		final int downloadID=18;
		final int adTextID=19;
		// Row height of 50 dp in pixels, rounded to nearest: with scale 1.5, 50 * 1.5 + 0.5 =
		// 75.5, truncated to 75.
		int py = (int) (50.0f * scale + 0.5f);
		RelativeLayout adView = new RelativeLayout(this.getContext());
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,py);
		adView.setLayoutParams(adViewLayoutParams);
		
		LinearLayout iconAndTextLayout=new LinearLayout(this.getContext());
		RelativeLayout.LayoutParams iconAndTextLayoutParams =new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.FILL_PARENT);
		iconAndTextLayout.setLayoutParams(iconAndTextLayoutParams);

		//icon's params
		android.widget.RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
						android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
		//make a icon ImageView and set image to it.
		ImageView icon=new ImageView(this.getContext());
		icon.setId(iconID);
		icon.setPadding(8, 2, 3, 2);
		icon.setLayoutParams(iconLayoutParams);
		if(iconTextAd.getImageData()!=null){
			Bitmap bitmap=BitmapFactory.decodeByteArray(iconTextAd.getImageData(), 0, iconTextAd.getImageData().length);
			// Dividing by scale lowers the bitmap's declared density, so the drawable shows it
			// larger on dense screens; for example density 320 with scale 2.0 becomes 160. The int
			// cast truncates.
			int density=(int)(bitmap.getDensity()/(this.scale));
			bitmap.setDensity(density);
			icon.setImageBitmap(bitmap);
		}
		iconAndTextLayout.addView(icon);

		//word's params
		android.widget.RelativeLayout.LayoutParams wordLayoutParams =new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.FILL_PARENT);
		//add TextView to adLayout's layout class
		TextView word =new TextView(this.getContext());
		word.setId(adTextID);
		word.setTextColor(ColorStateList.valueOf(0xffffffff));
		word.setEllipsize(TextUtils.TruncateAt.END);
		// Long text is capped at three lines and cut with an ellipsis at the end.
		word.setMaxLines(3);
		word.setTextSize(14f);
		word.setPadding(3, 2, 3, 2);
		word.setGravity(android.view.Gravity.CENTER);
		word.setLayoutParams(wordLayoutParams);
		word.setText(iconTextAd.getText());
		iconAndTextLayout.addView(word);

		ImageView downloadIcon=new ImageView(this.getContext());
		downloadIcon.setId(downloadID);
		// Loaded as a classpath resource next to this class, not from the app's assets; when it
		// cannot be read, getImageFromAssetFile returns null.
		Bitmap downloadpng=getImageFromAssetFile("adlayout_ad_download.png");
		int reDonwDensity=(int)(downloadpng.getDensity()/(this.scale));
		downloadpng.setDensity(reDonwDensity);
		downloadIcon.setImageBitmap(downloadpng);
		RelativeLayout.LayoutParams lpDownloadIcon =new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, 
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpDownloadIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// RelativeLayout.TRUE is -1, so this turns CENTER_VERTICAL on; the icon sits at the right
		// edge, centred vertically.
		lpDownloadIcon.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		downloadIcon.setPadding(8, 2, 5, 0);
		
		android.widget.RelativeLayout.LayoutParams lpIconAndTextLayout=new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpIconAndTextLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Ending the left block at the download icon's left edge keeps long text from running
		// under the icon.
		lpIconAndTextLayout.addRule(RelativeLayout.LEFT_OF, downloadID);
		lpIconAndTextLayout.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		
		adView.addView(iconAndTextLayout,lpIconAndTextLayout);
		adView.addView(downloadIcon,lpDownloadIcon);
		return adView;
	}
	
	/**
	 * A single ImageView in a full-width wrapper; with no image bytes the ImageView stays empty,
	 * though the handler only calls this when bytes exist.
	 */
	private View createBannerAd(BannerAd ad){
		RelativeLayout adView=new RelativeLayout(this.getContext());
		android.widget.RelativeLayout.LayoutParams adViewLayoutParams = 
			new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(adViewLayoutParams);
		
		ImageView banner=new ImageView(this.getContext());
		if(ad.getImageData()!=null){
			Bitmap bitmap=BitmapFactory.decodeByteArray(ad.getImageData(), 0, ad.getImageData().length);
			int density=(int)(bitmap.getDensity()/(this.scale));
			bitmap.setDensity(density);
			banner.setImageBitmap(bitmap);
		}
		adView.addView(banner);
		return adView;
	}
	
	private Bitmap getImageFromAssetFile(String fileName) {
		Bitmap image = null;
		try {
			// A relative name resolves against this class's package; any exception, including an
			// absent resource, leaves image null for the caller.
			InputStream is = this.getClass().getResourceAsStream(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/** Clear the AdLayout view and display the new view */
	private void displayView(View view){
		// Removing the old children first keeps exactly one ad view inside this layout.
		this.removeAllViews();
		this.addView(view);
	}

	/** Post the ad data to the UI thread handler. */
	public void setAdData(net.prinevan.ad.content.AdLayout ad){
		// Hands the ad to the handler instead of touching views here, so this may be called from
		// any thread.
		Message msg=new Message();
		msg.what=UPDATE_AD;
		msg.obj=ad;
		handler.sendMessage(msg);
	}

	/**
	 * Set a instance of AdLayoutAdListener that will be notified of any AdLayout events 
	 * @param listener
	 */
	void setAdListener(AdLayoutAdListener listener){
		// Locked with the same object the handler holds while calling onReceiveAd, so the listener
		// is not swapped in the middle of that callback.
		synchronized(adListenerLock){
			adListener=listener;
		}
	}

	@Override
	public void onClick(View v) {
		// Only clicks on this layout count; onWindowVisibilityChanged registers this view as its
		// own click listener. Nothing happens until an ad with a non-null href has been received.
		if(v==this){
			if(currentAd != null){
				if(currentAd.getHref() != null){
					try{
						// When no activity can handle the URI, the error is logged and the click
						// is still tracked and reported below.
						Uri uri = Uri.parse(currentAd.getHref());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						this.getContext().startActivity(intent);
					}catch(ActivityNotFoundException e){
						Log.e("AdLayout", e.toString());
					}
					
					// The CVR action is recorded only when the CVRReceiver class is present to
					// report the install later.
					boolean loadClass = false;
					try {
						// forName either returns a class or throws, so loadClass ends true exactly
						// when the receiver class loads; any Throwable, such as a linkage error,
						// leaves it false.
						if (Class.forName("net.prinevan.ad.CVRReceiver") != null) {
							loadClass = true;
						} else {
							loadClass = false;
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
					if(loadClass){
						// CVR tracking
						CVRAction action = new CVRAction(sdkKey, currentAd.getAdId(), currentAd.getPlanId(), currentAd.getPackageName(), System.currentTimeMillis());
						AdManager.addCVR(action);
					}
					//应用那边点击广告业务中，广告点击统计；
					JSONObject jsonParam = new JSONObject();
					// The report body carries the session id plus the ad and plan ids; a
					// JSONException is printed and the partial object is still sent.
					try {
						jsonParam.put("sessionId", AdManager.getSessionId());
						jsonParam.put("adId", currentAd.getAdId());
						jsonParam.put("planId", currentAd.getPlanId());
					} catch(JSONException e) {
						e.printStackTrace();
					}
					String url="http://ads.bannerhub.example/bbmf_boss/application_clickAdvertising.action";
					HttpHandler httpHandler =new HttpHandler(url, jsonParam.toString(),null);
					// The request runs on its own thread so the click handler does not wait on the
					// network.
					new Thread(httpHandler).start();
					if(adListener!=null)
						adListener.onClickAd();
				}
			}
		}
		
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Requests again each time the window turns visible until initAd is set, so hiding and
		// showing before an ad arrives repeats the request. The click listener is attached here,
		// so clicks before that point do nothing.
		if(visibility==View.VISIBLE&&initAd==false){
			String httpUrl = "http://ads.bannerhub.example/bbmf_boss/application_getAdvertising.action";
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("responseType", "json");
				jsonParam.put("sessionId", AdManager.getSessionId());
				jsonParam.put("adSize", "banner");
			} catch(JSONException e) {
				e.printStackTrace();
			}

			GetCloudAdUtil getCloudAdUtil=new GetCloudAdUtil(this.getContext());
			// This view is the callback: results come back to onReceiveMenueAd or
			// onFailedToReceiveAd.
			getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl, jsonParam.toString());
			this.setOnClickListener(this);
		}
	}

	@Override
	public void onFailedToReceiveAd(Exception e) {
		// Fetch failures go straight to the listener, if one is set.
		if(adListener!=null)
			adListener.onFailedToReceiveAd(e);
		
	}

	@Override
	public void onReceiveMenueAd(net.prinevan.ad.content.AdLayout menueAd) {
		// A null ad becomes a failure with its own message; otherwise the ad goes through
		// setAdData to the handler.
		if(menueAd!=null){
			setAdData(menueAd);
		}else{
			if(adListener!=null)
				adListener.onFailedToReceiveAd(new Exception("AdBean is null."));
		}
		
	}
}
