/*
 * Reads a whole file or stream into memory. The File form opens a stream and hands it to the
 * stream form, which copies 4 KB at a time until the end and then closes the stream, even when a
 * read fails.
 */
package com.melsavio.phoenixonelauncher.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtils {
    /**
     * Whole file contents. A missing or unreadable file gives an empty array, which the home
     * cache readers then parse as no data.
     */
    public static byte[] readBytesFromFile(File file) {
        try {
            // FileNotFoundException is an IOException, so a missing file also ends in the catch
            // below.
            return readBytesFromFile(new FileInputStream(file));
        } catch (IOException e) {
            MelsaVioUtils.handleCaughtException(e);
            return new byte[0];
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytesFromFile(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // toByteArray returns a copy, so the content is briefly held in memory twice.
            return out.toByteArray();
        } finally {
            is.close();
        }
    }
}
