/*
 * Blocking HTTP client for the update server. update builds the URL from the SDKConfig base and
 * the request's path, POSTs the body with a fixed length, and reads the whole reply, taking it
 * from the error stream for status 400 and above. joinUrl and readFully are its only helpers, and
 * the connection is always disconnected in finally.
 */
package com.melsavio.updateconfig;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CZUpdateHelper {

    private static final String TAG = "CZUpdateHelper";

    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;

    /**
     * POSTs mSendData to the SDKConfig server URL joined with mAPI, and blocks until the reply is
     * read, so it must not run on the main thread. A body that starts with the gzip magic bytes is
     * sent with "Content-Encoding: gzip". Returns the status code and body for any HTTP reply,
     * including 4xx/5xx, and null when no server URL is set or the server cannot be reached.
     */
    public static ReturnParams update(UploadParams params) {
        String serverUrl = SDKConfig.getsInstance().getServerUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            Log.w(TAG, "No server url, SDKConfig.init has not been called");
            return null;
        }
        // A null body is sent as an empty POST with Content-Length 0.
        byte[] data = params.mSendData != null ? params.mSendData : new byte[0];
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(joinUrl(serverUrl, params.mAPI)).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // 0x1f 0x8b are the first two bytes of every gzip stream, such as one from
            // GZip.compress. Compressed bodies are therefore marked without a separate flag.
            if (data.length >= 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            // Fixed-length mode sends Content-Length up front instead of buffering the whole body
            // to measure it.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }

            ReturnParams ret = new ReturnParams();
            ret.mRetCode = conn.getResponseCode();
            // For 4xx and 5xx, getInputStream throws, so the body comes from the error stream.
            // That stream may be null, and then the body reads as empty.
            ret.mRetData = readFully(ret.mRetCode >= 400 ? conn.getErrorStream() : conn.getInputStream());
            return ret;
        } catch (IOException e) {
            // Timeouts and refused connections also land here, so the caller sees null for every
            // transport failure.
            Log.w(TAG, "Request to " + params.mAPI + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins with exactly one '/', so "http://h/" + "/v1/track" gives "http://h/v1/track".
     */
    private static String joinUrl(String serverUrl, String api) {
        String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        if (TextUtils.isEmpty(api)) {
            return base + "/";
        }
        return base + (api.startsWith("/") ? api : "/" + api);
    }

    private static byte[] readFully(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }
}
