/*
 * Runs as a Robolectric lifecycle plugin before each test's application state is set up. It resets
 * a fixed list of static fields by reflection, clears the last recorded exit status and installs a
 * new SecurityManager. The manager grants every permission and refuses only exits called from
 * crash handler code, and it records their status in sExitStatus. Tests read and clear that status
 * through takeExitStatus.
 */
package com.melsavio.phoenixonelauncher;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.security.Permission;

/**
 * The host's part of the program's process, before each test's application is created.
 * Robolectric keeps one class loader for all tests, so the state the program keeps per process
 * (the SDK's singletons and counters) is cleared, as a new process has it. The crash handler
 * ends its process with System.exit; the host refuses that exit here and records its status, so
 * it never ends the test JVM.
 */
public class ProcessHost implements TestEnvironmentLifecyclePlugin {
    /**
     * Each entry is "class#static field". If a listed class or field is missing, setup fails with
     * an IllegalStateException. Class.forName also initializes the class, which runs its static
     * initializers before the reset.
     */
    private static final String[] FIELDS = {
            "com.melsavio.crashhandler.ui.JavaExceptionDetector#sInstance",
            "com.melsavio.crashhandler.ui.CrashDetectedActivity#sInstanceCount",
            "com.melsavio.crashhandler.ui.CrashDetailActivity#sInstanceCount",
            "com.melsavio.crashhandler.silence.CrashUploadHelper#sIsAlive",
            "com.melsavio.crashhandler.silence.JavaExceptionSilenceDetector#sInstance",
            "com.melsavio.statisticsconfig.StatisticsManager#sInstance",
            "com.melsavio.statisticsconfig.StatisticsManager#sLFLogger",
            "com.melsavio.statisticsconfig.StatisticsManager#sSPLogger",
            "com.melsavio.phoenixonelauncher.stat.StatisticalUtil#mStatesLogger",
            "com.garrario.sdk.PhoenixAPI#sInstance",
    };
    /**
     * volatile because checkExit runs on whichever thread calls System.exit, while the test thread
     * reads the value.
     */
    private static volatile Integer sExitStatus;

    /** The status of the program's last System.exit since the last call, or null. */
    public static Integer takeExitStatus() {
        // Read and clear, so each exit is reported once. For example, after a refused exit(10) the
        // first call returns 10 and the next returns null.
        Integer status = sExitStatus;
        sExitStatus = null;
        return status;
    }

    @Override
    public void onSetupApplicationState() {
        try {
            for (String name : FIELDS) {
                String[] parts = name.split("#");
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                Class<?> type = field.getType();
                // int fields become 0, boolean fields become false, and every other type becomes
                // null. A field of another primitive type, such as long, would make set throw,
                // because null cannot be unboxed.
                field.set(null, type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // An exit recorded during an earlier test is not carried into this one.
        sExitStatus = null;
        // A new manager is installed for every test and replaces the one before it.
        System.setSecurityManager(new SecurityManager() {
            // The empty permission checks grant everything, so exit is the only operation this
            // manager can refuse.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The current stack is walked. An exit is refused if any frame belongs to the
                // crash handler package; exits from anywhere else, such as the test framework, go
                // ahead.
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.melsavio.crashhandler.")) {
                        // The status is stored before the throw, so takeExitStatus sees it even
                        // though System.exit never completes.
                        sExitStatus = status;
                        // The SecurityException propagates out of System.exit in the caller, so
                        // the JVM keeps running.
                        throw new SecurityException("exit " + status + " of the program's process");
                    }
                }
            }
        });
    }
}
