/*
 * Static helpers for the update and statistics code that identify the device and the app's
 * distribution channel and interpret upload replies. The device id (mid) is an MD5 of
 * manufacturer, model, serial and a MAC address or ANDROID_ID. It is generated under a class-wide
 * lock and written to a system property by reflection on android.os.SystemProperties, which later
 * reads return first. The channel comes from the manifest meta-data and is cached in shared
 * preferences; getAppChannelInfo reconciles the cached and manifest values. handleUploadResult
 * accepts a reply only when its code is 200 and its JSON body has success true.
 */
package com.melsavio.updateconfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.utils.basic.HashUtils;
import com.melsavio.utils.basic.ReflectionUtils;
import com.melsavio.utils.device.DeviceInfoUtils;
import com.melsavio.utils.device.SystemPropertyUtils;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class CZUpdateUtils {
    public static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";
    /**
     * Property under which the generated mid persists; if writing it fails, the next call
     * generates the mid again.
     */
    private static final String SYSTEM_PROP_KEY_MID = "persist.sys.phoenix.mid";
    
	private static final boolean DEBUG = true;
	private static final String TAG = "CZUpdateUtils";
	
	public static final String OFFICAL_CHANNEL = "official_site";
	public static final String APPLICATION_CHANNEL_CACHE = "application_channel_cache";
	/**
	 * Six colon-separated hex pairs in either case; dash-separated or unseparated forms do not
	 * match.
	 */
	private static final String PATTERN_MAC_ADDRESS = "[0-9a-fA-F]{2}:" +
            "[0-9a-fA-F]{2}:" +
            "[0-9a-fA-F]{2}:" +
            "[0-9a-fA-F]{2}:" +
            "[0-9a-fA-F]{2}:" +
            "[0-9a-fA-F]{2}";
	
	public static String getSystemVersion() {
        String sysVersion = null;
        try {
            // Returns "0" when the property is unset, and null only if the reflective call throws.
            sysVersion = (String) ReflectionUtils.invokeStaticMethod(SYSTEM_PROPERTIES_CLASS_NAME, "get", new Object[] {"ro.phoenix.version.code", "0"});
        } catch(Exception e) {
            e.printStackTrace();
        }
        return sysVersion;
	}

    public static String getMid(Context ctx) {
        return generateMidIfNotExist(ctx, true);
    }
    
    /**
     * MD5 hashcode of mid (input string is like "Manufacturer &Model &Serial &Mac address")
     * "&"used as delimiter
     * Mac address: WIFI Mac followed by EthernetMac, AndroidId if both are invalid
     * 
     * return empty string if unable to get both WIFI's and Ethernet's mac address and force is false
     * @param force generate a mid even if both mac addresses are invalid
     */
    public synchronized static String generateMidIfNotExist(Context ctx, boolean force) {
        // If reading the property throws, getStoredMid yields "0", which is non-empty and is
        // returned as the mid.
        String mid = CZUpdateUtils.getStoredMid();
        if (!TextUtils.isEmpty(mid)) {
            Log.d(TAG, "Stored mid found: " + mid);
        } else {
            String wifiMacAddr = DeviceInfoUtils.getWiFiMacAddress(ctx);
            boolean isWifiMacAddrValid = !TextUtils.isEmpty(wifiMacAddr)
                    && Pattern.matches(PATTERN_MAC_ADDRESS, wifiMacAddr);
            Log.d(TAG, "WiFi Mac Address: " + wifiMacAddr);
            
            String ethernetMacAddr = DeviceInfoUtils.getEthernetMacAddress(ctx);
            boolean isEthernetMacAddrValid = !TextUtils.isEmpty(ethernetMacAddr) 
                    && Pattern.matches(PATTERN_MAC_ADDRESS, ethernetMacAddr);
            Log.d(TAG, "Ethernet Mac Address: " + ethernetMacAddr);
            
            //if both mac addresses are invalid, the mid is only generated when forced, using ANDROID_ID
            if (!isWifiMacAddrValid && !isEthernetMacAddrValid && !force) {
                mid = "";
            } else {
                StringBuilder midRawInfo = new StringBuilder();
                // With an empty serial and only Wi-Fi valid, the raw string is
                // MANUFACTURER&MODEL&WIFIMAC; the serial and its '&' are omitted.
                midRawInfo.append(Build.MANUFACTURER).append('&').append(Build.MODEL).append('&');

                String serialNumber = DeviceInfoUtils.getDeviceSerialNumber();
                if (!TextUtils.isEmpty(serialNumber)) {
                    midRawInfo.append(serialNumber).append('&');
                }
                
                if (isWifiMacAddrValid) {
                    midRawInfo.append(wifiMacAddr);
                }
                if (isEthernetMacAddrValid) {
                    // When both addresses are valid they are appended back to back, Wi-Fi first,
                    // with no separator.
                    midRawInfo.append(ethernetMacAddr);
                }
                if (!isWifiMacAddrValid && !isEthernetMacAddrValid) {
                    Log.d(TAG, "Use android Id instead since the WIFI or Ethernet mac address both invalid!");
                    midRawInfo.append(DeviceInfoUtils.getAndroidId(ctx));
                }
    
                Log.d(TAG, "Raw information for mid generation: " + midRawInfo.toString());
                mid = HashUtils.getMD5(midRawInfo.toString());
                // A failed property write is ignored, so the computed mid is still returned but
                // not persisted.
                try {
                    ReflectionUtils.invokeStaticMethod(SYSTEM_PROPERTIES_CLASS_NAME, 
                            "set", new Object[] { SYSTEM_PROP_KEY_MID, mid });
                } catch (Exception e) {
                }
                Log.d(TAG, "Final mid: " + mid);
            }
        }
        return mid;
    }
    
    /**
     * A null property value becomes "", and a reflection failure leaves "0".
     */
    public static String getStoredMid() {
        String mid = "0";
        try {
            mid = (String) ReflectionUtils.invokeStaticMethod(SYSTEM_PROPERTIES_CLASS_NAME, "get", new Object[] { SYSTEM_PROP_KEY_MID });
            if (mid == null) {
                mid = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mid;
    }

    /**
     * True when the manifest channel equals "official_site".
     */
    public static boolean isManifestChannelInfoFromHost(Context ctx) {
	    return CZUpdateUtils.OFFICAL_CHANNEL.equals(CZUpdateUtils.getManifestChannelInfo(ctx));
	}
	
	/**
	 * Requires a non-empty cached channel equal to the manifest one; a null manifest channel gives
	 * false.
	 */
	public static boolean isManifestChannelInfoEqualLocal(Context ctx) {
	    String localChannelInfo = CZUpdateUtils.getLocalChannelInfo(ctx);
	    return !TextUtils.isEmpty(localChannelInfo)
	            && localChannelInfo.equals(CZUpdateUtils.getManifestChannelInfo(ctx));
	}
	
	/**
	 * If the manifest says "official_site" and the cache holds "a", the result is "a". If the
	 * cache holds "a" and the manifest "b", "b" overwrites the cache and is returned.
	 * getLocalChannelInfo also fills an empty cache from the manifest.
	 */
	public static String getAppChannelInfo(Context ctx) {
		// Whether the current channel is host
		String channel = null;
		if (isManifestChannelInfoFromHost(ctx)) {
		    channel = getLocalChannelInfo(ctx);
		} else if (isManifestChannelInfoEqualLocal(ctx)) {
		    channel = getLocalChannelInfo(ctx);
		} else {
		    channel = getManifestChannelInfo(ctx);
		    CZSharePreferencesUtils.putString(ctx, CZUpdateUtils.APPLICATION_CHANNEL_CACHE, channel);
		}
        return channel;
    }
	
	public static String getLocalChannelInfo(Context ctx) {
	    // An empty cache is filled from the manifest, so later calls return the stored value.
	    String channel = CZSharePreferencesUtils.getString(ctx, CZUpdateUtils.APPLICATION_CHANNEL_CACHE, "");
        if (TextUtils.isEmpty(channel)) {
            channel = getManifestChannelInfo(ctx);
            CZSharePreferencesUtils.putString(ctx, CZUpdateUtils.APPLICATION_CHANNEL_CACHE, channel);
        }
        return channel;
	}
	
	/**
	 * Returns null when the package lookup fails, the app has no meta-data, or the channel key is
	 * absent.
	 */
	public static String getManifestChannelInfo(Context ctx) {
        ApplicationInfo appInfo;
        try {
            appInfo = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", "Error getting app channel", e);
            return null;
        }

        if (appInfo.metaData == null) {
            return null;
        }
        
        
        String channel = null;
        try {
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch(Exception e) {
            Log.d(TAG, "error get channel info for application", e);
        }
		return channel;
	}

    public static boolean handleUploadResult(ReturnParams returnParams) {
        if (returnParams != null) {
            final String strRet = new String(returnParams.mRetData);
            // Any code other than 200 gives false without parsing the body.
            if (returnParams.mRetCode == 200) {
                Log.d(TAG, "Upload result: " + strRet);
                try {
                    JSONObject retJson = new JSONObject(strRet);
                    return retJson.getBoolean("success");
                } catch(Exception e) {
                    Log.e(TAG, "Error handling upload result:", e);
                }
            }
        } else {
            Log.w(TAG, "Upload result is empty!!!");
        }
        return false;
    }
    
    public static String getSystemChannelInfo() {
        String channelName = SystemPropertyUtils.getSystemProperty("persist.sys.phoenix.channel");
        // A null or empty property falls back to "official_0".
        if(TextUtils.isEmpty(channelName)){
            channelName = "official_0";
        }
        return channelName;
    }

}
