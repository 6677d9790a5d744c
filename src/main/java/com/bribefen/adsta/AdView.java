/*
 * A banner view that, while attached to a window, runs a background loop which asks an ad server
 * for a short JSON-shaped reply, turns it into an image or text banner bitmap, and posts it to the
 * UI thread to swap into a two-child ViewFlipper. Settings come from the app's manifest meta-data
 * at construction and can be overridden by setParam. Attaching starts the loop and detaching stops
 * it. The loop thread and the UI thread share link_url, the recycle array and the listener. A tap
 * opens the current ad's link in a browser when it is http or https.
 */
package com.bribefen.adsta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdView extends RelativeLayout {
	// テスト設定 ---
	private boolean debug = false;
	private boolean testMode = false;
	/**
	 * Shared background for text and image-plus-text banners; getBackGround fetches it once into
	 * bmp.
	 */
	private static final String TEXT_BANNER_URL = "http://adserver.example/htdocs/image/txt_bg.gif";
	/**
	 * Milliseconds, applied to both the connect and the read step of every request, so a stalled
	 * server holds the loop thread only for a bounded time.
	 */
	private static final int CONN_TIMEOUT = 7000;
	private static final int READ_TIMEOUT = 10000;

	private static final String LOG_TAG = "adsta";

	/**
	 * The six placeholders are filled in order with mediaId, json_ua, mccmnc, ipAddress, slotId
	 * and uid on every pass of the loop.
	 */
	private static final String JSON_URL = "http://adserver.example/s/l/?id=%s&ua=%s&url=%s&ip=%s&enc=utf8&slot=%s&uid=%s";
	/**
	 * The model is URL-encoded and followed by the SDK level, e.g. model "AB 12" on SDK 33 gives
	 * "Android_app_AB+12_33".
	 */
	private static final String JSON_UA = "Android_app_%s_%d";

	/**
	 * LRU image cache: access order is on, so get moves an entry to the end, and removeEldestEntry
	 * drops the least recently used one as soon as a 21st entry is inserted.
	 */
	private static class ImageCacheHash extends LinkedHashMap<String, Bitmap> {
		private static final int MAX_ENTRIES = 20;
		private static final long serialVersionUID = 5496763123086476981L;

		ImageCacheHash() {
			super(MAX_ENTRIES, 0.75f, true);
		}

		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	/**
	 * ImageView alpha in 0..255; manifest values below 0x80 are reset to fully opaque in _init.
	 */
	private int alpha = 255;

	private Handler mHandler;

	private Bitmap bmp;

	private ViewFlipper adFlipper;
	private AdListener adListener = null;

	/**
	 * The loop waits this many one-second sleeps after each fetch, so a new ad comes every 15 s
	 * plus the fetch time.
	 */
	private int adInterval = 15; // seconds between ad fetches

	private String mediaId = "test";
	private String slotId = "1";
	private String uid = "test";
	private String mccmnc = "test";
	/**
	 * Written by the loop thread when a new banner is posted, read by onTouchEvent on the UI
	 * thread.
	 */
	private String link_url = "";
	private String ipAddress = "";
	private Paint text;
	/**
	 * Static, so all AdView instances share one cache; synchronizedMap guards it because loop
	 * threads of several views may use it at once.
	 */
	private static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new ImageCacheHash());
	private ConnectivityManager cm;
	/**
	 * Holds the bitmap currently shown by each flipper child, indexed like the children, so the
	 * one being replaced can be recycled.
	 */
	private Bitmap[] recycle = new Bitmap[2];
	/**
	 * Volatile so the loop thread sees the value that startTimers or stopTimers wrote on the UI
	 * thread.
	 */
	private volatile Thread thread;

	private String json_ua = "Android_app";

	private Activity activity;

	public AdView(Context context) {
		super(context);
		_init(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init(context);
	}

	/**
	 * Overrides the meta-data values; the loop formats its URL on each pass, so new ids apply from
	 * the next request.
	 */
	public void setParam(String mediaId, String slotid, boolean debugFlag) {
		this.mediaId = mediaId;
		this.slotId = slotid;
		this.debug = debugFlag;
	}

	/**
	 * Each meta-data key is read in its own try, so a missing or wrongly typed key keeps its
	 * default; a failure outside them, such as the package lookup, skips every later step of this
	 * block, mccmnc included.
	 */
	private void _init(Context context) {
		try {
			cm = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			try {
				mediaId = info.metaData.getString("ADSTA_MEDIA_ID");
			} catch (Exception ignore) {
			}
			if (mediaId == null) {
				mediaId = "test";
			}

			try {
				// A missing key yields slot 1.
				slotId = "" + info.metaData.getInt("ADSTA_SLOT_ID", 1);
			} catch (Exception ignore) {
			}

			try {
				alpha = info.metaData.getInt("ADSTA_IMAGE_ALPHA", 255);
			} catch (Exception ignore) {
			}
			if (alpha < 0x80) {
				alpha = 255;
			}

			try {
				debug = info.metaData.getInt("ADSTA_DEBUG_OUTPUT", 0) != 0;
			} catch (Exception ignore) {
			}

			try {
				testMode = info.metaData.getInt("ADSTA_TEST_MODE", 0) != 0;
			} catch (Exception ignore) {
			}

			Configuration cfg = getContext().getResources().getConfiguration();
			// Zero-padded to 3 and 2 digits, e.g. mcc 440 and mnc 10 give "44010".
			mccmnc = String.format("%03d%02d", cfg.mcc, cfg.mnc);
		} catch (Exception ignore) {
		}

		try {
			uid = Installation.id(context);
			// If a step here throws, the later ones keep their defaults.
			json_ua = String.format(JSON_UA, URLEncoder.encode(Build.MODEL, "UTF-8"), Build.VERSION.SDK_INT);
			// Encoded for the query: an IPv6 address holds ':' and a '%' before its scope.
			ipAddress = URLEncoder.encode(getIPAddress(), "UTF-8");
		} catch (Exception ignore) {
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Scales 48 px per 320 px of the shorter screen side, e.g. a 720x1280 display gives
		// 48*720/320 = 108 px.
		int height = (int) (48L * Math.min(disp.getWidth(), disp.getHeight()) / 320L);

		mHandler = new Handler();

		// 表示領域作成
		adFlipper = new ViewFlipper(context);
		// The flipper is child 0 and fills the width; the loop alternates its two ImageViews.
		this.addView(adFlipper, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adFlipper.setInAnimation(context, android.R.anim.fade_in);
		adFlipper.setOutAnimation(context, android.R.anim.fade_out);

		// ImageViewを作成
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
		ImageView iv;
		iv = new ImageView(context);
		iv.setImageBitmap(b);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setAlpha(alpha);
		iv.setMinimumHeight(height);
		adFlipper.addView(iv, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Slot 0 pairs with flipper child 0, so the 1x1 placeholder is recycled when the first ad
		// replaces it.
		recycle[0] = b;

		b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
		iv = new ImageView(context);
		iv.setImageBitmap(b);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setAlpha(alpha);
		iv.setMinimumHeight(height);
		adFlipper.addView(iv, 1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		recycle[1] = b;

		// 文字
		text = new Paint();
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		// Raw pixel size; the 12 and 17 px offsets and the 24 and 48 px x positions in the loop
		// assume it.
		text.setTextSize(15);
	}

	private volatile boolean isRunning = false;

	// Only the thread started last runs on: one left from an earlier attach stops.
	private boolean running() {
		// Returns true only while not stopped and only for the thread started last.
		return isRunning && thread == Thread.currentThread();
	}

	private void startTimers() {
		// Set before the thread starts so its first running() check passes.
		isRunning = true;
		thread = new Thread(rotateAds);
		thread.start();
	}

	private void stopTimers() {
		if (thread != null) {
			isRunning = false;
			thread = null;
		}
	}

	private void getBackGround() {
		// Fetched lazily on the first text ad; if the fetch fails bmp stays null and is retried on
		// the next pass.
		if (bmp == null) {
			bmp = loadImageFromUrl(TEXT_BANNER_URL);
		}
	}

	private Bitmap loadImageFromUrl(String url) {
		Bitmap b;
		try {
			// A hit needs no network; only a successful decode is stored, so failed URLs are
			// requested again next time.
			if (imageCache.containsKey(url)) {
				debug("use cache:" + url);
				b = imageCache.get(url);
			} else {
				URL url_value = new URL(url);
				URLConnection conn = url_value.openConnection();
				conn.setConnectTimeout(CONN_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				InputStream in = conn.getInputStream();
				try {
					b = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				if (b != null) {
					imageCache.put(url, b);
					debug("set cache(" + imageCache.size() + "):" + url);
				}
			}
		} catch (Exception e) {
			debug(e);
			// Any failure, an empty or malformed URL included, gives null, which the caller treats
			// as "no banner this pass".
			b = null;
		}
		return b;
	}

	/**
	 * Lines are re-joined with "\n", so a non-empty reply ends in a newline; any failure returns
	 * null.
	 */
	private String loadStringFromUrl(String url) {
		try {
			URL url_value = new URL(url);
			URLConnection conn = url_value.openConnection();
			conn.setConnectTimeout(CONN_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				StringBuffer buf = new StringBuffer();
				for (;;) {
					String str = reader.readLine();
					if (str == null) {
						break;
					}
					buf.append(str).append("\n");
				}
				return buf.toString();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			debug(e);
			return null;
		}
	}

	private boolean isConnected() {
		// No manager or no active network gives false; an exception from the query leaves the
		// value true.
		boolean connected = true;
		try {
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					return ni.isConnected();
				}
			}
			connected = false;
		} catch (Exception ignore) {
		}
		return connected;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTimers();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTimers();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Consuming ACTION_DOWN is what lets this view receive the ACTION_UP that follows.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			handled = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				String url = String.format("%s?uid=%s", link_url, uid);
				debug("click:" + url);
				Uri uri = Uri.parse(url);
				if (isWebUri(uri)) {
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					getContext().startActivity(i);
					return true;
				}
			} catch (Exception e) {
			}
		}
		return handled || super.onTouchEvent(event);
	}

	private static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	private Runnable rotateAds = new Runnable() {
		public void run() {
			// Each pass fetches, parses, renders, posts the bitmap, notifies the listener, then
			// sleeps.
			for (; running();) {
				Bitmap b = null;
				boolean result = false;

				if (isConnected()) {
					try {
						int type = 0;
						String link_url = "";
						String fulltext = "";
						String img_url = "";
						int extype = 0;
						String exid = "";

						{
							try {
								String url = String.format(JSON_URL, mediaId, json_ua, mccmnc, ipAddress, slotId, uid);
								String dat;
								if (testMode) {
									String[] json_test = new String[2];
									json_test[0] = "{\"type\": 2, \"image_url\": \"\", \"link_url\": \"http://admin.adserver.example/\", \"text\": \"[TEST]ここに広告が表示されます\"}";
									json_test[1] = "{\"type\": 2, \"image_url\": \"\", \"link_url\": \"http://admin.adserver.example/\", \"text\": \"[TEST]クリックするとブラウザーが\n開きます\"}";
									// Test mode alternates the two canned replies through idx
									// instead of going to the network.
									dat = json_test[idx++ % json_test.length];
								} else {
									dat = loadStringFromUrl(url);
									// Checked again after the slow request so a detached view
									// posts nothing.
									if (!running()) {
										return;
									}
								}

								debug(url);
								debug(dat);
								// Splits into at most 10 key-value pieces, strips braces and
								// quotes, and takes the value from two characters past the first
								// colon, e.g. "\"type\": 2" becomes "type: 2", p = 6, y = "2"; a
								// null reply throws here and is caught below with type still 0.
								String[] w = dat.split(", \"", 10);
								for (String s : w) {
									String x = s.replaceAll("[{}\"]", "").trim();
									// With no colon, indexOf gives -1, so p is 1.
									int p = x.indexOf(':') + 1 + 1;
									String y;
									if (p < x.length()) {
										y = x.substring(p);
									} else {
										y = "";
									}
									debug(y);
									if (x.startsWith("type")) {
										type = Integer.parseInt(y);
									} else if (x.startsWith("image_url")) {
										img_url = y;
									} else if (x.startsWith("link_url")) {
										link_url = y;
									} else if (x.startsWith("text")) {
										fulltext = jsonUnescape(y);
									} else if (x.startsWith("adex_type")) {
										extype = Integer.parseInt(y);
									} else if (x.startsWith("adex_id")) {
										exid = y;
									}
								}

								debug(String.format("type=[%d], image_url=[%s], link_url=[%s], fulltext=[%s], extype=[%d], exid=[%s]", type, img_url,
										link_url, fulltext, extype, exid));

							} catch (Exception e) {
								Log.w("ADSTA", "invalid JSON error.");
								debug("JSON parse error!!");
								debug(e);
							}
						}

						// Type 0 from a failed parse, or any type not listed, leaves b null and
						// counts as a failure.
						switch (type) {
						case 1:
							// 画像広告
							{
								Bitmap image = loadImageFromUrl(img_url);
								if (image != null) {
									// A mutable ARGB_8888 copy, so recycling the shown bitmap
									// later never touches the cached original.
									b = image.copy(Bitmap.Config.ARGB_8888, true);
								}
							}
							break;

						case 5:
							// 画像+テキスト
							// 背景はテキスト広告
							getBackGround();
							if (bmp != null) {
								b = bmp.copy(Bitmap.Config.ARGB_8888, true);
								Bitmap adImage = loadImageFromUrl(img_url);
								if (adImage != null && b != null) {
									Canvas c = new Canvas(b);
									// Image-plus-text: the ad image sits at (4, 4) and text starts
									// at x = 48 to its right.
									c.drawBitmap(adImage, 4, 4, null);
									{
										String[] lines = fulltext.split("\n");
										String firstLine = lines[0];
										// One line is pushed down 12 px to sit mid-banner; with
										// two lines the first sits at the top and the second 17 px
										// lower.
										int margin = lines.length > 1 ? 0 : 12;
										float y = -text.getFontMetrics().ascent + margin;
										c.drawText(firstLine, 48, y, text);
										if (lines.length > 1) {
											y = 17 - text.getFontMetrics().ascent;
											c.drawText(lines[1], 48, y, text);
										}
									}
								} else {
									b = null;
								}
							}
							break;

						case 2:
							// テキスト広告
							getBackGround();
							if (bmp != null) {
								b = bmp.copy(Bitmap.Config.ARGB_8888, true);
								if (b != null) {
									Canvas c = new Canvas(b);
									{
										String[] lines = fulltext.split("\n");
										String firstLine = lines[0];
										int margin = lines.length > 1 ? 0 : 12;
										float y = -text.getFontMetrics().ascent + margin;
										// Text-only banners start at x = 24.
										c.drawText(firstLine, 24, y, text);
										if (lines.length > 1) {
											y = 17 - text.getFontMetrics().ascent;
											c.drawText(lines[1], 24, y, text);
										}
									}
								}
							}
							break;

						}

						if (!running()) {
							return;
						}

						if (type != 0x06) {
							if (b != null) {
								AdView.this.link_url = link_url;
								final Bitmap bb = b;
								mHandler.post(new Runnable() {
									public void run() {
										// With two children, 1 minus the shown index picks the
										// hidden one; it gets the new bitmap, the bitmap it held
										// is recycled, and showNext fades it in.
										int pos = 1 - adFlipper.getDisplayedChild();
										ImageView iv = (ImageView) adFlipper.getChildAt(pos);
										iv.setImageBitmap(bb);
										recycle[pos].recycle();
										recycle[pos] = bb;
										adFlipper.showNext();
										adFlipper.setVisibility(VISIBLE);
									}
								});
								result = true;
							}
						}
					} catch (OutOfMemoryError ignore) {
					}
				} else {
					debug("inactive network!!");
				}

				if (!running()) {
					return;
				}

				// Callbacks are posted to the UI thread and check the listener again, since
				// setListener may change it before they run.
				if (adListener != null) {
					if (result) {
						mHandler.post(new Runnable() {
							public void run() {
								if (adListener != null) {
									adListener.onReceived();
								}
							}
						});
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								if (adListener != null) {
									adListener.onFailed();
								}
							}
						});
					}
				}

				// Sleeping in one-second steps lets a detach end the loop within about a second.
				for (int i = 0; i < adInterval; i++) {
					if (!running()) {
						return;
					}
					try {
						Thread.sleep(1000);
					} catch (Exception ignore) {
					}
				}
			}
		}
	};

	/**
	 * Only advanced in test mode, to alternate the canned replies.
	 */
	private int idx = 0;

	/**
	 * Turns \n into a newline, drops \b, \f, \r and \t, and unescapes \" and \\, e.g. "a\nb"
	 * becomes two lines that the banner code splits on.
	 */
	private String jsonUnescape(String str) {
		return str.replaceAll("\\\\b", "").replaceAll("\\\\f", "").replaceAll("\\\\n", "\n").replaceAll("\\\\r", "").replaceAll("\\\\t", "").replaceAll("\\\\\"", "\"")
				.replaceAll("\\\\\\\\", "\\\\");
	}

	private String getIPAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface network = interfaces.nextElement();
				Enumeration<InetAddress> addresses = network.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress inet = addresses.nextElement();
					String address = inet.getHostAddress();
					if (!inet.isLoopbackAddress() && !"0.0.0.0".equals(address)) {
						return address;
					}
				}
			}
		} catch (Exception e) {
			debug(e);
		}
		return "127.0.0.1";
	}

	/**
	 * Logs only when debug output is enabled via meta-data or setParam.
	 */
	private void debug(String str) {
		if (debug && str != null) {
			Log.d(LOG_TAG, str);
		}
	}

	private void debug(Throwable ex) {
		if (debug && ex != null) {
			ex.printStackTrace();
		}
	}

	/**
	 * Read from both the loop thread and the UI thread; passing null stops the callbacks.
	 */
	public void setListener(AdListener listener) {
		adListener = listener;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}
}
