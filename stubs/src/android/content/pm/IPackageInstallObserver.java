/*
 * Stand-in for the hidden Phoenix OS framework interface android.content.pm.IPackageInstallObserver,
 * which android-all does not ship. Only what PhoenixAPI.installApp uses: the two callbacks and an
 * abstract Stub binder it subclasses. On a Phoenix OS device the framework's own class is used.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String basePackageName, int returnCode) throws RemoteException;

    void onPackageInstallProgress(String basePackageName, int progress) throws RemoteException;

    /**
     * Unlike the framework's AIDL Stub, this has no onTransact dispatching binder calls.
     */
    abstract class Stub extends Binder implements IPackageInstallObserver {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
