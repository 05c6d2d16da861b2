/*
 * Listener for installApp: onPackageInstalled gives the final result per package, and
 * onPackageInstallProgress reports progress for the same package name.
 */
package com.garrario.sdk;

/**
 * Result of PhoenixAPI.installApp. Calls come from the system's binder thread, or at once from
 * installApp when the request cannot be made.
 */
public interface PhoenixInstallAppCallback {

    /**
     * returnCode is the system install result; 0 also means the request failed.
     */
    void onPackageInstalled(String packageName, int returnCode);

    void onPackageInstallProgress(String packageName, int progress);
}
