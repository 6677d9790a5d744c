/*
 * Runs ExampleActivity under Robolectric against an AdServerStandIn, waits for its ad views to
 * answer, then prints what each one shows and what the OpenX banner draws. The server starts
 * before the activity, whose setup attaches the views that fetch, and it stops only after the
 * activity is destroyed.
 */
package net.prinevan.ad.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brirovia.adlibs.openxad.OpenXAdView;
import com.brirovia.adlibs.openxad.OpenXConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServerStandIn;
import support.Looping;

/** Runs ExampleActivity under Robolectric against the ad server stand-in and its shipped data. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		AdServerStandIn server = new AdServerStandIn();
		server.start();
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		final ExampleActivity activity = controller.get();
		// The answers count goes up on each outcome the activity's listeners report, except
		// AdLayout failures, and the views are read only once five have come in.
		Looping.until(() -> activity.answers >= 5);
		Looping.during(500);
		System.out.println("The banner shows:");
		describe(activity.adLayout, "  ");
		System.out.println("The adsta AdView shows:");
		describe(activity.adstaView, "  ");
		System.out.println("The AdServerView shows:");
		describe(activity.adServerView, "  ");
		// The view field is set only when the OpenX custom event handed over a banner; the cast
		// holds because OpenXLoadTask hands over an OpenXAdView.
		if (activity.openX.view != null) {
			// what the OpenX view draws on its surface at each refresh
			Bitmap drawn = Bitmap.createBitmap(OpenXConfig.width, OpenXConfig.height, Bitmap.Config.ARGB_8888);
			((OpenXAdView) activity.openX.view).onDraw(new Canvas(drawn));
			// The & 0xffffff drops alpha, which leaves six hex digits.
			System.out.println("The OpenX banner draws " + drawn.getWidth() + "x" + drawn.getHeight()
					+ String.format(" in #%06x", drawn.getPixel(0, 0) & 0xffffff));
		}
		controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * ViewFlipper is tested before ViewGroup so only its current child prints, at the same depth;
	 * other groups print their class and recurse two spaces deeper, and a null or any other view
	 * prints nothing.
	 */
	private static void describe(View view, String indent) {
		if (view instanceof TextView) {
			System.out.println(indent + "text \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
			System.out.println(indent + "image " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight());
		} else if (view instanceof ViewFlipper) {
			describe(((ViewFlipper) view).getCurrentView(), indent);
		} else if (view instanceof ViewGroup) {
			System.out.println(indent + view.getClass().getSimpleName());
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
