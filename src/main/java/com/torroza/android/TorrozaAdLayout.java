package com.torroza.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Show a Mobile Ad on a layout screen.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TorrozaAdLayout extends RelativeLayout
{
    private static final int  FP = ViewGroup.LayoutParams.FILL_PARENT;
    /**
     * Incremented without a lock. Volatile makes reads current but does not make "++" atomic, so
     * ADViews built on two threads at once could get the same ID.
     */
    private static         volatile int                   s_Sequence = 0;    // Unique sequence number assigned to each objects
    /**
     * ADView containers waiting to be shown full-screen. Filled by expandAd() and drained by
     * getWebView(). Only getWebView() locks the class, so access from expandAd() and
     * displayMM4RM() is not covered by that lock.
     */
    private static         ArrayList<RelativeLayout>     s_List     = new ArrayList<RelativeLayout>();
    private        ADView                                _webView;          // The WebView used to show Ad
    private        TorrozaAd                              _ad;
    private        boolean                               m_Finished;        // HTML string was loaded successfully so we are done with this Ad
    private        boolean                               m_Expanding;       // Expand() / displayMM4RM() called so ignore more Expand()s
    private        boolean                               m_Closing;         // mm4rmCollapse() called so ignore more mm4rmCollapse()s
    private        boolean                               m_FixedHeight;     // note that WebView has been set to given height
    int                                                  m_ID;              // Sequence number for this BackView object
    /**
     * Short limits saved coordinates to -32768..32767, and -1 in originalRight marks "not yet
     * captured", so MM4RM() saves the bounds only before the first expand.
     */
    private        short                                 originalLeft   = -1; // Original sides of WebView object
    private        short                                 originalTop    = -1;
    private        short                                 originalRight  = -1;
    private        short                                 originalBottom = -1;
    private volatile RelativeLayout                      m_Expanded = null; // MM4RM brings up a full-screen version
    private final  AdLayout                              m_Layout   = new URLAdLayout();
    
    /**
     * Create a TorrozaAdLayout associated with given TorrozaAd
     * @param ad  TorrozaAd containing the HTML string to show in this view
     * @param context context to associate with this view
     */
    public TorrozaAdLayout(TorrozaAd ad, Context context)
    {
        super(context);
        init(ad, context);
    }
    
    /**
     * Common initialization code
     * @param ad TorrozaAd to associate with this view
     * @param context context to associate with this view
     */
    private void init(TorrozaAd ad, Context context)
    {
        _ad = ad;
        
        // Create a WebView object to use
        _webView = new ADView(context);
        setLayoutParams(_webView, ad.getWidth(), ad.getHeight());
        _webView.setFocusableInTouchMode(false);
        _webView.setVerticalScrollBarEnabled(false);
        _webView.setHorizontalScrollBarEnabled(false);
        
        // Attributes for the WebView object to show Ad
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webView.setWebViewClient(new WebViewClient()
        {
            /**
             * Called in response to onLoadResource message from WebView
             * @param  view         WebView object instance context  (from WebViewClient)
             * @param  url          URL being accessed               (from WebViewClient)
             */
            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);
                
                // If another resource loads after Ad is finished,
                //  then scan URL for "mm4rm" commands
                if (m_Finished  &&  _ad.isMM4RM())
                    MM4RM(view, url);
            }
            
            
            /**
             * Method for WebViewClient to notify application when a new page starts to load
             * @param  view         WebView object instance context  (from WebViewClient)
             * @param  url          URL being accessed               (from WebViewClient)
             * @param  favicon      Bitmap icon                      (from WebViewClient)
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // We now know how big to make the WebView area
                if (m_Finished  &&  !_ad.isMM4RM() &&  !m_FixedHeight)
                {
                    // Set before the resize so later page starts keep this first measured height
                    // instead of re-measuring.
                    m_FixedHeight = true;
                    // The width stays as the ad reports it, but the height is the one the WebView
                    // reached while showing the finished ad, so following pages reuse it.
                    setLayoutParams(_webView, _ad.getWidth(), view.getHeight());
                }
                
                super.onPageStarted(view, url, favicon);
                
                // Note that this Ad is no longer valid (if another one comes in)
                m_Finished = false;
            }
            
            
            /**
             * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView
             * @param  webview      WebView object instance context                (from WebViewClient)
             * @param  url          to be loaded                                   (from WebViewClient)
             * @return true to override, false for default behavior
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url)
            {
                // Notify cookieManager of URL click
                CookieSyncManager.getInstance().sync();
                
                // MM4RM handles Click ("#mm4rm=click" condition) differently than other Redirects
                if (!_ad.isMM4RM()  &&  _ad.addClickToReport())
                    m_Layout.notifyClick();
                
                // Launch the regular browser
                TorrozaContext.lauchBrowser(url, _ad.getPosition());
                TorrozaLog.v(_ad.getPosition(), "Launch Browser: "+url);
                // Returning true means this WebView never navigates itself; every link opens in
                // the external browser.
                return true;
            }
            
            
            /**
             * Method for WebViewClient to notify application when WebView has finished loading HTML for this creative
             * @param  view         WebView object instance context  (from WebViewClient)
             * @param  url          URL being accessed               (from WebViewClient)
             */
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                
                // Set switcher object associated with BackView object
                if (!m_Finished)
                {
                    // Registration with the switcher happens once per load. After the first finish
                    // m_Finished stays true until the next onPageStarted clears it.
                    TorrozaAdSwitcher switcher = _ad.getSwitcher();
                    if (switcher != null)
                        switcher.addAdView(TorrozaAdLayout.this);
                }
               
                // If load was successful, then scan URL for "mm4rm" command(s)
                m_Finished = true;
                // m_Finished must be true before MM4RM() runs, because onLoadResource checks the
                // same flag for commands in later resource URLs.
                if (_ad.isMM4RM())
                    MM4RM(view, url);
            }
            
            
            /**
             * Notify application of error code returned by this page request
             * @param  view         WebView object instance context  (from WebViewClient)
             * @param  errorCode    HTTP error code from server      (from WebViewClient)
             * @param  description  error code description          (from WebViewClient)
             * @param  failingUrl   the URL the failure occurred on (from WebViewClient)
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            { TorrozaLog.w(_ad.getPosition(), "WebView error: "+description+" errorCode="+errorCode+" URL='"+failingUrl +"'"); }
        });
        
        // Load the HTML (base URL is the ad request URL's directory, if it can be parsed)
        String baseURL;
        baseURL = TorrozaAdManager.getMediationURL();
        try
        {
            URL        url  = new URL(_ad.m_Tag.adRequestUrl);
            String     path = url.getPath();
            int        idx  = path.lastIndexOf('/');
            // A URL with no path after the host gives -1 here, and keeps the empty path.
            path            = path.substring(0, Math.max(idx, 0));
            
            // Port -1 (none in the request URL) keeps the rebuilt URL portless. The query and
            // fragment are dropped because only the path is passed.
            URL newurl      = new URL(url.getProtocol(), url.getHost(), url.getPort(), path);
            baseURL         = newurl.toString();
        }
        catch (MalformedURLException exc) {}
        _webView.loadDataWithBaseURL(baseURL, _ad.getHtml(), "text/html", "utf-8", null);
        
        // Standard initialization steps
        setFocusable(true);
        setClickable(true);
        setBackgroundColor(Color.TRANSPARENT);
        addView(_webView);
    }
    
    
    /**
     * WebView showing the Ad; handles the BACK key and detaching in full-screen mode
     */
    class ADView extends WebView
    {
        TorrozaActivity   m_TorrozaActivity;                       // Value if being displayed in full-screen mode
        int              m_ID = TorrozaAdLayout.s_Sequence++;     // Unique sequence number assigned to this BackView object
        
        public ADView(Context conetxt)
        {
            super(conetxt);
            clearCache(true);
        }
        
        /**
         * Needed to recognize BACK key for order of processing in full-screen mode
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            // The collapse starts here, but the key is still passed to super so the default BACK
            // handling also runs.
            if (keyCode == KeyEvent.KEYCODE_BACK  &&  m_Expanded != null)
            {
                TorrozaLog.v(_ad.getPosition(), "BACK key closes MM4RM");
                mm4rmCollapse();
            }
            return super.onKeyDown(keyCode, event);
        }
        
        /**
         * Called when the view is detached from a window
         */
        @Override
        protected void onDetachedFromWindow()
        {
            // Exceptions from the WebView's own detach are swallowed so the restore below still
            // runs.
            try { super.onDetachedFromWindow(); }
            catch (Exception e)
            { TorrozaLog.i("onDetachedFromWindow exception caught");  }

            // Check if full-screen mode is turned off by the "BACK" ("cancel") key being pressed
            synchronized (TorrozaAdLayout.this)
            {
                // Ignore if an Expand() has been started or nothing is expanded
                if (m_Expanding  ||  m_Expanded == null)
                    return;

                // Return original state of objects for subsequent Expand()
                if (!m_Closing)
                {
                    m_Closing = true;
                    TorrozaLog.v(_ad.getPosition(), "BACK Key");
                }
            }
            // Posted so the WebView is re-attached on this layout's UI thread after the detach has
            // finished, not from inside the detach callback.
            TorrozaAdLayout.this.post(new Runnable()
            {
                public void run()
                { restoreAdView(); }
            });
        }
    }
    
    
    /**
     * Special URLAdLayout for TorrozaAdView (showing a mobile Ad)
     */
    private class URLAdLayout extends AdLayout
    {
        @Override
        public Ad getAd()
        { return _ad; }

        @Override
        public View getView()
        { return TorrozaAdLayout.this; }

        @Override
        public void destroyWebView()
        {
            // After this _webView is null, so the background and visibility overrides below would
            // throw if called later.
            _webView.destroy();
            _webView = null;
        }
    }
    
    
    /**
     * Expand the ad to cover the active screen
     */
    private synchronized void expandAd()
    {
        // Nothing to do if already expanded or if expand cannot be done anymore
        if (m_Expanded == null  &&  m_Expanding)
        {
            // Un-connect the ADView object from this Layout
            removeView(_webView);
            // Assumes the layout was built with an Activity context; any other Context throws
            // ClassCastException here.
            Activity  activity = (Activity)getContext();
            
            // Place ADView object into new Layout object
            m_Expanded = new RelativeLayout(activity);
            // The container stays in s_List until TorrozaActivity fetches it by ID through
            // getWebView().
            setLayoutParams(m_Expanded, FP, FP);
            m_Expanded.addView(_webView);
            
            // Set ADView object to new size
            setLayoutParams(_webView, FP, FP);
            
            // Add Layout with _webView to List
            s_List.add(m_Expanded);
            
            // Display the expanded Ad Layout in full-screen mode
            if (TorrozaActivity.lock())
                displayMM4RM(_webView);
            
            // Now ready for another Expand
            m_Expanding = false;
        }
        else
        {
            // Ignore this Expand()
            TorrozaLog.v(_ad.getPosition(), "Expand: already expanded");
            // Cleared on both paths so a refused expand does not block every later one.
            m_Expanding = false;
        }
    }
    
    
    /**
     * Method to launch Ad display in a full-screen Activity
     */
    static boolean displayMM4RM(ADView adview)
    {
        // Get ADView object
        if (adview == null  &&  !s_List.isEmpty())
        {
            // With a null view, the oldest queued container is shown, provided its first child is
            // still present.
            RelativeLayout layout = s_List.get(0);
            if (layout != null  &&  layout.getChildCount() > 0)
                adview = (ADView)layout.getChildAt(0);
        }
        
        // Start an Activity with a unique sequence number
        if (adview != null)
        {
            Activity  activity = (Activity)adview.getContext();
            
            Intent intent = new Intent(activity, TorrozaActivity.class);
            // TorrozaActivity uses this ID to fetch the matching container through getWebView().
            intent.putExtra("com.torroza.MM4RM_AdID", adview.m_ID);
            
            activity.startActivity(intent);
        }
        
        // Return true (if Expand view could be displayed)
        return (adview != null);
    }
    
    
    /**
     * Restore the BackView WebView to the non-expanded state
     */
    private void restoreSize(View webview)
    {
        // This restores original position and size
        webview.layout(originalLeft, originalTop, originalRight, originalBottom);
        
        // Layout parameters with the original width and height
        setLayoutParams(webview, (originalRight - originalLeft), (originalBottom - originalTop));
    }
    
    
    /**
     * Restore the BackView WebView to the non-expanded state
     */
    private void restoreAdView()
    {
        // If closing Ad being displayed full-screen
        if (m_Expanded != null)
        {
            // Re-connect the ADView object to this Layout
            m_Expanded.removeView(_webView);
            m_Expanded = null;
            _webView.m_TorrozaActivity = null;
            // Uses the bounds saved at the first expand, so the ad goes back to its pre-expand
            // size, e.g. saved left 0 and right 320 give width 320.
            restoreSize(_webView);
            addView(_webView);
            // Requests a new layout pass so the restored size takes effect.
            forceLayout();
            
            // Notify _ad object that it is ready to refresh this TorrozaAdView
            _ad.mm4rmRestored();
            
            // Ready for another Collapse now
            m_Closing = false;
        }
    }
    
    
    /**
     * Give the view layout parameters of the given size with no margins
     */
    private void setLayoutParams(View view, int width, int height)
    {
        LayoutParams lp = new LayoutParams(width, height);
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
    }
    
    
    /**
     * Scan the provided URL and act on an MM4RM embedded action.
     * @param webview  WebView instance returning URL
     * @param url      String coming from WebView contains embedded MM4RM command
     */
    private void MM4RM(WebView webview, String url)
    {
        // Process optional embedded MM4RM commands
        if (url.indexOf("mm4rm=expand") > 0)
        {
            // If already expanded or in process of expanding, then skip this Expand request
            synchronized (this)
            {
                if (m_Expanding)
                {
                    TorrozaLog.d(_ad.getPosition(), "Expand: already expanding");
                    return;
                }
                else
                if (m_Expanded != null)
                {
                    TorrozaLog.d(_ad.getPosition(), "Expand: already expanded -- ignore");
                    return;
                }
                // Set inside the lock, together with the checks, so two expand URLs racing from
                // different callbacks cannot both start expandAd().
                m_Expanding = true;
            }
            
            // Setup for expandAd()
            TorrozaLog.v(_ad.getPosition(), "Expand");
            if (originalRight == -1)
            {
                originalLeft   = (short)webview.getLeft();
                originalTop    = (short)webview.getTop();
                originalRight  = (short)webview.getRight();
                originalBottom = (short)webview.getBottom();
            }

            // Expand this view to full-screen (must use UI thread)
            post(new Runnable()
            {
                public void run()
                { expandAd(); }
            });
        }
        else
        if (url.indexOf("mm4rm=collapse") > 0)
            mm4rmCollapse();
        else
        if (url.indexOf("mm4rm=click") > 0)
            mm4rmClick();
    }
    
    
    /**
     * Send an MM4RM Click via an HTTP request to MM4RM Server
     */
    private void mm4rmClick()
    {
        // If work hasn't already been done for Click, then send one to Server
        if (_ad.addClickToReport())
            m_Layout.notifyClick();
        
        // Request the MM4RM click URL
        final String clickUrl = _ad.getMM4RMClick();
        // Values under 10 characters, including the "" placeholder that prepare() stores, send no
        // request.
        if (clickUrl != null  &&  clickUrl.length() >= 10)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    // Send MM4RM Click information to MM4RM server
                    try
                    {
                        URL url = new URL(clickUrl);
                        // This setter is static, so it changes redirect handling for every
                        // HttpURLConnection in the process.
                        HttpURLConnection.setFollowRedirects(true);

                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setConnectTimeout(5000);         //  5 seconds for connect
                        conn.setReadTimeout(5000);            //  5 seconds for read
                        conn.setRequestProperty("Connection", "close");
                        conn.connect();
                        // Has no effect on the connection, because connect() has already returned.
                        conn.setConnectTimeout(30000);       // 30 seconds for connect
                        // Reading the status sends the request. The response body is never read.
                        final int status = conn.getResponseCode();
                        TorrozaLog.d("MM4RM Click Status = "+status);
                        conn.disconnect();
                    }
                    catch (Exception exc)
                    {
                        TorrozaLog.d("MM4RM Click URL error: "+exc.getMessage());
                        // Ignore any errors from trying to launch URL in background
                    }
                }
            }.start();
        }
    }
    
    
    /**
     * Act on an MM4RM collapse embedded action.
     */
    private void mm4rmCollapse()
    {
        // If already closed or in process of closing, then skip this Collapse request
        synchronized (this)
        {
            if (m_Closing)
            {
                TorrozaLog.d(_ad.getPosition(), "Collapse: already closing");
                return;
            }
            else
            if (m_Expanded == null)
            {
                TorrozaLog.d(_ad.getPosition(), "Collapse: already closed -- ignore");
                return;
            }
            // Set inside the lock so a BACK key and a collapse URL can start at most one
            // dismissal.
            m_Closing = true;
        }
        TorrozaLog.v(_ad.getPosition(), "Collapse");

        // No full-screen Activity has taken the view yet: withdraw it and restore it here
        if (_webView.m_TorrozaActivity == null)
        {
            synchronized (TorrozaAdLayout.class)
            { s_List.remove(m_Expanded); }
            post(new Runnable()
            {
                public void run()
                { restoreAdView(); }
            });
            return;
        }

        // Force the full-screen mode to close
        _webView.m_TorrozaActivity.runOnUiThread(new Runnable()
        {
            public void run()
            { _webView.m_TorrozaActivity.dismiss(); }
        });
    }
    
    
    /**
     * Lookup WebView object from UI thread to display it from TorrozaActivity thread
     */
    synchronized static View  getWebView(int id, TorrozaActivity activity)
    {
        // Locate and remove WebView object from list
        RelativeLayout ret = null;
        Iterator<RelativeLayout> it = s_List.iterator();
        while (it.hasNext())
        {
            RelativeLayout v  = it.next();
            ADView         wv = ((ADView)v.getChildAt(0));
            // Every queued container is assumed to hold an ADView as its first child; an empty
            // container would throw NullPointerException.
            if (id == wv.m_ID)
            {
                wv.m_TorrozaActivity = activity;
                ret = v;
                break;
            }
        }
        // Removed after the loop, not during it, so the iterator is never invalidated. Each
        // container can be claimed only once.
        if (ret != null)
            s_List.remove(ret);
        
        // Return a WebView that does not have siblings, or null (if none found)
        return ret;
    }


    @Override
    public void setBackgroundColor(int color)
    {
        super.setBackgroundColor(color);
        // The WebView gets the same background, so a transparent layout is not hidden behind a
        // white WebView.
        _webView.setBackgroundColor(color);
    }
    

    @Override
    public void setBackgroundResource(int resid)
    {
        super.setBackgroundResource(resid);
        _webView.setBackgroundResource(resid);
    }
    

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        _webView.setVisibility(visibility);
    }

    
    /**
     * Return the AdLayout for this TorrozaAdView object
     * @return AdLayout object
     */
    AdLayout getLayout()
    { return m_Layout; }
}
