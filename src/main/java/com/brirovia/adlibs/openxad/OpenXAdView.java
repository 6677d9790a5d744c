/*
 * Translucent, on-top SurfaceView banner that draws OpenXAdData's bitmap center-cropped to
 * OpenXConfig's width and height, and opens its click URL on touch down. The surface callbacks own
 * a single-thread scheduler that runs refreshTask at a fixed rate while the surface exists. The
 * click URL is captured in onDraw, so touches act only after a frame has been drawn with ad data,
 * and an optional mediation listener is told of each click.
 */
package com.brirovia.adlibs.openxad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint({ "DrawAllocation", "NewApi" })
public class OpenXAdView extends SurfaceView implements
        SurfaceHolder.Callback{

	// Written by onDraw from OpenXAdData and read by onTouchEvent; it stays null until ad data
	// with a URL has been drawn.
	public String clickUrl = null;
	// Measured size: width is the display width and height comes from the constructor, and
	// onMeasure always reports these regardless of the parent's specs.
	private int width;
	private int height;
	private CustomEventBannerListener listener;
	
	private Bitmap bannerBitmap;
	private ScheduledExecutorService executor = null;

	public Runnable refreshTask = new RefreshRunnable(this); 
	
	public OpenXAdView(Context ctx, AttributeSet attrs) {
	   super(ctx, attrs);
	      SurfaceHolder h = this.getHolder();
	      h.addCallback(this);
	      h.setFormat(PixelFormat.TRANSLUCENT);
	      setZOrderOnTop(true); 
		  setBackgroundColor(Color.argb(0x00, 0xFF, 0xFF, 0xFF));
	      try{
	    	  bannerBitmap = BitmapFactory.decodeResource(getResources(), com.brirovia.adlibs.R.drawable.openxad_initialize);
	    	  // The placeholder is scaled to 150x50, so the max below yields 150, and the catch
	    	  // also sets 150.
	    	  bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, 150, 50, true);
	    	  height = bannerBitmap.getHeight() > 150 ? bannerBitmap.getHeight() : 150;
	      }catch(NullPointerException e){
	    	  height = 150;
	      }
	      
	      WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
	      width = wm.getDefaultDisplay().getWidth();

	}

	@Override
	public void onDraw(Canvas canvas) {

			Paint paint = new Paint();
			float viewWidth = OpenXConfig.width;
			float viewHeight = OpenXConfig.height;
			float srcBitmapWidth = 320;
			float srcBitmapHeight = 50;
			// Same center-crop as the other banner views: a 320x50 area gives scale 1 and src
			// (0,0,320,50), which covers the whole bitmap.
			float scale = calcBitmapScale(OpenXConfig.width, OpenXConfig.height, 320, 50);
			float diffWidth = srcBitmapWidth*scale - viewWidth;
			float diffHeight = srcBitmapHeight*scale - viewHeight;
			float draww = diffWidth/scale/(float)2;
			float drawh = diffHeight/scale/(float)2;
			Rect src = new Rect((int)draww,(int)drawh,(int)(draww+viewWidth/scale),(int)(drawh+viewHeight/scale));
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
	    	// While the ad data has no click URL nothing is drawn, and clickUrl keeps its previous
	    	// value.
	    	if(OpenXAdData.getClickUrl()!=null){
	    		clickUrl = OpenXAdData.getClickUrl().toString();
				canvas.drawBitmap(OpenXAdData.getBannerBitmap(), src, dst, paint);
	    	}
	}
	
	private float calcBitmapScale(int width, int height, int bitmapWidth, int bitmapHeight ){
		float ratio = (float)width / (float)bitmapWidth;
		if( ratio * (float)bitmapHeight < (float)height ){
			ratio = (float)height / (float)bitmapHeight;
		}
		return ratio;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {

		if( event.getAction() == MotionEvent.ACTION_DOWN)
		{
	        if(clickUrl!=null){
	            //CustomEventBannerListenerのメソッドを呼び出して
	            if(listener!=null){
	                // Listener exceptions are swallowed so the browser intent below is still
	                // started.
	                try{
	                    listener.onClick();//クリックしたことを伝える
	                    listener.onPresentScreen(); //広告遷移するかもしれないことを伝える
	                    listener.onLeaveApplication();//アプリから広告遷移することを伝える
	                }catch(Exception e){

	                }
	            }
	            Uri uri = Uri.parse(clickUrl);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            getContext().startActivity(intent);
	        }
		}

		return true;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         
        setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The null check keeps one scheduler per surface lifetime. A data interval of 9999 or 0
		// falls back to OpenXConfig.refreshInterval, and any other value is the period in
		// milliseconds; for example, 30000 runs refreshTask every 30 s, starting at once.
		if(this.executor==null){
			this.executor = Executors.newSingleThreadScheduledExecutor();
			if(OpenXAdData.getRefreshInterval()!=9999){
				if(OpenXAdData.getRefreshInterval()==0){
			        this.executor.scheduleAtFixedRate(this.refreshTask, 0, OpenXConfig.refreshInterval, TimeUnit.MILLISECONDS);
				}else{
			        this.executor.scheduleAtFixedRate(this.refreshTask, 0, OpenXAdData.getRefreshInterval(), TimeUnit.MILLISECONDS);
				}
			}else{
		        this.executor.scheduleAtFixedRate(this.refreshTask, 0, OpenXConfig.refreshInterval, TimeUnit.MILLISECONDS);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Shutdown stops further runs of refreshTask, and nulling lets the next surfaceCreated
		// schedule afresh.
		this.executor.shutdown();
		this.executor = null;
	}

    // Optional: without a listener, clicks still open the URL but no mediation callbacks fire.
    public void setCustomListener(CustomEventBannerListener listener){
        this.listener = listener;
    }
}
