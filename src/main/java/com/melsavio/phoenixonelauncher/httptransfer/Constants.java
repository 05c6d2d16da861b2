/*
 * Shared constants: an RxBus event code and a folder under the external storage Downloads
 * directory.
 */
package com.melsavio.phoenixonelauncher.httptransfer;

import android.os.Environment;

import java.io.File;

public class Constants {
    public final static class RxBusEventType {
        /**
         * NavigationFragment subscribes to this code and receives an Integer child index with it.
         */
        public static final int SWITCH_FRAGMENT = 4;
    }

    public static final String DIR_IN_SDCARD = "WifiTransfer";
    /**
     * Built once at class load by joining the external storage root, the Downloads folder and
     * DIR_IN_SDCARD with the platform separator.
     */
    public static final File DIR = new File(Environment.getExternalStorageDirectory()
            + File.separator + Environment.DIRECTORY_DOWNLOADS
            + File.separator + DIR_IN_SDCARD);
}
