/*
 * Reads a system property by calling the hidden SystemProperties.get(String) reflectively through
 * ReflectionUtils, turning any failure, including a null key, into null.
 */
package com.melsavio.utils.device;

import com.melsavio.utils.basic.ReflectionUtils;

public class SystemPropertyUtils {

    /**
     * Reads an Android system property through the hidden android.os.SystemProperties. An unset
     * property gives ""; null is returned when the class cannot be called.
     */
    public static String getSystemProperty(String key) {
        try {
            return (String) ReflectionUtils.invokeStaticMethod("android.os.SystemProperties", "get", new Object[] { key });
        } catch (Exception e) {
            return null;
        }
    }
}
