/*
 * Records one ad request cycle for a position: the ad network requests made, at most one click,
 * and timing and status, numbered by a process-wide ID counter. AdReport serializes it with
 * toJson, which marks what was included and raises the report checkpoints. After a successful
 * upload, commitCheckPoint drops exactly that data, while rollback clears the marks so the data is
 * sent again. New requests and clicks are also stored through ReportMgr, and commitRestore stores
 * the restored ones that have no sequence.
 */
package com.torroza.android.reports;

import com.torroza.android.Ad;
import com.torroza.android.TorrozaAdView;
import com.torroza.android.TorrozaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdService
   {

   final int cached;
   int m_ServiceID;
   /**
    * The single click recorded for this service; later clicks are refused.
    */
   private AdEvent adEvents;
   private final ArrayList<AdRequest> adNetRequests = new ArrayList<AdRequest>();
   final String position;
   int responseTime;
   int status;
   long timestamp;

   /**
    * Set when toJson includes requests; m_RequestsSent counts them, so requests added during the
    * upload survive commitCheckPoint.
    */
   private boolean m_RequestCheckPoint;
   private int m_RequestsSent;
   /**
    * Set when toJson includes the click; while set, addEvent accepts no new click.
    */
   private boolean m_EventCheckPoint;
   /**
    * Lets a service with status 1 be reported; set by readyToReport.
    */
   boolean m_OkToReport;
   TorrozaAdView m_AdView = null;
   private static int s_ServiceID = 0;

   private static synchronized int getSequence() { return s_ServiceID++; }

   /**
    * Keeps the counter ahead of restored IDs: restoring ID 7 while the counter is at 3 moves it to
    * 8.
    */
   private static synchronized void checkSequence(int seq) 
      { 
      if (seq >= s_ServiceID)
         s_ServiceID = seq + 1; 
      }

   AdService(String position)
      {   
      this.position = position;
      this.status = -1;
      this.timestamp = System.currentTimeMillis();
      this.cached = 0;
      this.responseTime = -1;
      m_ServiceID = getSequence();
      }

   /**
    * Returns null when there is nothing to send, or when a pending ad (status 1) is not yet ready
    * and ForceAll is false. Otherwise it marks the included requests and click as sent and raises
    * AdReport's checkpoints to the highest sequences seen.
    */
   synchronized JSONObject toJson(boolean ForceAll) throws JSONException
      {
      JSONObject jsc = null;

      if (adNetRequests.isEmpty() && adEvents == null) return jsc;  // JSC contains no AdRequests or click

      if (status == 1 && !m_OkToReport && !ForceAll)            // ad not yet ready to report
         {
         return jsc;
         }

      jsc = new JSONObject();
      jsc.put("position", position);
      jsc.put("status", status);
      jsc.put("timestamp", timestamp);
      jsc.put("responseTime", responseTime);
      jsc.put("cached", cached);
      int idx = 0;

      if (!adNetRequests.isEmpty())
         {
         JSONArray jres = new JSONArray();
         JSONObject jre;
         m_RequestCheckPoint = true;
         m_RequestsSent = adNetRequests.size();
         for (AdRequest result : adNetRequests)
            {
            jre = result.toJson();
            if (result.adSequence > AdReport.s_AdCheckPoint)
               AdReport.s_AdCheckPoint = result.adSequence;
            jres.put(idx++, jre);
            }
         jsc.put("adNetRequests", jres);
         }

      if (adEvents != null)
         {
         JSONArray jes = new JSONArray();
         JSONObject jcs;
         m_EventCheckPoint = true;
         jcs = adEvents.toJson();
         if (adEvents.clickSequence > AdReport.s_ClickCheckPoint)
            AdReport.s_ClickCheckPoint = adEvents.clickSequence;
         jes.put(0, jcs);
         jsc.put("adEvents", jes);
         }

      return jsc;
      }

   /**
    * A request that has no stored sequence and a status of 1 sets the service status to 1 while it
    * is still unset, which holds the service back in toJson until it is ready.
    */
   public synchronized void addRequest(AdRequest result)
      {
      if (result.adSequence == -1 && status == -1 && 
          result.m_Status == 1)
         status = 1;

      adNetRequests.add(result);
      }

   /**
    * Elapsed milliseconds since timestamp, which setAdView resets.
    */
   public void requestCompleted()
      {
      responseTime = (int) (System.currentTimeMillis() - timestamp);
      }

   /**
    * Accepts a click only when none is held, no sent click awaits commit, and at least one request
    * exists, and returns whether the click was taken. A click without a sequence is stored through
    * ReportMgr unless a restore is running, and the service is then put in the report list.
    */
   public synchronized boolean addEvent(AdEvent event)
      {
      if (adEvents == null && !m_EventCheckPoint && !adNetRequests.isEmpty())
         {
         if (event.clickSequence == -1 && !AdReport.isRestoring())
            ReportMgr.insert(this, event);

         adEvents = event;
         TorrozaLog.i(position, "AD Clicked");
         if (!adNetRequests.isEmpty())
            AdReport.add(this);
         return true;
         }
      TorrozaLog.i(position, "AD Clicked again. Stats will only reflect the first click.");
      return false;
      }

   synchronized void commitRestore()
      {
      for (AdRequest r : adNetRequests)
         {
         if (r.adSequence == -1)
            {
            ReportMgr.insert(this, r);
            }
         }
      if (adEvents != null && adEvents.clickSequence == -1)
         ReportMgr.insert(this, adEvents);
      }

   void prepare()
      {
      // A service that never completed gets the time elapsed so far, so the report always carries
      // a response time.
      if (responseTime == -1)
         responseTime = (int) (System.currentTimeMillis() - timestamp);
      // A held ad view is checked on each flush until it reports ready, then readyToReport
      // releases it.
      if (m_AdView != null && !m_OkToReport && Ad.readyToReport(m_AdView))
         readyToReport();
      }

   synchronized boolean commitCheckPoint()
      {
      // Example: with 3 requests sent and 1 added during the upload, 1 remains and the service is
      // kept.
      if (m_RequestCheckPoint)
         {
         adNetRequests.subList(0, m_RequestsSent).clear();     // only those sent; later ones wait
         m_RequestsSent = 0;
         }
      if (m_EventCheckPoint)
         adEvents = null;
      // True means the service has nothing left to send and can be dropped; a request or click
      // that came after the report keeps it.
      return (m_RequestCheckPoint && isEmpty());
      }   

   synchronized void rollback()
      {
      m_RequestCheckPoint = m_EventCheckPoint = false;     // commitCheckPoint will not remove adrequests
      }  

   /**
    * Also drops the ad view reference, so prepare stops polling it.
    */
   public void readyToReport()                             // notification that all information is available
      {
      m_OkToReport = true;
      m_AdView = null;
      }

   boolean isEmpty()
      {
      return (adNetRequests.isEmpty() && adEvents == null);
      }

   void setSequence(int id)
      {
      m_ServiceID = id;
      checkSequence(id);
      }

   public void setAdView(TorrozaAdView adView)
      {
      m_AdView = adView;
      timestamp = System.currentTimeMillis();
      }

   /**
    * Stores each current request through ReportMgr; AdReport.add calls this only when the service
    * first joins the list.
    */
   void persist()
      {
      for (AdRequest a : adNetRequests)
         ReportMgr.insert(this, a);
      }

   public TorrozaAdView getAdView()
      {
      return m_AdView;
      }
   }
