/*
 * GNAdView subclass whose measurement keeps exact parent sizes and otherwise uses the inherited ad
 * dimensions converted to pixels by screen density.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class GNAdMediationView extends GNAdView {

	public GNAdMediationView(Context context, GNAdSize size, GNAdTapMode mode) {
		super(context, size, mode);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		Resources r = getResources();    
		DisplayMetrics metrics = r.getDisplayMetrics(); 
		float ratio = metrics.density; 

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		
		// Non-exact specs fall back to the size times density: a 320x50 ad at density 2 measures
		// 640x100.
		if(heightMode != MeasureSpec.EXACTLY){
			height=(int) (dimensions.getHeight()*ratio);
		}

		if(widthMode != MeasureSpec.EXACTLY){
			width=(int) (dimensions.getWidth()*ratio);
		}

		setMeasuredDimension(width, height);
	}

}
