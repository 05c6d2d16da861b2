/*
 * Robolectric tests that drive the crash handler end to end. crash throws on a fresh thread so the
 * installed default handler writes a crash log and starts the prompt. Each test then works the
 * prompt, the detail and dump-log screens, or the silent detector's upload path against the stub
 * server. The exit assertions rely on each ProcessHost.takeExitStatus call returning only an exit
 * recorded since the previous call. setUp starts a new server for every test, and tearDown stops
 * it along with any services left running.
 */
package com.melsavio.crashhandler;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.crashhandler.silence.JavaExceptionSilenceDetector;
import com.melsavio.crashhandler.ui.CrashDetailActivity;
import com.melsavio.crashhandler.ui.CrashDetectedActivity;
import com.melsavio.crashhandler.ui.CrashUploadService;
import com.melsavio.crashhandler.ui.DumpLogActivity;
import com.melsavio.crashhandler.ui.JavaExceptionDetector;
import com.melsavio.phoenixonelauncher.Host;
import com.melsavio.phoenixonelauncher.MainActivity;
import com.melsavio.phoenixonelauncher.ProcessHost;
import com.melsavio.phoenixonelauncher.utils.CommonUtils;
import com.melsavio.utils.basic.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crash detection and prompt, the inner test environment, crash log upload (jobs 23, 24). */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private StoreServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = StoreServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
        Host.stopServices();
    }

    /** An uncaught exception on a launcher thread; returns the prompt the detector started. */
    private Intent crash(String message) throws Exception {
        // Checks that the app's crash detector is the default handler; otherwise the thread's
        // exception would be handled elsewhere and no prompt would start.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof JavaExceptionDetector);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // join returns after the handler has run on that thread, so the log file and the started
        // prompt exist before the checks below.
        thread.join();
        // The crashed process must have recorded an exit with status 1.
        assertEquals(Integer.valueOf(1), ProcessHost.takeExitStatus());
        Intent prompt = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CrashDetectedActivity.class.getName(), prompt.getComponent().getClassName());
        return prompt;
    }

    private File[] crashFiles() {
        File[] files = new File(mApp.getExternalFilesDir(null), "crashlogs").listFiles();
        // Sorted by path name; latestCrashInfo takes the last name as the newest log, which relies
        // on the names growing with time. A missing directory gives null from listFiles and fails
        // the test here.
        Arrays.sort(files);
        return files;
    }

    private JSONObject latestCrashInfo() throws Exception {
        File[] files = crashFiles();
        return new JSONObject(FileUtils.readFileContentAsString(files[files.length - 1]));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs only queued main-looper work; the sleep gives background threads, such as
        // the upload, time to progress between polls.
        Thread.sleep(50);
    }

    @Test
    public void crashPromptRestartsTheLauncherAndUploadsTheLog() throws Exception {
        Intent prompt = crash("boom");
        // The prompt intent carries the crash log path, which must lie in the app's external
        // crashlogs directory.
        File log = new File(prompt.getStringExtra("extra_crash_log_file_path"));
        assertEquals(new File(mApp.getExternalFilesDir(null), "crashlogs"), log.getParentFile());
        JSONObject info = new JSONObject(FileUtils.readFileContentAsString(log));
        assertEquals("java.lang.IllegalStateException", info.getString("class_name"));
        // Uncaught crashes are typed "error", while the handled FileNotFoundException in the last
        // test is typed "warning".
        assertEquals("error", info.getString("type"));
        assertTrue(prompt.getStringExtra("extra_crash_detail_log_message").contains("boom"));

        // setup runs create, start and resume, so the views exist before they are read.
        CrashDetectedActivity activity = Robolectric.buildActivity(CrashDetectedActivity.class, prompt).setup().get();
        String appName = mApp.getString(com.melsavio.phoenixonelauncher.R.string.app_name);
        assertEquals(appName, text(activity, R.id.crash_dlg_title));
        assertEquals(activity.getString(R.string.crash_dlg_msg_main, appName), text(activity, R.id.crash_dlg_msg_main));
        assertNotNull(((ImageView) activity.findViewById(R.id.crash_dlg_app_icon)).getDrawable());

        // Restart must finish the prompt, relaunch MainActivity and leave a started service whose
        // work Host.runStartedServices then runs.
        activity.findViewById(R.id.crash_dlg_btn_restart).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        Host.runStartedServices();
        // Polls up to 200 times, about 10 seconds of sleeps, until the uploaded log has been
        // deleted.
        for (int i = 0; i < 200 && log.exists(); i++) {
            idle();
        }
        assertFalse(log.exists());
        // Deletion alone does not prove the upload, so the server must also have received the
        // crash message at the errors endpoint.
        assertTrue(mServer.uploads("/v1/app/errors").get(0).contains("boom"));

        // The crash process ends once neither the prompt nor the upload service is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // While the upload service is still held, three seconds of idling must not end the
        // process.
        assertNull(ProcessHost.takeExitStatus());
        // With the services stopped nothing keeps the process, so the next idle period must
        // trigger the exit.
        Host.stopServices();
        try {
            // Only the recorded exit status is checked afterwards, so the exception that ends
            // idling is ignored.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        } catch (SecurityException refused) {
            // the process ends here
        }
        assertEquals(Integer.valueOf(1), ProcessHost.takeExitStatus());
    }

    @Test
    public void closeWithoutUploadDeletesTheLogAndEndsTheProcess() throws Exception {
        Intent prompt = crash("no upload");
        File log = new File(prompt.getStringExtra("extra_crash_log_file_path"));
        // The prompt is rotated before the user answers it.
        CrashDetectedActivity activity = Robolectric.buildActivity(CrashDetectedActivity.class, prompt).setup().recreate().get();
        ((CheckBox) activity.findViewById(R.id.crash_dlg_cb)).setChecked(false);
        // With the upload box unchecked, close must delete the log at once and start neither an
        // activity nor the upload service.
        activity.findViewById(R.id.crash_dlg_btn_close).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(log.exists());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertFalse(shadowOf(mApp).getAllStartedServices().toString().contains(CrashUploadService.class.getName()));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        } catch (SecurityException refused) {
            // the process ends here
        }
        // Without a service to keep it, the process exits within three seconds of the prompt
        // closing.
        assertEquals(Integer.valueOf(1), ProcessHost.takeExitStatus());
    }

    @Test
    public void innerTestEnvironmentShowsTheDetailsAndTheDumpLog() throws Exception {
        // The marker file in external storage switches the handler into the inner test
        // environment. createNewFile returns false if the file already exists, so leftover state
        // fails the test.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".MelsaVioInnerTestEnvir").createNewFile());
        Intent prompt = crash("inner");
        // The dump log name ends with the time passed in the prompt extra, so the test and the
        // handler find the same file.
        File dump = new File(mApp.getExternalFilesDir(null),
                "dumpLogs/dumpLogs_text_" + prompt.getLongExtra("extra_dump_log_time_milles", 0));
        assertTrue(dump.exists());

        // In the inner environment the prompt finishes itself at once, and the next started
        // activity is used to build the detail screen.
        assertTrue(Robolectric.buildActivity(CrashDetectedActivity.class, prompt).setup().get().isFinishing());
        Intent detailIntent = shadowOf(mApp).getNextStartedActivity();
        CrashDetailActivity detail = Robolectric.buildActivity(CrashDetailActivity.class, detailIntent).setup().get();
        // The detail screen must show SDK level 35, the official_site channel, and version 1.1.0
        // with code 110 among its visible texts.
        assertTrue(Host.visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("系统版本：35",
                "渠道信息：official_site", "应用版本号：1.1.0", "应用VersionCode：110")));
        detail.findViewById(R.id.copy_all_message).performClick();
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy all must put the whole report, exception line included, on the clipboard.
        assertTrue(clipboard.getText().toString().contains("IllegalStateException: inner"));

        detail.findViewById(R.id.view_dump_logs).performClick();
        Intent dumpIntent = shadowOf(mApp).getNextStartedActivity();
        // Deleting the dump before the screen opens and writing it afterwards proves the screen
        // keeps reading the file after it starts.
        assertTrue(dump.delete());
        DumpLogActivity dumpLog = Robolectric.buildActivity(DumpLogActivity.class, dumpIntent).setup().get();
        FileUtils.writeTextFile("12-15 10:00:00 E AndroidRuntime: inner", dump);
        // Polls up to 100 times, about 5 seconds, until the written line appears.
        for (int i = 0; i < 100 && text(dumpLog, R.id.log_display_area).isEmpty(); i++) {
            idle();
        }
        assertEquals("12-15 10:00:00 E AndroidRuntime: inner", text(dumpLog, R.id.log_display_area));
    }

    @Test
    public void silentErrorsAndWarningsStayWhileUnreachableAndGoOnValidationFailed() throws Exception {
        // Reading a missing file through CommonUtils must record a warning log without throwing to
        // the test.
        CommonUtils.readBytesFromFile(new File(mApp.getFilesDir(), "missing"));
        JSONObject warning = latestCrashInfo();
        assertEquals("warning", warning.getString("type"));
        assertEquals("java.io.FileNotFoundException", warning.getString("class_name"));
        // Calling the silent detector directly records the exception as a new log instead of
        // ending the thread.
        JavaExceptionSilenceDetector.getInstance().uncaughtException(Thread.currentThread(), new IllegalArgumentException("quiet"));
        assertEquals("java.lang.IllegalArgumentException", latestCrashInfo().getString("class_name"));

        // With the server stopped the endpoint is unreachable, and the logs must stay for a later
        // attempt.
        mServer.stop();
        JavaExceptionSilenceDetector.checkUploadCrashLogs(mApp, null);
        // Lets the upload attempt started by checkUploadCrashLogs finish before the files are
        // counted.
        Host.drainBackground();
        assertTrue(crashFiles().length > 0);

        // A replacement server on the stub's port answers every request with 400 and a
        // validation_failed error body.
        HttpServer rejecting = HttpServer.create(new InetSocketAddress("127.0.0.1", StoreServer.configuredPort()), 0);
        rejecting.createContext("/", ex -> {
            // Encoded as UTF-8 explicitly so the length sent in the header matches the bytes
            // written.
            byte[] body = "{\"success\":false,\"error_code\":\"validation_failed\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(400, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        rejecting.start();
        try {
            JavaExceptionSilenceDetector.checkUploadCrashLogs(mApp, null);
            Host.drainBackground();
        } finally {
            // stop(0) closes the server without waiting, so the port is freed even when an
            // assertion above fails.
            rejecting.stop(0);
        }
        // Unlike an unreachable server, a validation_failed rejection must delete every pending
        // log.
        assertEquals(0, crashFiles().length);
    }
}
