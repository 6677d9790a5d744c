/*
 * A banner view that fetches one ad each time it is attached to a window and shows it as a bitmap.
 * A worker thread builds the request from manifest settings, the install id, the device model and
 * a local IPv4 address. It reads a JSON-like reply, or a canned reply in test mode, and renders
 * either a downloaded image (type 1) or text drawn over a shared background (type 2). The bitmap
 * goes through the Handler to the hidden child of a two-child ViewFlipper, which fades it in, and
 * the listener then gets onReceived or onFailed. Downloaded images sit in a static 20-entry
 * access-ordered cache shared by every instance.
 */
package com.bribefen.adserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.bribefen.adsta.Installation;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServerView extends RelativeLayout {
	private static final String LOG_TAG = "adserver";

    /**
     * Arguments in order: media id, uid, IP address, user-agent; only the device model inside the
     * user-agent is URL-encoded (in _init).
     */
    private static final String JSON_URL = "http://dist.ad-stir.com/ad?app_id=%s&uid=%s&ip=%s&enc=utf8&ua=%s";
    /**
     * Model "Pixel 7" on SDK 33 gives "Android_app_Pixel+7_33", since URLEncoder turns spaces into
     * '+'.
     */
    private static final String JSON_UA = "Android_app_%s_%d";
	private static final String TEXT_BANNER_URL = "http://ad-stir.com/images/sdkimg/txt_bg_2.gif";
	/**
	 * Both timeouts apply to loadImageFromUrl and loadStringFromUrl alike.
	 */
	private static final int CONN_TIMEOUT = 7000; // ms
	private static final int READ_TIMEOUT = 10000; // ms
	
	private boolean debug = false;
	private boolean testMode = false;
	/**
	 * Opacity 0–255 for both flipper images; _init forces values below 128 back to 255.
	 */
	private int alpha = 255;
	private String mediaId = "test";
	private String uid = "test";
	/**
	 * When null, no ad_spot_no parameter is added to the request.
	 */
	private Integer spotNo = null;
	/**
	 * Written on the worker thread once a bitmap is ready, read on the UI thread by onTouchEvent;
	 * until the first ad it is empty, so a tap builds "?uid=…" with no scheme and is ignored.
	 */
	private String link_url = "";
	private String ipAddress = "";
	private ConnectivityManager cm;
	private volatile Thread thread;
	private ViewFlipper adFlipper;
	/**
	 * Holds the bitmap currently set on each flipper child, by the same index, so it can be
	 * recycled when that child gets a new one.
	 */
	private Bitmap[] recycle = new Bitmap[2];

	private Paint text;
	/**
	 * Background for text ads, loaded lazily once and kept; each ad draws on a copy.
	 */
	private Bitmap bmp;

	private String json_ua = "Android_app";

	private AdServerListener adListener = null;

	private volatile boolean isRunning = false;
	
	/**
	 * Static, so all views share it; the synchronized wrapper lets several worker threads use it
	 * together.
	 */
	private static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new ImageCacheHash());

	public AdServerView(Context context) {
		super(context);
		_init(context);
	}

	public AdServerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context);
	}

	public AdServerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init(context);
	}
	
	public void init(final Activity activity) {
		
	}

	/**
	 * The worker reads these when it builds its URL right after attach, so calls made before the
	 * view is attached reach the first request.
	 */
	public void setParam(String mediaId, Integer spotNo, boolean debugFlag) {
		this.mediaId = mediaId;
		this.spotNo = spotNo;
		this.debug = debugFlag;
	}
	
	// 初期化
	private void _init(Context context) {
		try {
			cm = (ConnectivityManager)getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			try {
				// Meta-data may hold the id as an integer or a string: a string value fails the
				// cast and a missing one fails unboxing, so the fallback reads it as a string. A
				// null metaData makes both throw, leaving "test".
				mediaId = Integer.toString((Integer) info.metaData.get("ADSERVER_APP_ID"));
			} catch(Exception e) {
				mediaId = info.metaData.getString("ADSERVER_APP_ID");
			}
			if (mediaId == null) {
				mediaId = "test";
			}
			try {
				alpha = info.metaData.getInt("ADSERVER_IMAGE_ALPHA", 255);
			} catch(Exception e) { 
			}
			// Example: 100 becomes 255, while 128 through 255 are kept.
			if (alpha < 128) {
				alpha = 255;
			}
			try {
				debug = info.metaData.getInt("ADSERVER_DEBUG_OUTPUT", 0) != 0;
			} catch (Exception e) {
			}
			// testモードのデバッグ
			try {
				testMode = info.metaData.getInt("ADSERVER_TEST_MODE", 0) != 0;
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		try {
			uid = Installation.id(context);
			// One try covers all three steps, so an exception skips the rest, e.g. a failing
			// Installation.id leaves uid "test", json_ua "Android_app" and ipAddress "".
			json_ua = String.format(JSON_UA, URLEncoder.encode(Build.MODEL, "UTF-8"),Build.VERSION.SDK_INT);
			ipAddress = getIPAddress();
		} catch (Exception e) {
		}
		// ウィンドウのサイズをとる
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// 50 px per 320 px of the shorter screen side: a 720x1280 display gives 50*720/320 = 112.
		int height = (int)(50L * Math.min(disp.getWidth(), disp.getHeight()) / 320L);

		mHandler = new Handler();
		adFlipper = new ViewFlipper(context);
		addView(adFlipper, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adFlipper.setInAnimation(context, android.R.anim.fade_in);
		adFlipper.setOutAnimation(context, android.R.anim.fade_out);
		
		// A 1x1 placeholder gives each child a bitmap in recycle[], so the first swap has
		// something to recycle.
		Bitmap b = Bitmap.createBitmap(1, 1, Config.ARGB_4444);

		ImageView iv = new ImageView(context);
		iv.setImageBitmap(b);
		iv.setScaleType(ScaleType.FIT_CENTER);
		iv.setAlpha(alpha);
		iv.setMinimumHeight(height);
		adFlipper.addView(iv,0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		recycle[0] = b;

		b = Bitmap.createBitmap(1, 1, Config.ARGB_4444);

		iv = new ImageView(context);
		iv.setImageBitmap(b);
		iv.setScaleType(ScaleType.FIT_CENTER);
		iv.setAlpha(alpha);
		iv.setMinimumHeight(height);
		adFlipper.addView(iv,1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		recycle[1] = b;

		// テキスト広告のアレ
		text = new Paint();
		text .setColor(Color.WHITE);
		text .setAntiAlias(true);
		// The text-ad baselines in rotateAdsTask are computed from this Paint's ascent.
		text .setTextSize(15);
		
	}

	// 広告の読み込みと表示を行う
	private void startTimers() {
		// Each attach starts a new thread; an older one sees it is no longer the current thread
		// and stops at its next check.
		isRunning = true;
		thread = new Thread(rotateAdsTask);
		thread.start();
	}

	private void stopTimers() {
		if (null != thread) {
			// The thread is not interrupted: a blocked network read runs on until its timeout, and
			// its result is then dropped by running().
			isRunning = false;
			thread = null;
		}
	}

	// Only the thread started last runs on: one left from an earlier attach stops.
	private boolean running() {
		return isRunning && thread == Thread.currentThread();
	}

	/**
	 * Only used to alternate the canned test replies.
	 */
	private int idx=0;
	private Handler mHandler;
	/**
	 * Performs a single request and render per start; there is no loop.
	 */
	private Runnable rotateAdsTask = new Runnable() {
		public void run() {
			if (!running())
				return;
			boolean result = false;
			if (isConnected()) {
				try {
					int adType = 0;
					String image_url = "";
					String link_url_ = "";
					String fulltext = "";
					Bitmap b = null;
					try {
						StringBuilder urlSb = new StringBuilder(String.format(JSON_URL, mediaId, uid, ipAddress, json_ua));
						if (spotNo != null) {
							urlSb.append("&ad_spot_no=").append(spotNo);						
						}
						String url = urlSb.toString();
						String resp;
						if (testMode) {
							String[] json_test = {
									"{\"type\": 2, \"image_url\": \"\", \"link_url\": \"http://admin.example/\", \"text\": \"[TEST]\"}", 
									"{\"type\": 2, \"image_url\": \"\", \"link_url\": \"http://admin.example/\", \"text\": \"[TEST]原稿です\"}",
							};
							resp = json_test[idx++ % json_test.length];
						} else {
							Log.i("AdServer", "requestURL = "+url);
							// A null reply, returned on any failure, makes the split below throw;
							// that is caught, adType stays 0, no bitmap is built and onFailed is
							// posted.
							resp = loadStringFromUrl(url);
							if (!running())
								return;
						}

						debug(url);
						debug(resp);
						// Trace: the piece `"type": 2` strips to `type: 2` and the value starts
						// two chars past the colon, giving `2`; for `"image_url": ""` the stripped
						// `image_url:` is too short, so y is "". Quotes and braces inside values
						// are removed too, and a value containing `, "` is cut there.
						String[] w = resp.split(", \"", 10);
						// start parser
						for (String s : w) {
							String x = s.replaceAll("[{}\"]", "").trim();
							String y;
							if (x.indexOf(':') + 1 + 1 < x.length()) {
								y = x.substring(x.indexOf(':') + 1 + 1);
							} else {
								y = "";
							}
							debug(y);
							if (x.startsWith("type")) {
								// A non-numeric type throws and is caught below; since type comes
								// first, the later fields stay empty.
								adType = Integer.parseInt(y);				
							} else if (x.startsWith("image_url")) {
								image_url = y;
							} else if (x.startsWith("link_url")) {
								link_url_ = y;
							} else if (x.startsWith("text")) {
								fulltext = jsonUnescape(y);
							}
						}
						debug(String.format("type=[%d], image_url=[%s], link_url=[%s], fulltext=[%s]",adType, image_url, link_url_, fulltext));
					} catch (Exception e) {
						// JSONでないデータが返ってきた場合（HTMLなど）は何もしないようにする。
						debug("JSON parse error!!");
						debug(e);
					}

					final Bitmap bb;
					switch (adType) {
					case 1:
						// 画像のみ
						Bitmap image = loadImageFromUrl(image_url);
						// Copying keeps the cached bitmap apart from the displayed one, which is
						// later recycled by the UI step.
						b = image == null ? null : image.copy(Config.ARGB_8888, true);
						break;
					case 2:
						// 画像＋テキスト
						getBackGround();			// 背景を取り出す
						if (bmp != null) {
							b = bmp.copy(Config.ARGB_8888, true);
						}
						if (b == null) {
							break;
						}
						Bitmap adImage = null;
						if (image_url != null) {
							if (image_url.compareTo("") != 0) {
								adImage = loadImageFromUrl(image_url);
							}
						}

						Canvas c = new Canvas(b);
						if (adImage != null) {
							c.drawBitmap(adImage, 4, 4, null);
						}
						String[] lines = fulltext.split("\n");
						String firstLine = lines[0];
						// -ascent puts the text top at y 0. With ascent -14, one line has its
						// baseline at 26; two lines have baselines 14 and 31. Lines past the
						// second are not drawn.
						float ty = -text.getFontMetrics().ascent;
						if (lines.length > 1) {
							ty += 0;
						} else {
							ty += 12;
						}
						// x 48 starts the text to the right of the icon drawn at 4,4.
						c.drawText(firstLine, 48, ty, text);
						if (lines.length > 1) {
							c.drawText(lines[1], 48, -text.getFontMetrics().ascent + 17f, text);
						}
						break;
					default:
					}

					// Checked again after the image downloads, so a detached view does not swap
					// bitmaps.
					if (!running())
						return;
					bb = b;
					if (bb != null) {
						link_url = link_url_;
						result = true;
						mHandler.post(new Runnable() {
							public void run() {
								// Targets the hidden child: shown 0 gives 1, shown 1 gives 0; its
								// old bitmap is recycled only after the new one is set.
								int pos = 1 - adFlipper.getDisplayedChild();
								ImageView iv = (ImageView) adFlipper.getChildAt(pos);
								iv.setImageBitmap(bb);
								recycle[pos].recycle();
								recycle[pos] = bb;

								adFlipper.showNext();
								adFlipper.setVisibility(View.VISIBLE);	// 画像が来たら表示にする。
							}
						});
					}
					Log.i("AdServerView", "AdServerResult = " + result);
				} catch (OutOfMemoryError e) {
				}
			} else {
				debug("inactive network!!");
			}
			// Callbacks go to the UI thread only if this thread is still current; the posted code
			// re-checks for null because setListener(null) may run first.
			if (running() && adListener != null) {
				Log.i("AdServerView", "adListener = " + adListener);
				if (result) {
					mHandler.post(new Runnable() {
						public void run() {
						    if (adListener != null) { //Activity側からremoveListenerされた場合に対応
						        adListener.onReceived();
						    }
						}
					});
				} else {
					Log.i("AdServerView", "adListener Faile");
					mHandler.post(new Runnable() {
						public void run() {
						    if (adListener != null) { //Activity側からremoveListenerされた場合に対応
						    	Log.i("AdServerView", "adListner = Failed");
								adListener.onFailed();
							}
						}
					});
				}
			}
		}
	};

	// テキスト広告のBackGroundを読み込んでくる
	private void getBackGround() {
		// A failed download leaves bmp null, so the next text ad tries again, and that ad shows
		// nothing.
		if (bmp == null) {
			bmp = loadImageFromUrl(TEXT_BANNER_URL);
		}
	}

	// 画像の読み取り。
	private Bitmap loadImageFromUrl(String url) {
		debug("loadImageFromUrl: " + url);
		Bitmap b = null;
		try {
			if (imageCache.containsKey(url)) {
				debug("use cache:"+url);
				// In this access-ordered map get also marks the entry as most recently used.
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
					// Only decoded bitmaps are cached; a null decode is retried on the next call.
					imageCache.put(url, b);
					debug("set cache("+imageCache.size()+"):"+url);
				}
			}
		} catch (Exception e) {
			debug(e);
		}
		return b;
	}
	
	// 文字列を読み込んでくる
	private String loadStringFromUrl(String url) {
		try {
			URL url_value = new URL(url);
			URLConnection conn = url_value.openConnection();
			conn.setConnectTimeout(CONN_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			//文字列に読み込んでいるが、大きなものを扱う場合は一行ずつ処理したほうが良い。
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				StringBuffer buf = new StringBuffer();
				String str;
				while ((str = reader.readLine()) != null) {
					buf.append(str);
					buf.append("\n");
				}
				return buf.toString();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			debug(e);
			try {
				return null;
			} catch (Exception e1) {
				return null;
			}
		}
	}
	
	// ネットワーク接続確認。
	private boolean isConnected() {
		try {
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					return ni.isConnected();
				}
			}
			return false;
		} catch (Exception e) {
			// 握りつぶす。
		}
		return true;	// 接続可不明のときは接続できるものとして判断する。
	}

    /**
     * 画面に追加された
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimers();
    }

    /**
     * 画面から外れた
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimers();
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;

		// Consuming DOWN makes the view receive the matching UP, which performs the click.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			result = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				String url = String.format("%s?uid=%s", link_url, uid);
				debug("click:" + url);

				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				// Only http and https are launched; any other scheme is logged, and the event is
				// still consumed.
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					getContext().startActivity(i);
				} else {
					debug("click ignored:" + url);
				}

				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (result == false) {
			result = super.onTouchEvent(event);
		}

		return result;
	}


	/**
	 * The third constructor argument selects access order; after a put brings the size to 21,
	 * removeEldestEntry drops the least recently used entry.
	 */
	private static class ImageCacheHash extends LinkedHashMap<String, Bitmap> {
		private static final long serialVersionUID = -5692689780981368986L;
		private static final int MAX_ENTRIES=20;

		ImageCacheHash()
		{
			super(MAX_ENTRIES, 0.75f, true);
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
		{
			return size() > MAX_ENTRIES;
		}
	};


	/**
	 * Drops \b, \f, \r and \t, turns \n into a newline (the text ad's line break), \" into a quote
	 * and \\ into one backslash.
	 */
	private String jsonUnescape(String str) {
		str = str.replaceAll("\\\\b", "");
		str = str.replaceAll("\\\\f", "");
		str = str.replaceAll("\\\\n", "\n");
		str = str.replaceAll("\\\\r", "");
		str = str.replaceAll("\\\\t", "");
		str = str.replaceAll("\\\\\"", "\"");
		str = str.replaceAll("\\\\\\\\", "\\\\");
		return str;
	}

	private String getIPAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface nif = interfaces.nextElement();
				Enumeration<InetAddress> address = nif.getInetAddresses();
				while (address.hasMoreElements()) {
					String addr_str = address.nextElement().getHostAddress();

					Pattern pt = Pattern.compile("^(((\\d)|([1-9]\\d)|(1\\d{1,2})|(2[0-4]\\d)|(25[0-5]))\\.){3}((\\d)|([1-9]\\d)|(1\\d{1,2})|(2[0-4]\\d)|(25[0-5]))");

					Matcher mc=pt.matcher(addr_str);
					if (!"127.0.0.1".equals(addr_str) && !"0.0.0.0".equals(addr_str) && mc.matches()){
						return addr_str;
					}
				}
			}
		} catch (Exception e) {
			debug(e);
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/**
	 * Logs only when the debug flag is set, which comes from manifest meta-data or setParam.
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
	 * Passing null stops callbacks, including any already posted but not yet run.
	 */
	public void setListener(AdServerListener listener) {
    	adListener = listener;
    }
	

}
