/*
 * Runs one background fetch thread per ad position, which pulls ads for the view contexts queued
 * on that position and hands each ad to the context that asked for it. Contexts enter through add
 * and leave through remove. On each pass the thread scans the queue, looks up the fetch rules for
 * its position and asks them for an ad, then shows the ad or reports failure. It then sleeps in
 * myWait until wake or nudgeAllFetchers sets the ready flag. getAd performs the single HTTP
 * request for one ad tag and filters the reply. Static state ties positions together: the fetcher
 * map is also the monitor for suspending downloads when every fetcher is suspended, and the class
 * monitor pauses banner fetches while an interstitial fetch runs.
 */
package com.torroza.android;

import android.app.Activity;

import com.torroza.android.interstitial.VideoAd;
import com.torroza.android.reports2.AdReport2;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rtb.RTBAd;
import com.torroza.android.rules.AdMaxPosition;
import com.torroza.android.rules.AdTag;
import com.torroza.android.rules.Rule;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TorrozaAdFetcher {

    /**
     * Maps each position string to its fetcher; getFetcher creates entries on demand and nothing
     * here removes them. The map object is also the monitor that checkSuspend waits on and that
     * the fetch thread and remove notify.
     */
    static HashMap<String, TorrozaAdFetcher> s_FetcherMap =
                new HashMap<String, TorrozaAdFetcher>();

    /**
     * True only while an interstitial fetch is in progress; it is read and written under the class
     * monitor through the static synchronized checkPause and pauseBannar.
     */
    private static boolean s_BannarPaused = false;
    private final String position;

    /**
     * Created lazily under this fetcher's lock, so every caller of getInterstitialList gets the
     * same list.
     */
    private ArrayList m_InterstitialList = null;

    ArrayList getInterstitialList () {
        synchronized (this) {
            if (null == m_InterstitialList)
                m_InterstitialList = new ArrayList();

            return m_InterstitialList;
        }
    }

    /**
     * Order matters: the thread scans from the front and add compares a new context against
     * element 0. It is changed only inside methods synchronized on this fetcher.
     */
    private final Vector<TorrozaContext> m_RequestQ = new Vector<TorrozaContext>();

    /**
     * Remembers a wake that arrived while the thread was busy, so the next myWait returns at once
     * instead of missing the signal.
     */
    private volatile boolean m_Ready = false;

    /**
     * Non-null while a thread serves this position; running() clears it when the queue empties, so
     * the next add starts a new thread.
     */
    private FetchThread m_FetchThread = null;

    /**
     * Rewritten by the fetch thread on each pass, true when no scanned context is visible.
     * checkSuspend reads it from other threads.
     */
    private boolean m_Suspended = false;

    public TorrozaAdFetcher (String pos) {
        position = pos;
    }

    /**
     * Runs the fetch loop for one fetcher. It holds the fetcher's lock while scanning the queue
     * and waiting, but not while the ad is being fetched.
     */
    private class FetchThread extends Thread {

        public FetchThread () {
            TorrozaLog.i ("Thread is called");
        }

        public void run () {
            Ad ad = null;

            // Blocks until a user agent string is set, re-checking once a second; an interrupt
            // ends the wait early even if the agent is still null.
            synchronized (TorrozaContext.class) {
                try {
                    while (TorrozaContext.s_UserAgent == null)
                        TorrozaContext.class.wait (1000);
                } catch (InterruptedException ie) {}
            }

            // The loop exits only when running() finds the queue empty, which also clears
            // m_FetchThread.
            while (running ()) {

                TorrozaContext ready = null;
                boolean suspended = true;

                // Picks the first context ready for a fetch and notes whether any scanned context
                // is visible, stopping at the first interstitial context. Example: queue [hidden
                // banner, visible ready banner] gives ready = the second and suspended = false.
                synchronized (TorrozaAdFetcher.this) {
                    for (Iterator iterator = m_RequestQ.iterator();
                            iterator.hasNext();) {

                        TorrozaContext ctx = (TorrozaContext) iterator.next ();
                        if (ctx.visible())
                            suspended = false;

                        if (ctx.readyForAdFetch ()) {
                            ready = ctx;
                            break;
                        }

                        if (ctx.interstitialLayout() != null)
                            break;
                    }
                }

                m_Suspended = suspended;

                // A visible context means downloads should run, so this wakes one thread blocked
                // in checkSuspend.
                if (!suspended)
                    synchronized (s_FetcherMap) {
                        s_FetcherMap.notify ();
                    }

                AdMaxPosition adPosition = null;

                // Retries until the rules hold an entry for this position, and each try ends in
                // myWait. For interstitial contexts it first waits 2 seconds and calls failed on
                // each, then leaves with adPosition still null, so nothing is fetched on this
                // pass. Exceptions are swallowed.
                while (null == adPosition) {
                    adPosition = Rule.getPosition (position);
                    if (null != adPosition)
                        break;

                    TorrozaLog.i (position,
                            "No AD fetch rules for position '" +
                            position + "'");

                    boolean isInterstitial = false;

                    try {
                        synchronized (TorrozaAdFetcher.this) {

                            for (Iterator iterator = m_RequestQ.iterator();
                                    iterator.hasNext();) {

                                TorrozaContext ctx = (TorrozaContext) iterator.next ();
                                if (ctx.interstitialLayout() != null) {

                                    TorrozaAdFetcher.this.wait (2000);

                                    isInterstitial = true;
                                    //callback listener
                                    ctx.failed();
                                }
                            }

                            myWait ();
                        }
                    } catch (Exception ex) {}

                    if (isInterstitial)
                        break;
                }

                if (null != adPosition) {
                    /**
                     * fetch an ad for the ready context,
                     * or else for the first visible one
                     */

                    if (null == ad) {
                        // When no context is ready, falls back to the first visible one, with the
                        // same stop at an interstitial context.
                        TorrozaContext context = ready;

                        if (context == null) {
                            synchronized (TorrozaAdFetcher.this) {

                                for (Iterator iterator = m_RequestQ.iterator();
                                        iterator.hasNext();) {

                                    TorrozaContext ctx = (TorrozaContext) iterator.next ();
                                    if (ctx.visible ()) {
                                        context = ctx;
                                        break;
                                    }

                                    if (ctx.interstitialLayout() != null)
                                        break;
                                }
                            }
                        }

                        if (context != null) {

                            // Blocks here while an interstitial fetch on another thread has
                            // banners paused.
                            checkPause (position);

                            /**
                             * Check if it's an interstitial, then
                             * stop any current ad downloads....
                             *
                             * Otherwise, leave it alone and let
                             * the view yield...
                             */
                            if (context.interstitialLayout() != null)
                                pauseBannar (true);
                            else
                                TorrozaActivity.yieldToInterstitial ();

                            ad = adPosition.fetchAd (
                                    context, context.getActivity (), false);

                            // The interstitial case pauses banners only around fetchAd;
                            // pauseBannar(false) then releases threads held in checkPause.
                            if (context.interstitialLayout() != null) {

                                pauseBannar (false);

                            }
                        }
                    }

                    // An ad fetched for a visible but not ready context stays in `ad`. Because the
                    // fetch block runs only when ad is null, the next pass that finds a ready
                    // context shows that ad without fetching again.
                    if (null == ready) {
                        myWait ();

                    } else if (null == ad) {
                        /**
                         * no ad -- report failure and sleep
                         */
                        ready.failed();

                        myWait ();

                    } else {

                        // If showAd refuses the ad, it is kept and the loop repeats without
                        // waiting, offering the same ad again on the next pass.
                        boolean adShown = ready.showAd (ad);
                        /**
                         * we're holding the wait until the view wakes us up
                         */
                        if (adShown) {
                            ad = null;
                            myWait ();
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the ad object for the tag's network, makes one HTTP request whose connect and read
     * timeouts use the given milliseconds, and lets the ad parse the reply. It logs and reports
     * the resulting status and returns the ad only when that status is 1. Network and parsing
     * failures yield null instead of an exception.
     */
    public static Ad getAd (TorrozaContext ctx,
            AdService2 adService,
            Activity activityContext,
            String position,
            AdTag adTag,
            int timeout) {

        Ad ad = null;
        // Only the RTB branch avoids calling ctx, so any other tag needs a non-null ctx.
        if (adTag.networkId.equals ("RTB"))
            ad = new RTBAd (ctx, adService);
        else if ((ctx.interstitialLayout() != null) && adTag.networkId.equals("VAST")) {
            ad = new VideoAd (ctx, adService);
            // VAST interstitials replace the caller's timeout with a fixed 5000 ms.
            timeout = 5000;
        } else {
            ad = new OrmmaAd (ctx, adService);

            // Only an OrmmaAd whose context view is a TorrozaAdView is wired to that view and its
            // listeners.
            if (ctx != null && ctx.getView () != null) {
                if (ad != null && (ctx.getView () instanceof TorrozaAdView) &&
                        (ad instanceof OrmmaAd)) {
                    TorrozaAdView torrozaAdView = (TorrozaAdView) ctx.getView ();
                    ((OrmmaAd) ad).setTorrozaAdView (torrozaAdView);
                    ((OrmmaAd) ad).setExpandableListener (torrozaAdView.getExpandableListener ());
                    ((OrmmaAd) ad).setTorrozaListener (torrozaAdView.getListener ());
                }

            }

        }
        ad.setTag (adTag);

        HttpURLConnection conn = null;
        InputStream inStream = null;
        BufferedReader bufferedReader = null;
        // 1: ready, -1: empty, -2: timeout, -3: other error
        int status = -1;
        int blocking = 0;

        try {
            // A post body longer than one character selects POST; an empty or one-character body
            // gives GET.
            boolean usePost = (adTag.adPostParams.length () > 1);
            String requestURL = ad.getRequestURL (adTag);

            TorrozaLog.v (position, "getAd: " + requestURL);

            URL url = new URL (requestURL);
            // setFollowRedirects is a static setting, so it applies to every HttpURLConnection
            // opened afterwards in the process.
            HttpURLConnection.setFollowRedirects (true);
            conn = (HttpURLConnection) url.openConnection ();
            conn.setConnectTimeout (timeout);
            conn.setReadTimeout (timeout);
            conn.setDoInput (true);
            // Asks the server to close the socket after the reply, so the connection is not kept
            // alive for reuse.
            conn.setRequestProperty ("Connection", "close");

            if (usePost) {
                conn.setRequestMethod ("POST");
                conn.setDoOutput (true);
            } else
                conn.setRequestMethod ("GET");

            if (null != TorrozaContext.s_UserAgent &&
                    TorrozaContext.s_UserAgent.length() > 0) {
                conn.setRequestProperty ("User-Agent",
                        TorrozaContext.s_UserAgent);
            }

            if (usePost) {
                OutputStream outputStream = conn.getOutputStream ();
                // The body is written as UTF-8 before getResponseCode, which sends the request and
                // waits for the reply.
                outputStream.write (adTag.adPostParams.getBytes ("UTF-8"));

                TorrozaLog.v (position,
                        "postParams: " + adTag.adPostParams);
            }

            int statuscode = conn.getResponseCode();
            // Only 200 and 201 go on to parsing; any other code leaves status at -1, so it is
            // logged as empty.
            if ((statuscode != HttpURLConnection.HTTP_OK)
            && (statuscode != HttpURLConnection.HTTP_CREATED))
            {
                TorrozaLog.d("getAd got error http status: " + statuscode);
            } else {
                inStream = conn.getInputStream ();

                // VAST replies are parsed straight from the stream. Other replies are read whole,
                // and because readLine drops line breaks the lines are joined with no separator.
                if (adTag.networkId.equals ("VAST")) {
                    status = ((VideoAd) ad).prepare (inStream);
                } else {
                    StringBuilder htmlBuilder = new StringBuilder ();

                    bufferedReader = new BufferedReader (
                            new InputStreamReader (inStream), 4096);

                    String inputLine;

                    while ((inputLine = bufferedReader.readLine ()) != null)
                        htmlBuilder.append (inputLine);

                    String html = getAd (htmlBuilder, adTag);

                    // A filtered reply shorter than 32 characters counts as empty.
                    if ((html != null) &&
                            (html.length () >= 32))
                        status = ad.prepare (html);

                    else
                        status = -1;
                }
            }
        } catch (SocketTimeoutException e) {

            // A timeout maps to -2, unlike the other network errors, which map to -3.
            status = -2;

        } catch (UnknownHostException unknownHost) {

            status = -3;

            TorrozaLog.w (adTag.toString (),
                    "getAd UnknownHostException: "
                    + unknownHost.getMessage ());

        } catch (SocketException socketExcept) {

            status = -3;

            TorrozaLog.w (adTag.toString (),
                    "getAd SocketException: "
                    + socketExcept.getMessage ());

        } catch (Exception e) {

            TorrozaLog.w (adTag.toString (),
                    "getAd Exception: "
                    + e.getMessage ());

            status = -3;

            TorrozaLog.w (position,
                    "Fetch (URL) ad exception:" + e.toString ());

        } finally {
            // Each close has its own try, so one failure does not skip the others.
            try {
                if (inStream != null)
                    inStream.close ();
            } catch (Exception e) {

            }

            try {
                if (bufferedReader != null)
                    bufferedReader.close ();

            } catch (Exception e) {

            }

            try {
                if (conn != null)
                    conn.disconnect ();

            } catch (Exception e) {

            }
        }

        // Status 1, and any other value returned by prepare, is not logged here.
        switch (status) {
            case -2:
                TorrozaLog.d (position, "Error: no ad -- timeout");
                break;
            case -3:
                TorrozaLog.d (position, "Error: no ad -- unknown error");
                break;
            case -1:
                TorrozaLog.d (position, "Error: no ad -- empty");
                break;
        }

        // Every attempt is added to the report, failures included, along with its status.
        ad.addRequestToReport (status, adTag);

        if (blocking > 0) {

            synchronized (ad) {

                /**
                 * block until the ad signals or the wait times out
                 */
                try {
                    ad.wait (blocking);

                } catch (InterruptedException ie) {

                }
            }
        }

        // Any status other than 1 discards the ad, so callers only ever get a prepared ad or null.
        if (status != 1)
            ad = null;

        return ad;
    }


    private static Pattern s_AdPattern = null;

    private static String getAd (StringBuilder htmlBuilder, AdTag adTag) {

        boolean adTech = adTag.networkId.equals ("ADTECH");
        String html = htmlBuilder.toString ();
        // The lazy match ends each comment at its first "-->". Example: "a<!--x-->b<!--y-->c"
        // becomes "abc".
        String modified = html.replaceAll ("<!--(.|\n)*?-->", "");
        modified = modified.trim ();

        if (adTech) {

            if (adTag.adValidateRegex != null &&
                    adTag.adValidateRegex.length() > 0) {

                Pattern pat = Pattern.compile (adTag.adValidateRegex);

                Matcher matcher = pat.matcher (modified);
                if (matcher.find ()) {
                    modified = null;
                }
            }
        } else {

            // The shared pattern is compiled on first use and then reused.
            if (s_AdPattern == null) {

                // <((a|ref)\s+href|script|embed|object|link|img|http://)

                s_AdPattern = Pattern.compile (
                        "(?i)<((a|ref)\\s+href|script|embed|object|link|img|http://)");
            }

            Matcher m = s_AdPattern.matcher (modified);
            if (!m.find ()) {

                modified = null;
            }

        }

        return modified;
    }

    /**
     * get the TorrozaAdFetcher for a given position
     * creates a new one if not currently in the s_FetcherMap
     */
    static TorrozaAdFetcher getFetcher (String pos) {

        // Holding the map lock makes the lookup and the insert one step, so two callers with the
        // same position get the same fetcher.
        synchronized (s_FetcherMap) {

            TorrozaAdFetcher fetcher = s_FetcherMap.get (pos);
            if (null == fetcher) {

                fetcher = new TorrozaAdFetcher (pos);
                s_FetcherMap.put (pos, fetcher);
            }

            return fetcher;
        }
    }

    /**
     * check if ad fetching needs to be suspended
     */
    public static void checkSuspend () {

        // First blocks while banners are paused; checkPause does not use its position argument.
        checkPause ("RULE");

        synchronized (s_FetcherMap) {

            Collection<TorrozaAdFetcher> fetchers = s_FetcherMap.values ();
            for (Iterator<TorrozaAdFetcher> iter = fetchers.iterator ();
                    iter.hasNext ();) {

                TorrozaAdFetcher fetcher = iter.next ();
                // A single fetcher that is not suspended ends the check without waiting.
                if (!fetcher.m_Suspended)
                    return;
            }

            /**
             * All FetchThreads suspended
             * time to suspend ad downloading
             */

            try {
                TorrozaLog.i ("RULE", "Suspend download");
                // Waits, releasing the map lock, until a fetch thread with a visible context or
                // the removal of a banner notifies the map. It then waits up to another 250 ms,
                // which ends early on a further notify.
                s_FetcherMap.wait ();
                s_FetcherMap.wait (250);
                TorrozaLog.i ("RULE", "Resume download");
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * Add a new view:context to the fetcher
     */

    synchronized boolean add (TorrozaContext ctx) {

        boolean queued = false;

        // A position serves either banners or interstitials, fixed by the first queued context;
        // mixing the two throws.
        if (!m_RequestQ.isEmpty ()) {
            boolean newIsInterstitial = ctx.interstitialLayout() != null;
            boolean oldIsInterstitial = m_RequestQ.get(0).interstitialLayout() != null;
            if( newIsInterstitial != oldIsInterstitial )
                throw new IllegalStateException("Cannot use the same Torroza Mediation position for both Interstitial Ad and Banner Ad");
        }

        // Banners always queue. An interstitial is throttled when the queue is not empty. Example:
        // on an empty queue it is added and the thread starts or is nudged. At size 1 it is added
        // without a nudge. At size 2 or more it is refused and add returns false.
        boolean throttled = false;
        if (ctx.interstitialLayout() != null)
            throttled = !m_RequestQ.isEmpty();

        if (!throttled || m_RequestQ.size() <= 1) {

            m_RequestQ.add (ctx);

            if (!throttled) {

                // Checked under the same lock that running() uses to clear the field, so a context
                // added after the old thread chose to exit gets a new thread.
                if (m_FetchThread == null) {
                    m_FetchThread = new FetchThread ();
                    m_FetchThread.start ();
                } else
                    ctx.nudgeAdFetcher ();
            }

            queued = true;
        }

        return queued;
    }

    /**
     * Remove this view:context from the fetcher
     */

    synchronized public void remove (TorrozaContext ctx) {

        m_RequestQ.remove (ctx);

        // Removing a banner wakes a checkSuspend waiter so suspension is re-checked. Removing an
        // interstitial nudges the next queued interstitial, which add queued without a nudge.
        if (ctx.interstitialLayout() == null) {

            synchronized (s_FetcherMap) {
                s_FetcherMap.notify ();
            }

        } else if (!m_RequestQ.isEmpty()) {

            TorrozaContext first = m_RequestQ.get(0);
            if (first != null && first.interstitialLayout() != null) {

                first.nudgeAdFetcher();
            }
        }
    }

    synchronized void wake () {

        // Setting the flag before notify keeps a wake that arrives while the thread is busy from
        // being lost.
        m_Ready = true;

        notify ();
    }

    private synchronized void myWait () {

        // Returns at once if a wake is pending, and clears the flag either way, so one wake
        // releases at most one wait.
        if (!m_Ready) {
            try {
                wait ();
            } catch (InterruptedException ie) {}
        }

        m_Ready = false;
    }

    private synchronized boolean running () {

        boolean running = true;

        // Runs under the fetcher's lock, so the empty check and the clearing of m_FetchThread
        // cannot interleave with add.
        if (m_RequestQ.isEmpty ()) {
            m_FetchThread = null;
            running = false;
            m_Suspended = true;
        }

        return running;
    }

    public static void nudgeAllFetchers () {

        synchronized (s_FetcherMap) {

            Collection<TorrozaAdFetcher> fetchers = s_FetcherMap.values ();
            for (Iterator<TorrozaAdFetcher> iter = fetchers.iterator ();
            iter.hasNext ();) {

                TorrozaAdFetcher torrozaAdFetcher = iter.next ();

                // Setting the ready flag as well as calling notifyAll means fetchers that are not
                // waiting right now skip their next wait.
                synchronized (torrozaAdFetcher) {
                    torrozaAdFetcher.notifyAll ();
                    torrozaAdFetcher.m_Ready = true;
                }
            }
        }
    }

    /**
     * Checks once rather than in a loop, so any notify on the class monitor lets the caller
     * continue.
     */
    static synchronized public void checkPause (String position) {

        if (s_BannarPaused) {

            try {
                // Static synchronized methods lock TorrozaAdFetcher.class, so this wait releases
                // that monitor and resumes on pauseBannar(false).
                TorrozaAdFetcher.class.wait ();
            } catch (InterruptedException ie) { }
        }
    }

    /**
     * Unpausing wakes every thread blocked in checkPause.
     */
    synchronized private static void pauseBannar (boolean pause) {

        s_BannarPaused = pause;
        if (!s_BannarPaused) {
            TorrozaAdFetcher.class.notifyAll ();
        }
    }

    /**
     * Adds up the queued contexts of all fetchers under the map lock and flushes the report only
     * when that total is zero.
     */
    private class FlushReport extends NonBlockingTimerTask {
        @Override
        public void runTask () {
            /*
             * Flush the report once no fetcher has pending requests
             */
            int active = 0;
            synchronized (s_FetcherMap) {
                Collection<TorrozaAdFetcher> fetchers = s_FetcherMap.values ();
                for (Iterator<TorrozaAdFetcher> iter = fetchers.iterator ();
                        iter.hasNext ();) {

                    TorrozaAdFetcher fetcher = iter.next ();
                    active += fetcher.m_RequestQ.size ();
                }

            }

            if (0 == active)
                AdReport2.flushReport (true);
        }
    }
}
