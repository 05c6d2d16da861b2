/*
 * Saves a non-fatal throwable as a warning record in the crash folder.
 */
package com.melsavio.crashhandler.silence;

import android.content.Context;

public class WarningHelper {
    public static void handleWarningDetected(Context context, Throwable error) {
        Utils.writeWarningToFile(context, error);
    }
}
