/*
 * Supplies device-side behaviour that the launcher tests need and Robolectric leaves out: a device
 * identity with preinstalled packages, FileDownloader's service bound in this process, started
 * services created on demand, and a looper pumped until work settles. All state is static:
 * sDownloadService holds the bound download service and sServices the services started for the
 * program. startDevice, which binds the download service, is meant to run before settle or
 * runStartedServices. stopServices must run at the end of each test to destroy both and clear
 * FileProvider's cache before the next one. Further helpers install launcher packages, send
 * package broadcasts and collect the visible texts of a view tree.
 */
package com.melsavio.phoenixonelauncher;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.melsavio.phoenixonelauncher.home.HomePresenterImpl;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The host's part that Android does on a device and Robolectric does not: devices, services, the looper. */
public final class Host {
    /**
     * Static helpers only; never instantiated.
     */
    private Host() {
    }

    /**
     * The device the program starts on, a Phoenix OS one, as PhoenixAPI tells it: the x86 desktop,
     * or the OneTv box, which ships the preinstalled games of HomePresenterImpl installed. Either is
     * driven by keys, out of touch mode, so the window gives its first view the focus;
     * FileDownloader's service is bound as the host would, and the download dir has free space,
     * which Robolectric's StatFs reports as 0 unless told.
     */
    public static void startDevice(boolean x86) {
        ShadowBuild.setBrand("Phoenix");
        if (x86) {
            ShadowBuild.setProduct("android_x86");
        } else {
            // Game names and package names are paired by index, so PRE_INSTALL_GAME_NAME must be
            // at least as long as PRE_INSTALL_GAME_PKG_NAME. They are installed without a
            // broadcast, as if present from the start.
            for (int k = 0; k < HomePresenterImpl.PRE_INSTALL_GAME_PKG_NAME.length; k++) {
                installApp(HomePresenterImpl.PRE_INSTALL_GAME_PKG_NAME[k], HomePresenterImpl.PRE_INSTALL_GAME_NAME[k], false);
            }
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        bindDownloadService();
        // Registers 1 << 20 = 1,048,576 blocks as total, free and available, for the external
        // cache dir path only.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalCacheDir(), 1 << 20, 1 << 20, 1 << 20);
    }

    /**
     * Controller of the in-process download service. It is null until bindDownloadService and
     * again after stopServices. runStartedServices checks it so a start request for that class
     * does not create a second instance.
     */
    private static ServiceController<? extends Service> sDownloadService;

    /** Lets FileDownloader's bind reach its service, which runs in this process under Robolectric. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Class<? extends Service> cls = FileDownloadService.SeparateProcessService.class;
        Intent intent = new Intent(app, cls);
        // The service is created but not started. onBind is called directly, and its binder is
        // registered for the service's component name, so a later bindService to that component is
        // answered with this binder.
        sDownloadService = Robolectric.buildService(cls, intent).create();
        IBinder binder = sDownloadService.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
        // Both sides share one process here: the service took FileDownloader's context and message
        // receiver for itself, so they go back to the program's side, as its IPC would carry them.
        FileDownloadHelper.holdContext(app);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Robolectric drops the looper's pending messages between tests, and a dropped batch would
        // hold FileDownloader's batched callbacks back for good; one message per callback cannot.
        FileDownloader.disableAvoidDropFrame();
    }

    /**
     * Controllers of the services created by runStartedServices, in start order. service()
     * searches it, and stopServices destroys and empties it.
     */
    private static final List<ServiceController<? extends Service>> sServices = new ArrayList<>();

    /** Creates and starts the services the program asked the host to start. */
    public static void runStartedServices() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so a repeated call, as in
        // settle's loop, never starts the same request twice.
        while ((intent = app.getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (sDownloadService != null && cls == sDownloadService.get().getClass()) {
                sDownloadService.startCommand(0, 1); // bound already, so running already
                continue;
            }
            // Other services are created and sent one start command with flags 0 and start id 1,
            // then kept so service() and stopServices can reach them.
            sServices.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        }
    }

    /** The running instance of a service the host started for the program, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        // Returns the first started service that is an instance of cls, so a superclass or
        // interface also matches. The download service is never in this list, so it is never
        // returned here.
        for (ServiceController<? extends Service> service : sServices) {
            if (cls.isInstance(service.get())) {
                return cls.cast(service.get());
            }
        }
        return null;
    }

    /** Destroys the services the host started, as the system does when the program ends. */
    public static void stopServices() {
        // Destroyed in the order they were started.
        for (ServiceController<? extends Service> service : sServices) {
            service.destroy();
        }
        sServices.clear();
        // The program's end also ends FileDownloader's binding and service, so the next start binds
        // afresh, and drops the roots FileProvider keeps, which lie in this test's storage only.
        FileDownloader.getImpl().unBindService();
        if (sDownloadService != null) {
            sDownloadService.destroy();
            sDownloadService = null;
        }
        try {
            // sCache is a private static field, so it is read with a null receiver after
            // setAccessible. A missing field becomes an IllegalStateException, which fails the
            // test at once.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, and lets background work it waits for finish, until the screen settles. */
    public static void settle() throws Exception {
        // Fifteen rounds of 100 ms give background threads about 1.5 s of real time. Each round
        // first creates services requested in the previous round, then runs every main-looper task
        // already due.
        for (int i = 0; i < 15; i++) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Waits for the tasks already queued on the SDK's background thread (uploads, config updates). */
    public static void drainBackground() throws InterruptedException {
        // A marker task is posted without delay behind the tasks already queued on that handler;
        // its countdown means they have run. The wait is capped at 30 seconds, after which the
        // test fails.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        com.melsavio.updateconfig.BackgroundThread.getHandler().post(done::countDown);
        if (!done.await(30, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new AssertionError("background thread busy");
        }
    }

    /**
     * Installs a package with one launcher activity on the device's PackageManager, as the system
     * does; with broadcast, the system's ACTION_PACKAGE_ADDED follows.
     */
    public static void installApp(String pkg, String label, boolean broadcast) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // The launcher activity is named pkg + ".MainActivity", for example
        // org.example.MainActivity. Its MAIN/LAUNCHER filter lets launcher queries list the
        // package.
        ComponentName activity = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, filter);
        if (broadcast) {
            sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg, false);
        }
    }

    /** A package broadcast as the system sends it. */
    public static void sendPackageBroadcast(String action, String pkg, boolean replacing) {
        // The data is a package: URI such as package:org.example. EXTRA_REPLACING is always
        // present, false for a fresh install.
        Intent intent = new Intent(action, Uri.fromParts("package", pkg, null));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /**
     * Returns, depth first and in child order, the non-empty texts of TextViews that are VISIBLE
     * and whose ancestors up to view are VISIBLE. The root itself counts, so an invisible root
     * gives an empty list.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view cuts off its whole subtree, including visible children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
