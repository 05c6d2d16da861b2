/*
 * Chooses the Uri form by API level. From API 24 it uses the support FileProvider under the
 * package name plus ".fileprovider"; below that it uses a plain file Uri. On API 24 and later the
 * file must lie under a path the provider shares, or FileProvider throws IllegalArgumentException.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * File Uris that other apps may open. From Android 7 (API 24) a file:// Uri handed to another app
 * throws, so a content:// Uri from the manifest's FileProvider is used there.
 */
public class FileProvider7 {
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the provider declared in AndroidManifest.xml.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
