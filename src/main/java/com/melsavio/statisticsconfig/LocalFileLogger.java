/*
 * File-backed IStatsLogger. logEvent turns each event into JSON text in an in-memory buffer, and
 * commit appends that buffer to the events file in one write, clearing it only when the write
 * succeeds. Every method is synchronized on the instance, so buffering, appending, reading and
 * deleting never interleave. The last upload time lives in its own small text file and is read
 * back with Long.parseLong.
 */
package com.melsavio.statisticsconfig;

import android.content.Context;
import android.util.Log;

import com.melsavio.utils.basic.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the events of this app in a file under its files dir ("statistics/events"), and the last
 * upload time beside it.
 */
public class LocalFileLogger implements IStatsLogger {

    private static final String TAG = "LocalFileLogger";
    private static final String DIR_NAME = "statistics";

    private final File mEventsFile;
    private final File mUploadTimeFile;
    /**
     * Events logged since the last successful commit, each already followed by a comma.
     */
    private final StringBuilder mPending = new StringBuilder();

    LocalFileLogger(Context context) {
        this(context, "events");
    }

    /**
     * name is the events file; the upload time goes to name + "_last_upload_time".
     */
    LocalFileLogger(Context context, String name) {
        File dir = new File(context.getApplicationContext().getFilesDir(), DIR_NAME);
        mEventsFile = new File(dir, name);
        mUploadTimeFile = new File(dir, name + "_last_upload_time");
    }

    @Override
    public synchronized void logEvent(String eventId, String key, String value, float number) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_id", eventId);
            event.put("key", key);
            event.put("value", value);
            event.put("number", (double) number);
            // The time is taken when the event is logged, not when it is committed.
            event.put("time", System.currentTimeMillis());
            mPending.append(event.toString()).append(',');
        } catch (JSONException e) {
            Log.e(TAG, "Error logging event " + eventId, e);
        }
    }

    @Override
    public synchronized void commit() {
        if (mPending.length() == 0) {
            return;
        }
        // Creates the statistics directory on first use; the file itself is created by the stream.
        mEventsFile.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            // Opened in append mode, so each commit adds to earlier ones until deleteAll removes
            // the file.
            out = new FileOutputStream(mEventsFile, true);
            out.write(mPending.toString().getBytes());
            mPending.setLength(0);
        } catch (IOException e) {
            // The events stay buffered for the next commit.
            Log.e(TAG, "Error storing events", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public synchronized String readAll() {
        String data = FileUtils.readFileContentAsString(mEventsFile);
        // A missing or unreadable file reads as no events.
        return data != null ? data : "";
    }

    @Override
    public synchronized void deleteAll() {
        FileUtils.deleteFile(mEventsFile);
    }

    @Override
    public synchronized long readLastUploadTime() {
        try {
            // A missing file reads as null and fails with a NullPointerException, and bad text
            // fails with a NumberFormatException; both end in -1.
            return Long.parseLong(FileUtils.readFileContentAsString(mUploadTimeFile).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public synchronized void storeLastUploadTime(long time) {
        mUploadTimeFile.getParentFile().mkdirs();
        FileUtils.writeTextFile(String.valueOf(time), mUploadTimeFile);
    }
}
