/*
 * Static helpers that read a whole file into memory, overwrite a file with bytes or text, and
 * delete a file. They report failure as null or false instead of throwing. Every stream is closed
 * through close, which ignores close errors.
 */
package com.melsavio.utils.basic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file reads and writes. Text uses the platform default charset, matching callers that
 * decode with new String(bytes).
 */
public class FileUtils {

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public static byte[] readFileContentAsByteArray(File file) {
        // Directories and missing files are rejected before opening, so both give null.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Pre-sizes the buffer to the file length, at least 32 bytes. The loop still reads to
            // the end of the stream, so a file that grows while it is read is not cut off.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public static String readFileContentAsString(File file) {
        byte[] data = readFileContentAsByteArray(file);
        return data != null ? new String(data) : null;
    }

    /**
     * Replaces the file's content with text; true when all of it was written.
     */
    public static boolean writeTextFile(String text, File file) {
        return text != null && writeByteFile(text.getBytes(), file);
    }

    /**
     * Replaces the file's content with data; true when all of it was written.
     */
    public static boolean writeByteFile(byte[] data, File file) {
        if (data == null || file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            // Without append, FileOutputStream truncates the file first; a missing parent
            // directory makes it throw, so false is returned.
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean deleteFile(String path) {
        // A null path gives false rather than an exception.
        return path != null && deleteFile(new File(path));
    }

    /**
     * True only when the file existed and was removed.
     */
    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * Close errors are ignored; the callers have already read their data or flushed their writes
     * before closing.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
