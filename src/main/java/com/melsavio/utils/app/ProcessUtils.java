/*
 * Resolves the name of the current process, using the platform call on API 28 and later and the
 * kernel's command line file on older releases.
 */
package com.melsavio.utils.app;

import android.app.Application;
import android.os.Build;

import com.melsavio.utils.basic.FileUtils;

import java.io.File;

public class ProcessUtils {

    /**
     * Name of the process this code runs in, e.g. "com.example" or "com.example:remote". Before
     * API 28 it is read from /proc/self/cmdline. Returns null when it cannot be found.
     */
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        String cmdline = FileUtils.readFileContentAsString(new File("/proc/self/cmdline"));
        if (cmdline == null) {
            return null;
        }
        // The arguments are separated by NUL characters; the first one is the process name.
        int end = cmdline.indexOf('\0');
        // Example: "com.example:remote\0" gives "com.example:remote"; without a NUL the whole text
        // is used, trimmed of surrounding whitespace.
        return (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
    }
}
