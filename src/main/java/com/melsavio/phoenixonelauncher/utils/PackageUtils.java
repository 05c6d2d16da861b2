/*
 * Uninstalls a package by calling deletePackage through reflection on the platform service
 * registered as phoenix_one, and reports the outcome through a callback held in a static field.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

public class PackageUtils {
    private static final String PHOENIX_ONE_SERVICE = "phoenix_one";
    private static final String EXTRA_DELETE_PACKAGENAME = "EXTRA_DELETE_PACKAGENAME";
    /**
     * Shared by all calls: starting a second uninstall before the first reports replaces this
     * callback, so the earlier caller is not notified.
     */
    private static UninstallCallBack mUninstallCallback;

    public static void uninstallPackage(Context context, String packageName, UninstallCallBack uninstallCallBack) {
        mUninstallCallback = uninstallCallBack;
        final Intent extraIntent = new Intent();
        extraIntent.putExtra(EXTRA_DELETE_PACKAGENAME,packageName);
        try {
            // 通过反射调用系统服务的 deletePackage
            Object service = context.getSystemService(PHOENIX_ONE_SERVICE);
            Class<?> Phoenix = service.getClass();
            Method deletePackageMethod = Phoenix.getDeclaredMethod("deletePackage",
                    Intent.class, Handler.Callback.class);
            deletePackageMethod.setAccessible(true);
            deletePackageMethod.invoke(service, extraIntent, new UninstallObserver());

        } catch (Exception e) {
            e.printStackTrace();
            if(mUninstallCallback != null){
                mUninstallCallback.onSuccess(false);
            }
        }
    }

    private static final class UninstallObserver implements Handler.Callback{
        @Override
        public boolean handleMessage(Message message){
            // Any message from the service is reported as success without inspecting its contents;
            // returning false leaves the message for the Handler's own handling.
            if(mUninstallCallback != null){
                mUninstallCallback.onSuccess(true);
            }
            return false;
        }
    }

    public interface UninstallCallBack {
        void onSuccess(boolean success);
    }
}
