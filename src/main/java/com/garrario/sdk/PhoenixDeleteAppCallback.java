package com.garrario.sdk;

/**
 * Result of PhoenixAPI.deleteApp. Calls come from the system's binder thread, or at once from
 * deleteApp when the request cannot be made.
 */
public interface PhoenixDeleteAppCallback {

    /**
     * returnCode is the system delete result; 0 also means the request failed. msg is a detail
     * message, null when there is none.
     */
    void onPackageDeleted(String packageName, int returnCode, String msg);
}
