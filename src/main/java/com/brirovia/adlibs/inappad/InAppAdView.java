/*
 * Banner view that paints AdConfig's banner bitmap center-cropped to fill AdScheduler's width and
 * height, and opens AdConfig's click URL in a viewing activity on touch down. A single static
 * AdScheduler.timer runs AdRefreshTask against whichever view started it, and startedTimer records
 * that ownership so only the owner cancels it.
 */
package com.brirovia.adlibs.inappad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;

public class InAppAdView extends View {

	Context context;
	ArrayList<String> urls = new ArrayList<String>();
	Handler handler = new Handler();
	private Paint paint = new Paint();
	/**
	 * True only while this view owns the shared AdScheduler.timer, and it guards the cancellation
	 * in onDetachedFromWindow.
	 */
	private boolean startedTimer;
	
	public InAppAdView(Context context,AttributeSet attrs) {
		super(context);
		this.context = context;
		paint.setStrokeWidth(1f);
		paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));

        // The timer is static: it refreshes one view at a time, and is stopped when that view is
        // detached so that the next view constructed or attached gets it.
        if(AdScheduler.timer==null){
        	AdScheduler.timer = new Timer(false);
        	AdScheduler.timer.schedule(new AdRefreshTask(this), 0, AdScheduler.refreshInterval);
        	startedTimer = true;
        }
        
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the shared timer again if another view's detach stopped it, which makes this view
		// the owner.
		if(AdScheduler.timer==null){
			AdScheduler.timer = new Timer(false);
			AdScheduler.timer.schedule(new AdRefreshTask(this), 0, AdScheduler.refreshInterval);
			startedTimer = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(startedTimer){
			AdScheduler.timer.cancel();
			// Nulling is required because a cancelled java.util.Timer cannot accept new tasks.
			AdScheduler.timer = null;
			startedTimer = false;
		}
		super.onDetachedFromWindow();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Any NullPointerException during drawing is swallowed, so the frame is skipped rather
		// than crashing.
		try{
			if(canvas!=null){
				float viewWidth = AdScheduler.width;
				float viewHeight = AdScheduler.height;
				float srcBitmapWidth = 320;
				float srcBitmapHeight = 50;
				// The source rect center-crops the 320x50 banner: for a 640x200 area the scale is
				// 4, diffWidth is 640 and draww is 80, so src is (80,0,240,50).
				float scale = calcBitmapScale(AdScheduler.width, AdScheduler.height, 320, 50);
				float diffWidth = srcBitmapWidth*scale - viewWidth;
				float diffHeight = srcBitmapHeight*scale - viewHeight;
				float draww = diffWidth/scale/(float)2;
				float drawh = diffHeight/scale/(float)2;
				Rect src = new Rect((int)draww,(int)drawh,(int)(draww+viewWidth/scale),(int)(drawh+viewHeight/scale));
				RectF dst = new RectF(0, 0, viewWidth, viewHeight);
				canvas.drawBitmap(AdConfig.getBannerBitmap(), src, dst, paint);
			}
		}catch(NullPointerException e){
			
		}
        super.onDraw(canvas);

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
	        try{
	        	// A null click URL throws here and is swallowed, so touches do nothing until
	        	// AdConfig has a URL.
	        	Uri uri = Uri.parse(AdConfig.getClickUrl().toString());
	        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    	context.startActivity(intent);
	        }catch(NullPointerException e){
	        	
	        }
		}

		// Every event is consumed, so this view keeps the whole gesture and views beneath it get
		// no touches.
		return true;

	}
	
}
