/*
 * Static helpers for the launcher mode, error reporting and starting other components. isOneTv
 * chooses between the two modes from PhoenixAPI. handleCaughtException is where the other
 * utilities send the exceptions they catch. The last two methods start the file manager activity
 * and the transfer service.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrario.sdk.PhoenixAPI;
import com.melsavio.crashhandler.silence.WarningHelper;
import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.httptransfer.HttpTransferService;

public class MelsaVioUtils {
    private static final String FILE_MANAGER_PKG = "com.melsavio.filemanager";

    /**
     * True for the TV launcher mode. A Phoenix OS desktop on x86 (PhoenixAPI accepts the system and
     * Build.PRODUCT is android_x86) runs the store-only mode instead, so one build serves both.
     */
    public static boolean isOneTv() {
        PhoenixAPI api = PhoenixAPI.getInstance();
        // A null PhoenixAPI instance counts as TV mode.
        return !(api != null && api.isPhoenixOSX86());
    }

    /**
     * Records a caught exception as a non-fatal warning in the crash log directory.
     */
    public static void handleCaughtException(Throwable e) {
        // The application instance is passed in, so callers need no Context of their own.
        WarningHelper.handleWarningDetected(LauncherApplication.getInstance(), e);
    }

    /**
     * Opens the folder at uri in the system file manager. Throws ActivityNotFoundException when
     * that file manager is missing or cannot open folders.
     */
    public static void openFileManager(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Setting the package sends the intent only to that file manager, with no chooser.
        intent.setPackage(FILE_MANAGER_PKG);
        intent.setDataAndType(uri, "resource/folder");
        // NEW_TASK lets a Context that is not an Activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startHttpTransferService(Context context) {
        // Calling this again while the service runs delivers another start to the running service
        // instead of creating a second one.
        context.startService(new Intent(context, HttpTransferService.class));
    }
}
