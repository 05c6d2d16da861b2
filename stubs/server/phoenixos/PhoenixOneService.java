/*
 * Stand-in for Phoenix OS's "phoenix_one" system service, which the host provides and PackageUtils
 * reaches by reflection through its one called member, deletePackage(Intent, Handler.Callback). It
 * removes the package named by the intent from the device's PackageManager (Robolectric's), sends
 * the package's removal broadcast as the system does and answers through the callback it is
 * handed, on the main thread. Tests and the start command register it with Robolectric.
 */
package phoenixos;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

public class PhoenixOneService {
    public static final String NAME = "phoenix_one";
    private static final String EXTRA_DELETE_PACKAGENAME = "EXTRA_DELETE_PACKAGENAME";

    private final Application mApp;

    private PhoenixOneService(Application app) {
        mApp = app;
    }

    /** Makes getSystemService("phoenix_one") return the service in the application and in each context given. */
    public static PhoenixOneService register(Context... contexts) {
        Application app = RuntimeEnvironment.getApplication();
        PhoenixOneService service = new PhoenixOneService(app);
        serve(app, service);
        for (Context context : contexts) {
            serve(context, service);
        }
        return service;
    }

    private static void serve(Context context, PhoenixOneService service) {
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((ShadowContextImpl) Shadow.extract(context)).setSystemService(NAME, service);
    }

    public void deletePackage(Intent intent, Handler.Callback callback) {
        String pkg = intent.getStringExtra(EXTRA_DELETE_PACKAGENAME);
        shadowOf(mApp.getPackageManager()).deletePackage(pkg);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null));
        removed.putExtra(Intent.EXTRA_REPLACING, false);
        mApp.sendBroadcast(removed);
        new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(0);
    }
}
