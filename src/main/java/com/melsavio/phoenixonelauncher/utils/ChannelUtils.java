/*
 * Reads the build channel from the app's manifest meta-data and answers locale and package-name
 * questions, so callers can choose regional or platform behaviour.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;

public class ChannelUtils {
    public static final String CHANNEL_PRIVATE_BETA = "private_beta";

    private static final String META_DATA_CHANNEL = "UMENG_CHANNEL";

    /**
     * Returns null when the manifest has no meta-data bundle, the key is missing, or the app's own
     * info cannot be found.
     */
    private static String getMetadata(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null)
                return ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static boolean isChannel(Context ctx, String channel) {
        String value = getMetadata(ctx, META_DATA_CHANNEL);
        // TextUtils.equals treats two nulls as equal, so a null channel argument matches a build
        // with no channel meta-data.
        return TextUtils.equals(value, channel);
    }

    /**
     * @return 是否是国际版
     */
    public static boolean isInternational() {
        boolean bln = true;
        Locale locale = Locale.getDefault();
        // Only the exact zh_CN locale counts as domestic; zh_TW or plain zh still returns true.
        if (locale.equals(Locale.CHINA)) {
            bln = false;
        }
        return bln;
    }

    /**
     * @return 是否是中国语言版
     */
    public static boolean isChinese() {
        boolean bln = false;
        Locale locale = Locale.getDefault();
        // Matches any Chinese locale by its language prefix, e.g. zh_CN and zh_TW both return
        // true.
        if (locale.toString().startsWith("zh")) {
            bln = true;
        }
        return bln;
    }


    /**
     * @return 包名是否以 .x86 结尾
     */
    public static boolean isPhoenixOSX86(Context context) {
        return context.getPackageName().endsWith(".x86");
    }

    public static String getChannel(Context ctx) {
        return ChannelUtils.getMetadata(ctx, META_DATA_CHANNEL);
    }
}
