/*
 * Translucent, on-top SurfaceView banner that draws SilentCameraAdData's bitmap center-cropped to
 * SilentCameraConfig's width and height, and opens its click URL in a viewing activity on touch
 * down. While the surface exists, a single-thread scheduler runs refreshTask at a fixed rate.
 * onDraw copies the click URL that onTouchEvent later uses.
 */
package com.brirovia.adlibs.openxadSilentCamera;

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

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("DrawAllocation")
public class OpenXAdView extends SurfaceView implements
        SurfaceHolder.Callback{

	/**
	 * Null until onDraw has seen ad data with a click URL; until then touches are consumed but do
	 * nothing.
	 */
	public String clickUrl = null;
	private int width;
	private int height;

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
	    	  // Scaled to 150x150, so the height below is 150, the same as the catch fallback.
	    	  bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, 150, 150, true);
	    	  height = bannerBitmap.getHeight() > 150 ? bannerBitmap.getHeight() : 150;
	      }catch(NullPointerException e){
	    	  height = 150;
	      }
	      
	      WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
	      // Full display width; onMeasure reports this and height regardless of the parent's
	      // measure specs.
	      width = wm.getDefaultDisplay().getWidth();

	}

	@Override
	public void onDraw(Canvas canvas) {

			Paint paint = new Paint();
			float viewWidth = SilentCameraConfig.width;
			float viewHeight = SilentCameraConfig.height;
			float srcBitmapWidth = 320;
			float srcBitmapHeight = 50;
			// For a 640x100 area the scale is 2 and both diffs are 0, so src is the whole 320x50
			// bitmap, drawn at double size.
			float scale = calcBitmapScale(SilentCameraConfig.width, SilentCameraConfig.height, 320, 50);
			float diffWidth = srcBitmapWidth*scale - viewWidth;
			float diffHeight = srcBitmapHeight*scale - viewHeight;
			float draww = diffWidth/scale/(float)2;
			float drawh = diffHeight/scale/(float)2;
			Rect src = new Rect((int)draww,(int)drawh,(int)(draww+viewWidth/scale),(int)(drawh+viewHeight/scale));
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
	    	// Drawing is skipped while the ad data has no click URL.
	    	if(SilentCameraAdData.getClickUrl()!=null){
	    		clickUrl = SilentCameraAdData.getClickUrl().toString();
				canvas.drawBitmap(SilentCameraAdData.getBannerBitmap(), src, dst, paint);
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
	public boolean onTouchEvent(MotionEvent event) {

		if( event.getAction() == MotionEvent.ACTION_DOWN)
		{
	        if(clickUrl!=null){
	            Uri uri = Uri.parse(clickUrl);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            getContext().startActivity(intent);
	        }
		}

		// Returning true for every action keeps the gesture here and stops touches from reaching
		// views behind.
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
		// One scheduler per surface lifetime: a data interval of 9999 or 0 selects
		// SilentCameraConfig.refreshInterval, and any other value is the period in milliseconds,
		// with the first run immediate.
		if(this.executor==null){
			this.executor = Executors.newSingleThreadScheduledExecutor();
			if(SilentCameraAdData.getRefreshInterval()!=9999){
				if(SilentCameraAdData.getRefreshInterval()==0){
			        this.executor.scheduleAtFixedRate(this.refreshTask, 0, SilentCameraConfig.refreshInterval, TimeUnit.MILLISECONDS);
				}else{
			        this.executor.scheduleAtFixedRate(this.refreshTask, 0, SilentCameraAdData.getRefreshInterval(), TimeUnit.MILLISECONDS);
				}
			}else{
		        this.executor.scheduleAtFixedRate(this.refreshTask, 0, SilentCameraConfig.refreshInterval, TimeUnit.MILLISECONDS);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Shutting down and clearing the field lets the next surfaceCreated create and schedule a
		// new executor.
		this.executor.shutdown();
		this.executor = null;
	}
}
