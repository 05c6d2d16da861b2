/*
 * LocalFileLogger that stores its events and upload time under the name "system_events" in the
 * same statistics directory, so the two loggers never share a file.
 */
package com.melsavio.statisticsconfig;

import android.content.Context;

/**
 * Logger that StatisticsManager picks when the system statistics provider
 * (com.melsavio.provider.statistics) is installed, and that a system package uploads from. The
 * provider belongs to the firmware and its interface is not part of this SDK, so the events are
 * kept in a local file of their own ("statistics/system_events"), apart from LocalFileLogger's.
 */
public class SystemProviderLogger extends LocalFileLogger {

    SystemProviderLogger(Context context) {
        super(context, "system_events");
    }
}
