/*
 * Exposes window-frame, cursor, multi-window and package install and uninstall hooks of a
 * platform-specific Android build, and reaches most of them by reflection. getInstance creates the
 * shared instance only after the brand, system-property or helper-class check passes, and callers
 * are expected to go through it first. Most instance methods fetch the activity's Window, the
 * InputManager, the Resources or the PackageManager, look up a hidden method by name, invoke it,
 * and turn any exception into a default result. Window events reach the caller through a dynamic
 * proxy, and install and uninstall outcomes come back through binder observer stubs that forward
 * to callback interfaces.
 */
package com.garrario.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

/**
 * PhoenixAPI
 * 这个类提供了系统特有的接口,以满足应用自身实现一些系统效果,如多窗口相关操作;
 * 使用这里的接口前,请务必先调用 PhoenixAPI.getInstance() 获取对象
 */

public class PhoenixAPI {

    // 这个值主要用于判断运行环境,即 Build.BRAND 是 GARRARIO_BRAND_NAME
    public static String GARRARIO_BRAND_NAME = "Phoenix";

    /**
     * getInstance accepts the system when this property starts with GARRARIO_BRAND_NAME. isPro,
     * isTCL and isDouble compare its whole value instead.
     */
    public static String GARRARIO_BRANCH_KEY = "ro.phoenix.os.branch";

    //SYSTEM_MODE 为MIX 表示多窗口模式
    private static final int SYSTEM_MODE_MIX = 2;

    /**
     * Shared instance. It stays null while the environment checks fail, so each getInstance call
     * repeats the checks until one passes. After that, the same object is returned on every call.
     */
    private static PhoenixAPI sInstance = null;
    /**
     * Cached screen sizes: index 0 holds the portrait size and index 1 the landscape size. Both
     * are filled on the first getScreenSizeFromPhoenix call and never refreshed.
     */
    private static Point[] sScreenSize = null;

    /**
     * Cursor ids that updateCursor(Context, int) passes unchanged as the int argument of
     * InputManager.updatePointerIcon.
     */
    public static final int CURSOR_ARROW_NOMAL = 0;
    public static final int CURSOR_ARROW_LEFT_RIGHT = 1;
    public static final int CURSOR_ARROW_UP_DOWN = 2;
    public static final int CURSOR_ARROW_LEFTTOP_RIGHTDOWN = 3;
    public static final int CURSOR_ARROW_LEFTDOWN_RIGHTTOP = 4;
    public static final int CURSOR_DRAG = 5;
    public static final int CURSOR_LINK = 6;
    public static final int CURSOR_INPUT = 7;

    /***
     * 建议每次调用任何PhoenixAPI前,进行下面的判断
     * if (PhoenixAPI.getInstance() != null){
     * }else {
     * Maybe the runtime environment is not the right one or something else.
     * }
     *
     * @return PhoenixAPI
     */
    public static PhoenixAPI getInstance() {
        // The three checks short-circuit from left to right: an exact Build.BRAND match, then a
        // branch property that starts with the brand string, then the helper class's static
        // isGarraRio. Any one of them being true is enough.
        if (sInstance == null) {
            // PhoenixOS中的接口调用必须放在判断条件后
            if (GARRARIO_BRAND_NAME.equals(Build.BRAND)
                    || getGarrarioBranch(GARRARIO_BRANCH_KEY).startsWith(GARRARIO_BRAND_NAME)
                    || isGarraRio()) {
                sInstance = new PhoenixAPI();
            }
        }
        return sInstance;

    }

    //private
    private static String getGarrarioBranch(String key) {
        // Stays empty when SystemProperties or its get method cannot be reached, so callers can
        // use startsWith or isEmpty on the result without a null check.
        String ret = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            if (clz != null) {
                Method get = clz.getDeclaredMethod("get", String.class);
                if (get != null) {
                    // get is static, so invoke ignores the receiver given here. A null result is
                    // turned into the empty string.
                    ret = (String) get.invoke(get, key);
                    if (ret == null) {
                        ret = "";
                    }
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return ret;
    }

    private static boolean isGarraRio() {
        // A missing class or method, or a call that throws, leaves this false.
        boolean ret = false;

        try {
            Class<?> clz = Class.forName("android.util.MelsaVioUtils");
            if (clz != null) {
                Method method = clz.getMethod("isGarraRio");
                if (method != null) {
                    ret = (boolean) method.invoke(null);
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return ret;
    }

    /***
     * 这个判断PhoenixOS总开关状态 ,一般来说除内置应用外,不必调用此
     * @return ture:开启 / false:关闭
     */
    public boolean isPhoenixMainSwitchOn() {
        // Defaults to true, unlike the other probes in this class. If the switch manager class or
        // its static method cannot be reached, the switch is reported as on.
        boolean ret = true;

        try {
            Class<?> clz = Class.forName("com.melsavio.system.CZSwitchManager");
            if (clz != null) {
                Method method = clz.getMethod("isMainSwitchOnStatically");
                if (method != null) {
                    ret = (boolean) method.invoke(null);
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return ret;
    }

    /**
     * 防止touch miss event长按文本框不能选择
     *
     * @param textview
     * @param enablae
     */
    public void setAdvancedTextDraggingSupported(TextView textview, boolean enablae) {
        try {
            Class<?> clz = Class.forName("android.widget.TextView");
            if (clz != null) {
                // Looked up as a public method that takes a primitive boolean. Where TextView has
                // no such method, the lookup throws and the call does nothing.
                Method mAdvancedTextDraggingSupported = clz.getMethod("setAdvancedTextDraggingSupported", boolean.class);
                if (mAdvancedTextDraggingSupported != null) {
                    mAdvancedTextDraggingSupported.invoke(textview, enablae);
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * 判断当前是否为多窗口模式, 如果不是,不要对应用进行任何有关窗口的操作,部分接口会导致返回数据异常.
     *
     * @param activity
     * @return
     */
    public boolean isMultiWindowMode(Activity activity) {
        boolean ret = false;
        try {
            Configuration config = activity.getResources().getConfiguration();
            // Reads a system_mode field declared directly on the runtime Configuration class.
            // getDeclaredField does not search superclasses, and no setAccessible is called, so
            // the field must be public. Any failure logs a stack trace and returns false.
            Field filed = config.getClass().getDeclaredField("system_mode");
            int systemMode = (Integer) filed.get(config);
            //表示Phoenix 多窗口模式
            if (systemMode == SYSTEM_MODE_MIX) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception ne) {
            ne.printStackTrace();
        }
        return ret;
    }

    /**
     * FLAG_WINDOW_FRAME_MIN_BTN_MASK
     * FLAG_WINDOW_FRAME_MAX_BTN_MASK
     * FLAG_WINDOW_FRAME_BACK_BTN_MASK
     * FLAG_WINDOW_FRAME_EXPANDABLE_MASK
     * FLAG_WINDOW_FRAME_BACK_BTN_DISABLE
     *
     * @param activity     hosting window
     * @param frameFlags   frameFlags
     * @return             retrune if set success
     */
    public boolean setWindowFrame(Activity activity, int frameFlags) {
        boolean ret = false;
        try {
            Window window = activity.getWindow();
            Class<?> windowClass = window.getClass();
            Class<?>[] actionTypeArgs = new Class<?>[]{int.class};
            // Looked up on the runtime Window subclass with a primitive int parameter. frameFlags
            // is an OR of the FLAG_WINDOW_FRAME_* bits declared below.
            Method method = windowClass.getMethod("setWindowFrame", actionTypeArgs);
            Object data = method.invoke(window, frameFlags);
            // The Boolean result is unboxed, so a null return throws inside the try and also ends
            // as false.
            ret = (Boolean) data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the current frameFlags of activity.
     *
     * @param activity hosting window
     * @return frameFlags
     */
    public int getWindowFrameFlags(Activity activity) {
        // A result of 0 means either that no flags are set or that the query failed; the two cases
        // cannot be told apart.
        int ret = 0;

        try {
            Window window = activity.getWindow();
            Class<?> windowClass = window.getClass();
            Method method = windowClass.getMethod("getWindowFrameFlags");
            Object data = method.invoke(window);
            ret = (Integer) data;

        } catch (Exception e) {
        }
        return ret;
    }

    /***
     *
     * 设置窗口回调,包括是否点击标题栏关闭/窗口移动变化 /resize
     * @param activity
     * @param phoenixCallack
     */
    public void setPhoenixWindowCallback(Activity activity, final PhoenixWindowCallback phoenixCallack) {
        try {
            Window window = activity.getWindow();
            // If this nested interface cannot be loaded, Class.forName throws and the whole call
            // is skipped after logging.
            Class<?> phoenixCallackClass = Class.forName("android.view.Window$PhoenixCallback");

            Class<?> windowClass = window.getClass();
            Class<?>[] actionTypeArgs = new Class<?>[]{phoenixCallackClass};
            // setPhoenixCallback is looked up on the runtime Window class with that interface as
            // its parameter type. PhoenixWindowCallback does not implement it, so the caller's
            // object cannot be passed directly.
            Method method = windowClass.getMethod("setPhoenixCallback", actionTypeArgs);

            // Proxy.newProxyInstance builds an object that implements the loaded interface,
            // defined in that interface's own class loader. Every call on that object is routed to
            // the PhoenixWindowCallbackProxy invocation handler built around the caller's
            // callback.
            method.invoke(window, Proxy.newProxyInstance(phoenixCallackClass.getClassLoader(), new Class[]{phoenixCallackClass}, new PhoenixWindowCallbackProxy(phoenixCallack)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 窗口回调接口
     */
    public interface PhoenixWindowCallback {
        /**
         * 窗口大小变化时回调
         *
         * @param rect 窗口区域
         * @return
         */
        boolean onResize(Rect rect);

        void onWindowMoved(int xPos, int yPos);

        /**
         * this method will launch when system user click the close button in activity frame view
         *
         * @param monitorFlag  monitorFlag
         * @return
         */

        @SuppressWarnings("unused")
        boolean onWindowCloseClicked(boolean monitorFlag);
    }

    /**
     * set SystemButton Drawable
     *
     * @param activity
     * @param whichButton SYSTEM_BUTTON_MIN SYSTEM_BUTTON_MAX SYSTEM_BUTTON_RESTORE SYSTEM_BUTTON_EXIT SYSTEM_BUTTON_BACK SYSTEM_BUTTON_STRETCH
     * @param drawable
     * @return
     */
    public boolean setSystemButtonDrawable(Activity activity, int whichButton, Drawable drawable) {

        boolean ret = false;

        try {
            Window window = activity.getWindow();
            Class<?> windowClass = window.getClass();
            Class<?>[] actionTypeArgs = new Class<?>[]{int.class, Drawable.class};
            // Signature (int, Drawable), where whichButton is one of the SYSTEM_BUTTON_* ids
            // below. The Boolean result is unboxed, so a null return ends as false.
            Method method = windowClass.getMethod("setSystemButtonDrawable", actionTypeArgs);
            Object data = method.invoke(window, whichButton, drawable);
            ret = (Boolean) data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Button ids 1 to 6 for setSystemButtonDrawable. They are plain ids, not bit flags, so they
     * are not combined.
     */
    public static final int SYSTEM_BUTTON_MIN = 1;
    public static final int SYSTEM_BUTTON_MAX = 2;
    public static final int SYSTEM_BUTTON_RESTORE = 3;
    public static final int SYSTEM_BUTTON_EXIT = 4;
    public static final int SYSTEM_BUTTON_BACK = 5;
    public static final int SYSTEM_BUTTON_STRETCH = 6;

    /**
     * Frame flags are single bits combined with OR for setWindowFrame. For example, MIN_BTN (4) |
     * MAX_BTN (8) | BACK_BTN (1) gives 13. The hide-frame flag is 1 << 31, the sign bit, so that
     * constant is negative.
     */
    public static final int FLAG_WINDOW_FRAME_MIN_BTN_MASK = 1 << 2;
    public static final int FLAG_WINDOW_FRAME_MAX_BTN_MASK = 1 << 3;

    //总是显示为back 表明前端接管 return作为返回的消息。
    public static final int FLAG_WINDOW_FRAME_BACK_BTN_MASK = 1 << 0;

    /**
     * FLAG_WINDOW_FRAME_EXPANDABLE_MASK 窗口可以扩展：比如，前端由于界面问题。需要仿电视效果在可以扩展的窗口上添加一张logo，以显示窗口已经扩展到全屏.
     */
    public static final int FLAG_WINDOW_FRAME_EXPANDABLE_MASK = 1 << 4;

    /**
     * FLAG_WINDOW_FRAME_BACK_BTN_DISABLE 系统默认true,由显示标题时控制 ;
     */
    public static final int FLAG_WINDOW_FRAME_BACK_BTN_DISABLE = 1 << 8;

    /**
     * The disable bits 9 to 11 (512, 1024 and 2048) lie apart from the button-mask bits 0, 2 and
     * 3, so setting a disable bit never changes a mask bit.
     */
    public static final int FLAG_WINDOW_FRAME_MIN_BTN_DISABLE = 1 << 9;
    public static final int FLAG_WINDOW_FRAME_MAX_BTN_DISABLE = 1 << 10;
    public static final int FLAG_WINDOW_FRAME_CLOSE_BTN_DISABLE = 1 << 11;

    /**
     * 表明title view 是chaozhuo frame
     */
    public static final int FLAG_WINDOW_FRAME_TITLE_VIEW_MASK = 1 << 1;

    /**
     * 将Phoenix下的所有显示窗口隐藏,实际的窗口还在;
     */
    public static final int FLAG_WINDOW_FRAME_HIDE_FRAME_MASK = 1 << 31;
    /**
     * 自己的窗口是置顶窗口，不受hide影响。
     */
    public static final int FLAG_WINDOW_FRAME_TOPMOST_WINDOW_MASK = 1 << 24;

    /**
     * add a custom view for frame title
     *
     * @param activity
     * @param v
     */
    public void addCustomFrameTitleView(Activity activity, View v) {
        try {
            Window window = activity.getWindow();
            Class<?> windowClass = window.getClass();
            Class<?>[] actionTypeArgs = new Class<?>[]{View.class};
            // Signature (View). Failures are dropped without logging, unlike
            // setFrameHeaderBgDrawable, which prints the stack trace.
            Method method = windowClass.getMethod("addCustomFrameTitleView", actionTypeArgs);
            method.invoke(window, v);
        } catch (Exception e) {
        }
    }

    /**
     * 设置头部的背景图片
     * 若需要显示，请设置FLAG_WINDOW_FRAME_TITLE_VIEW_MASK的Flag
     *
     * @param activity
     * @param dr
     */
    public void setFrameHeaderBgDrawable(Activity activity, Drawable dr) {
        try {
            Window window = activity.getWindow();
            Class<?> windowClass = window.getClass();
            Class<?>[] actionTypeArgs = new Class<?>[]{Drawable.class};
            // Signature (Drawable), looked up on the runtime Window class. A missing method is
            // logged and otherwise ignored.
            Method method = windowClass.getMethod("setFrameHeaderBgDrawable", actionTypeArgs);
            method.invoke(window, dr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****
     *
     * 直接更新光标
     * @param context  global context
     * @param cursor   光标模式
     */
    public void updateCursor(Context context, int cursor) {
        try {
            Class<?> imClass = Class.forName("android.hardware.input.InputManager");
            // getSystemService supplies the InputManager instance. The hidden method is looked up
            // on the InputManager class loaded by name, not on the runtime class of that object.
            Object im = context.getSystemService(Context.INPUT_SERVICE);
            Class<?>[] actionTypeArgs = new Class<?>[]{Context.class, int.class};
            // Signature (Context, int) with a primitive int, where cursor is one of the CURSOR_*
            // ids above.
            Method method = imClass.getMethod("updatePointerIcon", actionTypeArgs);
            method.invoke(im, context, cursor);
        } catch (Exception e) {
        }
    }

    /**
     * 更新icon到系统
     *
     * @param context
     * @param bitmap
     * @param hotSpotX
     * @param hotSpotY
     */
    public void updateCursor(Context context, Bitmap bitmap, float hotSpotX, float hotSpotY) {
        try {
            Class<?> imClass = Class.forName("android.hardware.input.InputManager");
            Object im = context.getSystemService(Context.INPUT_SERVICE);
            Class<?>[] actionTypeArgs = new Class<?>[]{Bitmap.class, float.class, float.class};
            // Overload (Bitmap, float, float). The hot spot is the point inside the bitmap that
            // acts as the pointer position.
            Method method = imClass.getMethod("updatePointerIcon", actionTypeArgs);
            method.invoke(im, bitmap, hotSpotX, hotSpotY);
        } catch (Exception e) {
        }
    }

    //重置为默认cursor
    public void resetCursor(Context context) {
        try {
            updateCursor(context, CURSOR_ARROW_NOMAL);
        } catch (Exception e) {
        }
    }

    //Util
    public static Point getScreenSizeFromPhoenix(Activity ac) {
        // Orientation is read on every call to choose the cached entry, but the sizes are computed
        // only on the first call, from whichever orientation was current then.
        boolean isPortrait = ac.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (sScreenSize == null) {
            sScreenSize = new Point[2];
            sScreenSize[0] = null;
            sScreenSize[1] = null;

            DisplayMetrics dm = new DisplayMetrics();
            try {
                Resources r = ac.getResources();
                Class<?> rClass = r.getClass();
                // Uses the Resources method getFullScreenDisplayMetrics when it exists. Otherwise
                // the catch falls back to the metrics of the default display.
                Method method = rClass.getMethod("getFullScreenDisplayMetrics");
                dm = (DisplayMetrics) method.invoke(r);
            } catch (Exception e) {
                dm = new DisplayMetrics();
                ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
            }

            if (dm != null) {
                // The other orientation is derived by swapping width and height and moving the
                // navigation bar height from one side to the other. For example, portrait metrics
                // of 1080x1920 with a bar height of 48 give a landscape size of (1968, 1032).
                // Landscape metrics of 1920x1080 give a portrait size of (1128, 1872).
                int nh = getNavigationBarHeight(ac);
                if (isPortrait) {
                    sScreenSize[0] = new Point(dm.widthPixels, dm.heightPixels);
                    sScreenSize[1] = new Point(dm.heightPixels + nh, dm.widthPixels - nh);
                } else {
                    sScreenSize[1] = new Point(dm.widthPixels, dm.heightPixels);
                    sScreenSize[0] = new Point(dm.heightPixels + nh, dm.widthPixels - nh);
                }
            }
        }

        // If the reflective method returned null, both entries stay null. Every later call then
        // returns null, because the array is already set.
        return isPortrait ? sScreenSize[0] : sScreenSize[1];
    }

    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        try {
            // Reads the navigation_bar_height resource id from the framework's internal R$dimen
            // class, converts it through toString and parseInt, and resolves it to pixels with
            // getDimensionPixelSize. Any failure, including the class being unavailable, gives 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("navigation_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            navigationBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
        }
        return navigationBarHeight;
    }

    // 通过反射调用 PopupWindow 的 setLayoutInScreenEnabled
    public void setLayoutInScreenEnabled(PopupWindow pw, boolean value) {
        // Passes boolean.class explicitly, because the value-only ObjectHelper overload would look
        // up a Boolean parameter and miss a method that takes a primitive boolean. Failures are
        // ignored.
        ObjectHelper.invokeMethod(pw, "setLayoutInScreenEnabled", new Class[]{boolean.class}, new Object[]{value});
    }

    public boolean isWindowMaximized(Activity activity) {
        boolean ret = false;
        try {
            Window window = activity.getWindow();
            Class<?> windowClass = window.getClass();
            Method method = windowClass.getMethod("isWindowMaximized");
            Object data = method.invoke(window);
            // The Boolean result is unboxed, so a null return or a missing method ends as false
            // after logging.
            ret = (Boolean) data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * this is a method to judge whether current system is based on android-x86
     *
     * @return the boolean value of current system is based on android-x86 is true or false
     */
    public boolean isPhoenixOSX86() {
        boolean ret;
        // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device locale,
        // for example the Turkish dotless i. Only an exact product match gives true.
        String product = Build.PRODUCT.toLowerCase(Locale.ENGLISH);
        ret = "android_x86".equals(product);
        return ret;
    }

    /**
     * 卸载应用
     * @param activity              上下文环境
     * @param pkgName               要卸载的应用包名
     * @return
     *         0  成功
     *        -1  失败
     */
    public int deleteApp(Activity activity, String pkgName, final PhoenixDeleteAppCallback callback) {
        // Invalid input reports an empty package name and code 0 to the callback, then returns -1.
        // The failure paths below report the same code 0, but with the requested name.
        if (activity == null || TextUtils.isEmpty(pkgName)) {
            if (null != callback) {
                callback.onPackageDeleted("", 0, null);
            }
            return -1;
        }

        try {
            // Class.forName and getDeclaredMethod throw when a class or method is missing. Those
            // failures land in the catch at the end, which reports to the callback and returns -1.
            Class<?> pkgMgrCls = Class.forName("android.content.pm.PackageManager");
            if (null == pkgMgrCls) {
                if (null != callback) {
                    callback.onPackageDeleted(pkgName, 0, null);
                }
                return -1;
            }
            Class<?> observerClass = Class.forName("android.content.pm.IPackageDeleteObserver");
            if (null == observerClass) {
                if (null != callback) {
                    callback.onPackageDeleted(pkgName, 0, null);
                }
                return -1;
            }
            Class<?>[] deleteApptypeArgs = new Class<?>[]{String.class, observerClass, int.class};
            Method deletePkg = pkgMgrCls.getDeclaredMethod("deletePackage", deleteApptypeArgs);
            if (null == deletePkg) {
                if (null != callback) {
                    callback.onPackageDeleted(pkgName, 0, null);
                }
                return -1;
            }

            PackageManager pm = activity.getPackageManager();
            if (null == pm) {
                if (null != callback) {
                    callback.onPackageDeleted(pkgName, 0, null);
                }
                return -1;
            }

            // A final copy, so the observer can fall back to the requested name when the system
            // reports an empty one.
            final String pkg = pkgName;
            // Allows the invoke to proceed even if the declared deletePackage method is not
            // public.
            deletePkg.setAccessible(true);
            // A binder object that the package manager calls back with the outcome. A return of 0
            // from deleteApp only means the request was handed over; the real result code arrives
            // here, with null as the third callback argument.
            IPackageDeleteObserver.Stub binder = new IPackageDeleteObserver.Stub() {
                @Override
                public void packageDeleted(String basePackageName, int returnCode)
                        throws RemoteException {
                    if (null != callback) {
                        if (!TextUtils.isEmpty(basePackageName)) {
                            callback.onPackageDeleted(basePackageName, returnCode, null);
                        } else {
                            callback.onPackageDeleted(pkg, returnCode, null);
                        }
                    }
                }
            };
            // The arguments match the looked-up signature (String, IPackageDeleteObserver, int),
            // with the int set to 0.
            deletePkg.invoke(pm, pkgName, binder, 0);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onPackageDeleted(pkgName, 0, null);
            }
            return -1;
        }
        return 0;
    }

    /**
     * 安装apk
     *
     * @param activity      上下文环境
     * @param apkFile       要安装的apk文件路径
     * @return
     *        0  成功
     *       -1  失败
     */
    public int installApp(final Activity activity, final File apkFile, final PhoenixInstallAppCallback callback) {
        // Rejects a null activity, a missing file or a directory before any reflection. These
        // cases report an empty name and code 0, then return -1.
        if (activity == null || apkFile == null || !apkFile.exists() || !apkFile.isFile()) {
            if (null != callback) {
                callback.onPackageInstalled("", 0);
            }
            return -1;
        }

        // The name is lowercased before the suffix test, so App.APK passes.
        String apkName = apkFile.getName().toLowerCase();
        if (!apkName.endsWith(".apk")) {
            if (null != callback) {
                callback.onPackageInstalled("", 0);
            }
            return -1;
        }

        // Stays empty until the archive is parsed, so failures before that point report an empty
        // name.
        String pkgName = "";
        try {
            // Uses the hidden PackageParser to read the package name from the archive before
            // installing. That name is then passed to installPackage and used as the observer's
            // fallback.
            Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
            if (null == pkgParserCls) {
                if (null != callback) {
                    callback.onPackageInstalled(pkgName, 0);
                }
                return -1;
            }
            Constructor<?> pkgParserCons = pkgParserCls.getConstructor();
            if (null == pkgParserCons) {
                if (null != callback) {
                    callback.onPackageInstalled(pkgName, 0);
                }
                return -1;
            }
            Object pkgParser = pkgParserCons.newInstance();
            if (null == pkgParser) {
                if (null != callback) {
                    callback.onPackageInstalled(pkgName, 0);
                }
                return -1;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            Class<?>[] typeArgs = new Class<?>[]{File.class, int.class};
            // parsePackage(File, int) is called with flags 0 and returns a package object whose
            // packageName field holds the name.
            Method parsePackage = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
            if (null == parsePackage) {
                if (null != callback) {
                    callback.onPackageInstalled(pkgName, 0);
                }
                return -1;
            }

            parsePackage.setAccessible(true);
            Object[] valueArgs = new Object[]{apkFile, 0};
            Object pkgParserPkg = parsePackage.invoke(pkgParser, valueArgs);
            if (null == pkgParserPkg) {
                if (null != callback) {
                    callback.onPackageInstalled(pkgName, 0);
                }
                return -1;
            }

            // Read with getDeclaredField and without setAccessible, so the field must be declared
            // on the returned object's own class and be accessible.
            Field packageName = pkgParserPkg.getClass().getDeclaredField("packageName");
            if (null == packageName) {
                if (null != callback) {
                    callback.onPackageInstalled(pkgName, 0);
                }
                return -1;
            }

            pkgName = (String)packageName.get(pkgParserPkg);
            if (TextUtils.isEmpty(pkgName)) {
                if (null != callback) {
                    callback.onPackageInstalled("", 0);
                }
                return -1;
            }

            Class<?> pkgMgrCls = Class.forName("android.content.pm.PackageManager");
            if (null == pkgMgrCls) {
                if (null != callback) {
                    callback.onPackageInstalled(pkgName, 0);
                }
                return -1;
            }

            // installPackage is looked up with the signature (Uri, IPackageInstallObserver, int,
            // String). A missing class or method throws into the catch.
            Class<?> observerClass = Class.forName("android.content.pm.IPackageInstallObserver");
            Class<?>[] installPkgtypeArgs = new Class<?>[]{Uri.class, observerClass, int.class, String.class};
            Method installPkg = pkgMgrCls.getDeclaredMethod("installPackage", installPkgtypeArgs);
            if (null == installPkg) {
                if (null != callback) {
                    callback.onPackageInstalled(pkgName, 0);
                }
                return -1;
            }

            PackageManager pm = activity.getPackageManager();
            if (null == pm) {
                if (null != callback) {
                    callback.onPackageInstalled(pkgName, 0);
                }
                return -1;
            }

            final String pkg = pkgName;
            installPkg.setAccessible(true);
            // Forwards both the final result and the progress reports, and substitutes the parsed
            // name whenever the system passes an empty one.
            IPackageInstallObserver.Stub binder = new IPackageInstallObserver.Stub() {
                @Override
                public void packageInstalled(String basePackageName, int returnCode)
                        throws RemoteException {
                    if (null != callback) {
                        if (!TextUtils.isEmpty(basePackageName)) {
                            callback.onPackageInstalled(basePackageName, returnCode);
                        } else {
                            callback.onPackageInstalled(pkg, returnCode);
                        }
                    }
                }

                @Override
                public void onPackageInstallProgress(String basePackageName, int progress)
                        throws RemoteException {
                    if (null != callback) {
                        if (!TextUtils.isEmpty(basePackageName)) {
                            callback.onPackageInstallProgress(basePackageName, progress);
                        } else {
                            callback.onPackageInstallProgress(pkg, progress);
                        }
                    }
                }
            };
            // Installs from a file Uri with the int argument 2 and the parsed package name as the
            // String argument. A return of 0 only means the call was made; the outcome arrives
            // through the observer.
            installPkg.invoke(pm, Uri.fromFile(apkFile), binder, 2, pkgName);
        } catch (Exception e) {
            // Any exception, including one from the install call itself, is logged and reported to
            // the callback with whatever name was parsed so far and code 0.
            e.printStackTrace();
            if (null != callback) {
                callback.onPackageInstalled(pkgName, 0);
            }
            return -1;
        }
        return 0;
    }

    public boolean isPro() {
        // The branch property is read again on every call, not cached. An empty or unreadable
        // value gives false.
        String val = getGarrarioBranch(GARRARIO_BRANCH_KEY);
        return TextUtils.isEmpty(val)
                ? false
                : "Phoenix.Pro".equals(val);
    }

    public boolean isTCL() {
        // Same pattern as isPro, with its own literal for the exact match.
        String val = getGarrarioBranch(GARRARIO_BRANCH_KEY);
        return TextUtils.isEmpty(val)
                ? false
                : "Phoenix.TCL".equals(val);
    }

    public boolean isDouble() {
        // Same pattern as isPro, with its own literal for the exact match.
        String val = getGarrarioBranch(GARRARIO_BRANCH_KEY);
        return TextUtils.isEmpty(val)
                ? false
                : "Phoenix.Double".equals(val);
    }
}
