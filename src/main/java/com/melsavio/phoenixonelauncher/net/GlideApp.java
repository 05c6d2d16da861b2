/*
 * Static factory that cannot be instantiated; it asks Glide for the RequestManager of a Context,
 * Activity or Fragment and narrows it to GlideRequests.
 */
package com.melsavio.phoenixonelauncher.net;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point for the app's typed Glide requests. Glide builds every RequestManager through
 * GeneratedRequestManagerFactory, so each one is a GlideRequests.
 */
public final class GlideApp {
    private GlideApp() {
    }

    /**
     * Tied to the lifecycle of the Activity or Fragment behind context when there is one, otherwise
     * to the application.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // The cast succeeds only when Glide returns a GlideRequests; otherwise it throws
        // ClassCastException at this line.
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * The platform Fragment overload is deprecated in Glide, so the warning is suppressed here.
     */
    @SuppressWarnings("deprecation")
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
