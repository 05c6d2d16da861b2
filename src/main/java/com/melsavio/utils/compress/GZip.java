/*
 * Compresses a byte array, or a whole file's content read through FileUtils, into an in-memory
 * gzip stream.
 */
package com.melsavio.utils.compress;

import com.melsavio.utils.basic.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GZip {

    /**
     * The gzip stream of data.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        try {
            gzip.write(data);
        } finally {
            // Closing the GZIPOutputStream writes the remaining deflate data and the gzip trailer
            // into bos, so toByteArray must come after it.
            gzip.close();
        }
        return bos.toByteArray();
    }

    /**
     * The gzip stream of the file's content; throws when the file cannot be read.
     */
    public static byte[] compress(File file) throws IOException {
        byte[] data = FileUtils.readFileContentAsByteArray(file);
        if (data == null) {
            throw new IOException("Cannot read " + file);
        }
        return compress(data);
    }
}
