/*
 * Keeps ad report records for network requests, clicks and displays in three SQLite tables so they
 * survive a restart, and rebuilds the in-memory report state from them on startup. start creates
 * the single instance once, placing construction between AdReport2.restoring and
 * AdReport2.commitRestore. The constructor opens the database, compiles one insert and one delete
 * statement per table, then reads every stored row back into AdService2 objects through AdReport2.
 * The static insert overloads each write one row and copy its generated id onto the event object,
 * and commitCheckPoint deletes every row up to a given id in each table. Every method that binds
 * or runs the shared compiled statements is static synchronized, or is reached from one, so no two
 * threads bind them at the same time.
 */
package com.torroza.android.reports2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.TorrozaLog;

public class ReportMgr2 {

    /**
     * Create a helper object to create, open, and/or manage a database. The database is not actually created or opened until one of its methods is called.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        /**
         * SQLiteOpenHelper compares this value with the version stored in an existing database
         * file; raising it sends existing installs through onUpgrade, which drops all three tables
         * and every record still in them.
         */
        private static final int DATABASE_VERSION = 10;
        /**
         * Evaluated once, when OpenHelper is initialised, from TorrozaAdManager.getDCN(); a
         * different value opens a different database file, with none of the earlier records.
         */
        private static final String DATABASE_NAME = "Torroza_" + TorrozaAdManager.getDCN() + "_Cache.db";

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * This method will be called when the database is created for the first time.
         */
        @Override
        public void onCreate( SQLiteDatabase db) {

            // seq is declared INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid and
            // fills it in on insert; the inserts never bind it, and executeInsert returns it.
            String tableCreationSQL = "CREATE TABLE " + REQUEST_TABLE + "(" 
                                      + SEQUENCE      + SEQUENCE_TYPE + "," 
                                      + POSITION      + POS_TYPE      + "," 
                                      + POS_SEQ       + POS_SEQ_TYPE  + "," 
                                      + STATUS        + STATUS_TYPE   + "," 
                                      + TIMESTAMP     + TIMESTAMP_TYPE    + "," 
                                      + RESPONSE_TIME + RESPONSE_TIME_TYPE    + "," 
                                      + TAGID         + TAGID_TYPE    + "," 
                                      + BUYER         + BUYER_TYPE    + "," 
                                      + PRU           + PRU_TYPE      + ")";
            db.execSQL(tableCreationSQL);

            // Click rows keep only where and when the click happened, with no status, response
            // time, buyer or pru columns.
            tableCreationSQL = "CREATE TABLE " + CLICK_TABLE + "(" 
                               + SEQUENCE      + SEQUENCE_TYPE + "," 
                               + POSITION      + POS_TYPE      + "," 
                               + POS_SEQ       + POS_SEQ_TYPE  + "," 
                               + TIMESTAMP     + TIMESTAMP_TYPE    + "," 
                               + TAGID         + TAGID_TYPE + ")";
            db.execSQL(tableCreationSQL);

            tableCreationSQL = "CREATE TABLE " + DISPLAY_TABLE + "(" 
                               + SEQUENCE      + SEQUENCE_TYPE + "," 
                               + POSITION      + POS_TYPE      + "," 
                               + POS_SEQ       + POS_SEQ_TYPE  + "," 
                               + TIMESTAMP     + TIMESTAMP_TYPE    + "," 
                               + TAGID         + TAGID_TYPE    + "," 
                               + BUYER         + BUYER_TYPE    + "," 
                               + PRU           + PRU_TYPE      + ")" ;
            db.execSQL( tableCreationSQL);
        }

        /**
         * This method will be called when the database needs to be upgraded.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int currVersion, int latestVersion) {

            // The version numbers are not examined: any upgrade discards all stored records and
            // rebuilds the current schema from onCreate.
            TorrozaLog.i( s_LogSubTag, "Re-created DB");

            db.execSQL("DROP TABLE IF EXISTS " + REQUEST_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CLICK_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DISPLAY_TABLE);
            onCreate( db);
        }
    } // end of class OpenHelper

    //-------------------------

    private static final String BUYER = "buyer";

    // DB Database Table names

    private static final String REQUEST_TABLE = "reqTable";
    private static final String CLICK_TABLE = "clickTable";
    /**
     * Table names are only used when onCreate runs, so a renamed table reaches existing installs
     * only together with a raised DATABASE_VERSION.
     */
    private static final String DISPLAY_TABLE = "diplayTable";

    // DB table field names

    private static final String SEQUENCE = "seq";
    private static final String POSITION = "pos";
    private static final String POS_SEQ = "posSeq";
    private static final String STATUS = "st";
    private static final String TIMESTAMP = "ts";
    private static final String RESPONSE_TIME = "respTime";
    private static final String TAGID = "tagId";
    private static final String SOURCE = "source";
    private static final String PRU = "pru";

    // type names

    private static final String SEQUENCE_TYPE = " INTEGER PRIMARY KEY";
    private static final String POS_TYPE = " TEXT";
    private static final String POS_SEQ_TYPE = " INTEGER";
    private static final String STATUS_TYPE = " INTEGER";
    private static final String TIMESTAMP_TYPE = " INTEGER";
    private static final String RESPONSE_TIME_TYPE = " INTEGER";
    private static final String TAGID_TYPE = " TEXT";
    private static final String SOURCE_TYPE = " TEXT";

    private static final String PRIMARY_KEY = " INTEGER PRIMARY KEY";
    private static final String INTEGER = " INTEGER";
    private static final String TEXT = " TEXT";
    private static final String PRU_TYPE = " TEXT";
    private static final String BUYER_TYPE = " TEXT";

    private static final String s_LogSubTag = "REPORT";
    /**
     * Set only by start. The insert methods dereference it without a check, so start must have run
     * before any of them; commitCheckPoint instead returns quietly while it is null.
     */
    private static ReportMgr2 s_ReportMgr = null;

    public static synchronized void start( Context context) {

        // The null check means later calls do nothing. restoring and commitRestore surround the
        // constructor because the constructor's selectAll pushes the restored rows into AdReport2.
        if (s_ReportMgr == null) {
            AdReport2.restoring();
            s_ReportMgr = new ReportMgr2( context);
            AdReport2.commitRestore();
        }
    }

    private final Context context;

    private final SQLiteDatabase writer;
    private final SQLiteDatabase reader;

    private final SQLiteStatement insertRequestStmt;
    private final SQLiteStatement insertEventStmt;
    private final SQLiteStatement insertDisplayStmt;

    private final SQLiteStatement deleteRequestsStmt;
    private final SQLiteStatement deleteEventsStmt;
    private final SQLiteStatement deleteDisplayStmt;

    //------

    private ReportMgr2( Context context) {

        this.context = context;
        OpenHelper dbOpenHelper = new OpenHelper( this.context);
        // Both handles come from the same helper; once the writable database is open,
        // getReadableDatabase hands back that same open database.
        writer = dbOpenHelper.getWritableDatabase();
        reader = dbOpenHelper.getReadableDatabase();

        // insert into reqTable(pos,posSeq,st,ts,respTime,tagId) values(?,?,?,?,?,?)

        String sql = "insert into " + REQUEST_TABLE + "("
                                       + POSITION + "," 
                                       + POS_SEQ + ","
                                       + STATUS + "," 
                                       + TIMESTAMP + ","
                                       + RESPONSE_TIME + ","
                                       + TAGID + ")"
                                       + " values(?,?,?,?,?,?)";
        // Each statement is compiled once and reused. Bound values stay on a statement between
        // executions, which is why each insert method binds every parameter it depends on.
        insertRequestStmt = writer.compileStatement( sql);

        // insert into clickTable(pos,posSeq,ts,tagId) values(?,?,?,?)

        sql = "insert into " + CLICK_TABLE + "("
                                   + POSITION + "," 
                                   + POS_SEQ + ","
                                   + TIMESTAMP + ","
                                   + TAGID + ")"
                                   + " values(?,?,?,?)";
        insertEventStmt = writer.compileStatement( sql);

        // insert into diplayTable(pos,posSeq,ts,tagId,buyer,pru) values(?,?,?,?,?,?)

        sql = "insert into " + DISPLAY_TABLE + "("
                                       + POSITION + "," 
                                       + POS_SEQ + ","
                                       + TIMESTAMP + ','
                                       + TAGID + ","
                                       + BUYER + ","
                                       + PRU + ")"
                                       + " values(?,?,?,?,?,?)";
        // Parameter indexes 1 to 6 follow this column list: position, service id, timestamp, tag,
        // buyer, pru.
        insertDisplayStmt = writer.compileStatement( sql);

        //----------- delete statements

        sql = "delete from " + REQUEST_TABLE 
                                       + " WHERE " + SEQUENCE + "<=?";
        // Removes every request row whose seq is at or below the bound value; for example, binding
        // 42 removes rows 1 to 42 and keeps row 43, written after that checkpoint value was taken.
        deleteRequestsStmt = writer.compileStatement( sql);

        sql = "delete from " + CLICK_TABLE 
                                + " WHERE " + SEQUENCE + "<=?";
        deleteEventsStmt = writer.compileStatement( sql);

        sql = "delete from " + DISPLAY_TABLE 
                                + " WHERE " + SEQUENCE + "<=?";
        deleteDisplayStmt = writer.compileStatement( sql);

        // Runs after all six statements are compiled, and while start still holds the class lock.
        selectAll(); // restore info
    }

    // INSERT AdNet Request Information

    public static synchronized void insert( AdService2 service, AdNetRequest adNetRequest) {

        SQLiteStatement insertReportStmt = s_ReportMgr.insertRequestStmt;

        // The six bindings match the column list of insertRequestStmt in order.
        insertReportStmt.bindString( 1, service.position);
        insertReportStmt.bindLong( 2, service.m_ServiceID);
        insertReportStmt.bindLong( 3, adNetRequest.m_Status);
        insertReportStmt.bindLong( 4, adNetRequest.m_Timestamp);
        insertReportStmt.bindLong( 5, adNetRequest.responseTime);
        insertReportStmt.bindString( 6, adNetRequest.tagId);

        long rowNum = insertReportStmt.executeInsert();
        // The new row id is narrowed to int and kept as adSequence; it is the seq value that
        // deleteRequestsStmt compares against.
        adNetRequest.adSequence = (int) rowNum;
        TorrozaLog.d( s_LogSubTag, "insert record adnet: " + service.m_ServiceID + " tag:" + adNetRequest.tagId
                      + " status:" + adNetRequest.m_Status +" objSeq:"+adNetRequest.objSeq+" adSeq:" + adNetRequest.adSequence);
    }

    /**
     * SAVE banner click event
     */
    public static synchronized void insert( AdService2 service, AdClick adEvent) {

        // SQLiteStatement.bindString throws on a null value, so such a click is not stored and its
        // clickSequence is left unset.
        if (adEvent.tag == null || service.position == null) return; // safeguard

        SQLiteStatement insertReportStmt = s_ReportMgr.insertEventStmt;

        insertReportStmt.bindString( 1, service.position);
        insertReportStmt.bindLong( 2, service.m_ServiceID);
        insertReportStmt.bindLong( 3, adEvent.timestamp);
        insertReportStmt.bindString( 4, adEvent.tag);

        long rowNum = insertReportStmt.executeInsert();
        adEvent.clickSequence = (int) rowNum;
        TorrozaLog.d( s_LogSubTag, "insert record click: " + service.m_ServiceID 
                      + " tag: " + adEvent.tag + "pos: " + service.position);
    }

    // insert AdDisplay Event

    public static synchronized void insert( AdService2 service, AdDisplay adEvent) {

        SQLiteStatement insertReportStmt = s_ReportMgr.insertDisplayStmt;

        // unbound optional columns must be stored as null, not the previous row's values
        insertReportStmt.clearBindings();
        insertReportStmt.bindString( 1, service.position);
        insertReportStmt.bindLong( 2, service.m_ServiceID);
        insertReportStmt.bindLong( 3, adEvent.timestamp);

        // tag, buyer and pru are optional; any of them that is null stays a SQL NULL because of
        // the clearBindings call above.
        if (adEvent.tag != null)
            insertReportStmt.bindString( 4, adEvent.tag);
        if (adEvent.buyer != null)
            insertReportStmt.bindString( 5, adEvent.buyer);
        if (adEvent.pru != null)
            insertReportStmt.bindString( 6, adEvent.pru);

        long rowNum = insertReportStmt.executeInsert();
        // dispSequence receives the row id that deleteDisplayStmt later compares against.
        adEvent.dispSequence = (int) rowNum;
        TorrozaLog.d( s_LogSubTag , "insert record display: " + service.m_ServiceID  
                     + " tag: " +  adEvent.tag + "pos: " + service.position);
    }

    /**
     * tell the manager to remove all records up to this point
     * 
     * @param requestSeq
     *            - index to report requests
     * @param clickSeq
     *            - index to report clicks
     * @param displaySeq
     *            - index to report displays
     */

    static synchronized void commitCheckPoint( int requestSeq, int clickSeq, int displaySeq) {

        if (s_ReportMgr == null)
            return;

        // The three deletes are independent, each with its own bound. Passing 0 for one table
        // deletes nothing there, because SQLite assigns row ids starting at 1.
        SQLiteStatement delReportStmt = s_ReportMgr.deleteRequestsStmt;
        delReportStmt.bindLong( 1, requestSeq);
        delReportStmt.execute();

        delReportStmt = s_ReportMgr.deleteEventsStmt;
        delReportStmt.bindLong( 1, clickSeq);
        delReportStmt.execute();

        delReportStmt = s_ReportMgr.deleteDisplayStmt;
        delReportStmt.bindLong( 1, displaySeq);
        delReportStmt.execute();

        TorrozaLog.i( s_LogSubTag, "deleted records, r:"+requestSeq+" c:"+clickSeq+" d:"+displaySeq);
    }

    //-------------

    private void selectAll() { // from earlier report

        // An exception from one reader stops the readers after it; for example, a failure in
        // readClicks means readDisplays never runs. The rows themselves stay in the database.
        try {
            readRequests();
            readClicks();
            readDisplays();
        }
        catch (Exception e) {
            TorrozaLog.w( s_LogSubTag, e.getMessage() + ":" + e.toString());
        }
    }

    private void readRequests() {

        String[] columns = new String[] { SEQUENCE, POSITION, POS_SEQ, STATUS, TIMESTAMP, RESPONSE_TIME, TAGID };

        // There is no ORDER BY, so rows come back in whatever order SQLite scans the table.
        Cursor cursor = reader.query( REQUEST_TABLE, columns, null, null, null, null, null);

        int recordsRead = 0;
        if (cursor.moveToFirst()) {

            do {

                // colIndx walks the cursor in the order of the columns array, so both must be
                // changed together.
                int colIndx = 0;
                int adSequence = cursor.getInt( colIndx++);
                String position = cursor.getString( colIndx++);
                int posSequence = cursor.getInt( colIndx++);
                int status = cursor.getInt( colIndx++);
                long timestamp = cursor.getLong( colIndx++);
                int responseTime = cursor.getInt( colIndx++);
                String tagId = cursor.getString( colIndx++);

                AdNetRequest adNetRequest = new AdNetRequest(status, timestamp, tagId);

                adNetRequest.adSequence = adSequence;
                adNetRequest.responseTime = responseTime;

                // Every row with the same position and posSequence updates the same service object
                // returned here.
                AdService2 service = AdReport2.findService( position, posSequence);
                service.status = status;
                // -1 marks a service with no start time yet, so the first request row read for it
                // provides one.
                if (service.timestamp == -1) {
                    service.timestamp = timestamp;
                }

                // Example: service.timestamp 1000, row timestamp 1500 and responseTime 200 give
                // 700. Only a larger value replaces the stored one, so the service ends with the
                // largest total across its rows.
                int cumulResponseTime = (int) (responseTime + (timestamp - service.timestamp));  // response time is cumulative
                if (cumulResponseTime > service.responseTime) {
                    service.responseTime = cumulResponseTime;
                }

                // Marks the service as rebuilt from stored rows rather than from live traffic.
                service.restored = true;

                AdReport2.addAdNetRequest( service, adNetRequest);
                recordsRead++;
                TorrozaLog.d( s_LogSubTag, "read record adnet: " + posSequence + " tag: " + tagId + "status: " + status);

            }
            while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (recordsRead > 0) {
            TorrozaLog.i( s_LogSubTag , "read back " + recordsRead + " request records");
        }
    }

    private void readClicks() {

        String[] columns = new String[] { SEQUENCE, POSITION, POS_SEQ, TIMESTAMP, TAGID };

        Cursor cursor = reader.query( CLICK_TABLE, columns, null, null, null, null, null);

        int recordsRead = 0;
        if (cursor.moveToFirst()) {

            do {
                int colIndx = 0;
                cursor.getInt( colIndx++); // sequence column, not needed here
                String position = cursor.getString( colIndx++);
                int posSequence = cursor.getInt( colIndx++);
                long timestamp = cursor.getLong( colIndx++);
                String tagId = cursor.getString( colIndx++);

                AdClick adEvent = new AdClick(position, tagId);
                adEvent.timestamp = timestamp;

                AdService2 service = AdReport2.findService( position, posSequence);
                // Any service with a stored click is given status 1, whatever a request row set
                // before.
                service.status = 1;
                // -1 means no request row gave this service a response time, so the time from its
                // start to this click is used instead.
                if (service.responseTime == -1) {
                    service.responseTime = (int) (timestamp - service.timestamp);
                }

                AdReport2.addClickEvent( service, adEvent);
                recordsRead++;
                TorrozaLog.d( s_LogSubTag, "read click record: " + posSequence + " tag: " + tagId);
            }
            while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (recordsRead > 0) {
            TorrozaLog.i( s_LogSubTag , "read back " + recordsRead + " click records");
        }
    }

    private void readDisplays() {

        // Only the columns needed to rebuild the event are read; buyer and pru stay in the table
        // and are not read back.
        String[] columns = new String[] { SEQUENCE, POSITION, POS_SEQ, TIMESTAMP, TAGID };

        Cursor cursor = reader.query( DISPLAY_TABLE, columns, null, null, null, null, null);

        int recordsRead = 0;
        if (cursor.moveToFirst()) {

            do {
                int colIndx = 0;
                cursor.getInt( colIndx++); // sequence column, not needed here
                String position = cursor.getString( colIndx++);
                int posSequence = cursor.getInt( colIndx++);
                long timestamp = cursor.getLong( colIndx++);
                String tagId = cursor.getString( colIndx++);

                AdDisplay adEvent = new AdDisplay( position, tagId);
                adEvent.timestamp = timestamp;

                AdService2 service = AdReport2.findService( position, posSequence);
                // As with clicks, a stored display sets the service status to 1 and fills in a
                // missing response time from the display timestamp.
                service.status = 1;
                if (service.responseTime == -1) {
                    service.responseTime = (int) (timestamp - service.timestamp);
                }

                AdReport2.addDisplayEvent( service, adEvent);
                recordsRead++;
                TorrozaLog.d( s_LogSubTag, "read record click: " + posSequence + " tag: " + tagId);
            }
            while (cursor.moveToNext());
        }

        // The cursor is closed only after the loop completes; an exception inside the loop leaves
        // that cursor open and goes on to selectAll.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (recordsRead > 0) {
            TorrozaLog.i( s_LogSubTag , "read back " + recordsRead + " display records");
        }
    }
}
