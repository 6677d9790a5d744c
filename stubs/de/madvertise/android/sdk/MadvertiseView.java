// Stand-in for the Madvertise SDK (an ad service): the banner view. Its creation answers "no ad" on the main thread; it never shows an ad by itself. Not the real SDK.
package de.madvertise.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MadvertiseView extends RelativeLayout {
	private MadvertiseViewCallbackListener listener;

	/**
	 * The callbacks of a banner. onLoaded reports a load's outcome: succeed is false for "no ad".
	 */
	public interface MadvertiseViewCallbackListener {
		void onAdClicked();

		void onApplicationPause();

		void onApplicationResume();

		void onError(Exception error);

		void onIllegalHttpStatusCode(int statusCode, String message);

		void onLoaded(boolean succeed, MadvertiseView madView);
	}

	/**
	 * The view loads by itself once created. The listener is read when the answer is delivered,
	 * so one set right after creation still hears it.
	 */
	public MadvertiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onLoaded(false, MadvertiseView.this);
				}
			}
		});
	}

	public void setMadvertiseViewCallbackListener(MadvertiseViewCallbackListener listener) {
		this.listener = listener;
	}
}
