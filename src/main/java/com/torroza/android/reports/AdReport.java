/*
 * Batches ad service records into JSON reports and uploads them to the mediation server. A single
 * shared AdReport instance holds the event list, and every static method that changes it takes the
 * class lock. Callers register services with add and trigger flushReport directly or through
 * checkSendReport. flushReport prepares each service, serializes those ready to go and schedules a
 * ReportTask on the shared SDK timer. While toJson runs, services raise the ad and click
 * checkpoint counters, which block further flushes until the upload finishes; a 200 or 201 commits
 * and any other outcome rolls back so the data is resent.
 */
package com.torroza.android.reports;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.TorrozaContext;
import com.torroza.android.TorrozaLog;
import com.torroza.android.NonBlockingTimerTask;
import com.torroza.android.rules.Rule;
import com.torroza.android.rules.RuleMgr;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdReport
   {
   private final static String s_LogSubTag = "REPORT";
   /**
    * Set when an upload is scheduled and cleared by the task as soon as it starts running.
    */
   private static volatile ReportTask s_ReportTask;

   /**
    * Highest ad request sequence in the report being uploaded; a nonzero value blocks flushReport,
    * and -1 marks a restore in progress.
    */
   static int s_AdCheckPoint = 0;
   /**
    * Highest click sequence in the report being uploaded; a nonzero value also blocks flushReport.
    */
   static int s_ClickCheckPoint = 0;

   /**
    * While true, flushReport creates no report.
    */
   static volatile boolean s_Wait4VideoClick = false;

   private final ArrayList<AdService> events = new ArrayList<AdService>();
   /**
    * Start of the interval that checkSendReport compares against Rule.reportFrequency; reset each
    * time a report is scheduled.
    */
   private long m_LastReport = System.currentTimeMillis();
   private final Timer m_timer = NonBlockingTimerTask.s_SDKTimer;

   private static AdReport s_Report = new AdReport();

   /**
    * Serializes non-empty services in list order, stopping at the first one that returns null so
    * later services are never reported ahead of it. If even the first service is not ready, it is
    * marked ready so the next flush includes it, and null is returned. ForceAll is passed through
    * so services with a pending ad can report anyway.
    */
   String toJson(boolean ForceAll) throws JSONException
      {
      String data = null;
      JSONObject report = new JSONObject();
      JSONArray svcs = new JSONArray();
      int idx = 0;

      for (AdService svc : events)
         {
         if (svc.isEmpty()) continue;
         JSONObject jsc = svc.toJson(ForceAll);
         if (jsc != null)
            {
            svcs.put(idx++, jsc);
            }
         else if (idx == 0)
            {
            svc.readyToReport();
            TorrozaLog.d(s_LogSubTag, "Would block report -- push over");
            break;
            }
         else
            break;
         }
      if (idx != 0)
         {
         report.put("events", svcs);
         data = report.toString();
         }
      return data;
      }

   /**
    * Returns a new service that is not yet in the list; adding it is left to add. It also prunes
    * services for the same position that hold no requests or click and are older than 120000 ms,
    * so a service created at 0 ms is dropped by a call at 120001 ms.
    */
   public synchronized static AdService getService(String position)
      {
      AdService ads = new AdService(position);
      long now = System.currentTimeMillis();

      for(int i=0;i<s_Report.events.size();)
         {
         AdService s = s_Report.events.get(i);
         if (position.equals(s.position) && now > s.timestamp + 120000L && s.isEmpty())
            s_Report.events.remove(i);     //         With no adrequests. Delete this service
         else
            i += 1;
         }
      return ads;
      }

   /**
    * Looks up a service by position and ID, creating and listing one when none matches, as done
    * while restoring stored data.
    */
   static synchronized AdService findService(String position, int serviceId)
      {
      for (AdService svc : s_Report.events)
         {
         if (position.equals(svc.position) && svc.m_ServiceID == serviceId)
            return svc;
         }

      AdService svc = AdReport.getService(position);
      s_Report.events.add(svc);
      svc.timestamp = -1 /* FAKE TIME FOR RESTORING*/;
      // setSequence also pushes the ID counter past serviceId, so services created later do not
      // reuse it.
      svc.setSequence(serviceId);
      // Restored data is reported without waiting for an ad view.
      svc.readyToReport();
      return svc;
      }
   
   /**
    * Flushes once the list reaches the batch size or the report interval has passed since the last
    * scheduled report; with a 60000 ms frequency, a report scheduled at 10000 allows the next at
    * 70000.
    */
   public synchronized static void checkSendReport()
      {
      if (s_Report.events.size() >= Rule.batchSize() || 
          System.currentTimeMillis() >= s_Report.m_LastReport + Rule.reportFrequency())
         flushReport(false);
      }

   /**
    * A service already in the list is neither re-added nor re-persisted; otherwise each of its
    * current requests is stored through ReportMgr.
    */
   public synchronized static void add(AdService reportService)
      {
      if (!s_Report.events.contains(reportService))
         {
         s_Report.events.add(reportService);
         reportService.persist();
         }
      }

   synchronized static void remove(AdService reportService)
      {
      s_Report.events.remove(reportService);
      }

   /**
    * Runs after a successful upload: each service drops what it sent and is removed when nothing
    * is left. The highest sent sequences then go to ReportMgr before the checkpoints are zeroed to
    * allow the next flush.
    */
   private synchronized static void commitCheckPoint()
      {
      int idxRemove = 0;
      for (int i = 0; i < s_Report.events.size();)
         {
         AdService s = s_Report.events.get(i);
         if (s.commitCheckPoint())
            {
            idxRemove += 1;
            s_Report.events.remove(i);
            }
         else i += 1;
         }
      ReportMgr.commitCheckPoint(s_AdCheckPoint, s_ClickCheckPoint);

      s_AdCheckPoint = 0;
      s_ClickCheckPoint = 0;
      }

   /**
    * Clears each service's sent markers so nothing is dropped, and zeroes the checkpoints so a
    * later flush reports the same data again.
    */
   private synchronized static void rollback()
      {
      for (AdService s : s_Report.events)
         s.rollback();
      s_AdCheckPoint = 0;
      s_ClickCheckPoint = 0;
      }

   /**
    * Storing -1 in the ad checkpoint blocks flushReport and makes isRestoring true, so clicks
    * added during the restore are not stored again.
    */
   static void restoring()  
      {
      s_AdCheckPoint = -1; 
      }

   /**
    * Ends the restore and stores, through ReportMgr, each request and click that still has
    * sequence -1.
    */
   static void commitRestore()
      {
      s_AdCheckPoint = 0;
      for (AdService r : s_Report.events)
         r.commitRestore();
      }

   static boolean isRestoring()  
      {
      return s_AdCheckPoint == -1; 
      }

   public synchronized static void markWait4VideoClick(boolean wait4click)
      {
      s_Wait4VideoClick = wait4click;
      }

   /**
    * Lets each service fill in its response time and readiness before serialization; returns false
    * for an empty list, which ends the flush.
    */
   private static boolean prepare()
      {
      boolean send = false;
      if (s_Report.events != null && s_Report.events.size() != 0)
         {
         for (AdService svc: s_Report.events)
            svc.prepare();
         send = true;
         }

      return send;
      }

   private static String getReportServlet()
      {
      return TorrozaAdManager.getMediationURL() + "/adEvents";
      }

   /**
    * Order matters: toJson sets the checkpoints as a side effect, so the busy checks must come
    * first, and the checkpoints stay set until ReportTask commits or rolls back. A null report
    * schedules nothing and leaves the last report time unchanged.
    */
   public synchronized static void flushReport(boolean doForced)
      {
      if (s_Wait4VideoClick) return;             // Video in progress, don't create report
      if (s_AdCheckPoint != 0) return;           // busy, skip report        
      if (s_ClickCheckPoint != 0) return;        // busy, skip report
      if (!prepare()) return;
      try
         {
         String report = s_Report.toJson(doForced);
         if (report != null) 
            {
            s_ReportTask = new ReportTask(report);         // send report on SDK thread
            s_Report.m_timer.schedule(s_ReportTask, 100);  // wait 100 msec
            s_Report.m_LastReport = System.currentTimeMillis();
            }
         } 
      catch (JSONException e)
         {  
         }
      }

   /**
    * Uploads one serialized report on the SDK timer thread and settles the checkpoints according
    * to the response.
    */
   private static class ReportTask extends NonBlockingTimerTask
      {
      private final String m_Report;

      ReportTask(String report)
         {
         m_Report = report;
         }

      @Override
      public void runTask()
         {
         // Clears the pending task under the same lock the static methods use.
         synchronized (AdReport.class)
            {
            s_ReportTask = null;
            }         
         String strUrl = getReportServlet();
         HttpURLConnection urlc = null;
         OutputStream os = null;
         int responseCode = -1;

         try
            {                 
            URL url = new URL(strUrl);
            HttpURLConnection.setFollowRedirects(true);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setConnectTimeout(30000);
            urlc.setReadTimeout(30000);                    
            urlc.setDoOutput(true);                    
            urlc.setRequestProperty("Connection", "close");
            urlc.setRequestMethod("POST"); 
            if (TorrozaContext.s_UserAgent != null && TorrozaContext.s_UserAgent.length() > 0)
               urlc.setRequestProperty("User-Agent", TorrozaContext.s_UserAgent);
            RuleMgr.setCookies(urlc);
                   
            os = urlc.getOutputStream();

            // The body is the form parameters from RuleMgr followed by a data field holding the
            // URL-encoded JSON report.
            StringBuilder params = RuleMgr.getTorrozaRequestParams();
            params.append("&").append("data").append("=").append(URLEncoder.encode(m_Report, "UTF-8")); // Ad report data

            //write the post data to socket 
            os.write(params.toString().getBytes("UTF-8"));

            RuleMgr.saveCookies(urlc, s_LogSubTag);
            
            TorrozaLog.vv(s_LogSubTag, m_Report); 
            responseCode = urlc.getResponseCode();
            TorrozaLog.d(s_LogSubTag, "Report upload status = " + responseCode);
            }
         catch (Exception nx)
            {
            // An exception leaves responseCode at -1, so the finally block rolls back.
            TorrozaLog.w(s_LogSubTag, "Report upload exception: " + nx.getMessage() + ":" + nx.toString()); 
            }
         finally
            {
            // Only 200 or 201 counts as delivered; every other code, including -1, rolls back, and
            // this settles before the stream and connection are closed.
            if (responseCode == HttpURLConnection.HTTP_OK || 
                responseCode == HttpURLConnection.HTTP_CREATED)
               commitCheckPoint();
            else
               rollback();
            if (os != null)
               {
               try
                  {
                  os.close();
                  }
               catch (Exception svrEx)
                  {
                  }
               }
            if (urlc != null)
               {
               try
                  {
                  urlc.disconnect();
                  }
               catch (Exception svrEx)
                  {
                  }
               }
            }
         }
      }
   }
