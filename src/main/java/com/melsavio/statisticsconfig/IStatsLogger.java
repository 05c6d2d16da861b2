/*
 * Contract for a buffered event store. logEvent only buffers, commit persists, readAll returns the
 * stored text for an upload, and deleteAll clears it afterwards. The upload time is kept apart
 * from the events.
 */
package com.melsavio.statisticsconfig;

/**
 * Store of statistics events waiting for upload. Each committed event is kept as one JSON object
 * followed by a comma, so readAll gives "{...},{...}," and an upload wraps it in [ ].
 */
public interface IStatsLogger {

    /**
     * Buffers one event; it is stored by the next commit.
     */
    void logEvent(String eventId, String key, String value, float number);

    /**
     * Stores the buffered events.
     */
    void commit();

    /**
     * All stored events; "" when there are none.
     */
    String readAll();

    /**
     * Removes all stored events.
     */
    void deleteAll();

    /**
     * Time in ms of the last successful upload, or -1 when there was none.
     */
    long readLastUploadTime();

    void storeLastUploadTime(long time);
}
