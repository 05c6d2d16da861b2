/*
 * Gathers raw device identifiers. MAC addresses come from the wlan0 and eth0 interfaces through
 * NetworkInterface, the serial number from a system property with Build.SERIAL as fallback, and
 * the Android ID from secure settings. Each getter works on its own and nothing is cached.
 */
package com.melsavio.utils.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;

/**
 * Hardware identifiers used to build the device id. A MAC address is read from the network
 * interface itself and is null when the system does not expose it.
 */
public class DeviceInfoUtils {

    private static final String WIFI_INTERFACE = "wlan0";
    private static final String ETHERNET_INTERFACE = "eth0";

    /**
     * MAC address of the Wi-Fi interface as "aa:bb:cc:dd:ee:ff".
     */
    public static String getWiFiMacAddress(Context context) {
        return getInterfaceMacAddress(WIFI_INTERFACE);
    }

    /**
     * MAC address of the Ethernet interface as "aa:bb:cc:dd:ee:ff".
     */
    public static String getEthernetMacAddress(Context context) {
        return getInterfaceMacAddress(ETHERNET_INTERFACE);
    }

    /**
     * The ro.serialno property, else Build.SERIAL; "" when neither is known.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceSerialNumber() {
        String serial = SystemPropertyUtils.getSystemProperty("ro.serialno");
        if (TextUtils.isEmpty(serial)) {
            // Build.SERIAL reports Build.UNKNOWN when the serial is hidden, and this is mapped to
            // "" so callers need only check for empty.
            serial = Build.UNKNOWN.equals(Build.SERIAL) ? "" : Build.SERIAL;
        }
        return serial != null ? serial : "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String getInterfaceMacAddress(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            byte[] address = ni != null ? ni.getHardwareAddress() : null;
            // A missing interface, or one without a hardware address, yields null, as does any
            // exception from the lookup.
            if (address == null || address.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Each byte becomes two lower-case hex digits joined by colons; for example, bytes
                // 0x0A and 0xFF give "0a:ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
