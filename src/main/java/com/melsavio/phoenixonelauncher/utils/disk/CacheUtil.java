/*
 * Singleton object store. Each key maps, through its MD5 hex name, to one file in object_cache
 * under the application's cache directory, and that file holds one Java-serialized object. put and
 * getAsSerializable synchronize on the instance, so within the process a read never sees a file
 * another thread is still writing. Failures on either side go to
 * MelsaVioUtils.handleCaughtException and become a missing entry.
 */
package com.melsavio.phoenixonelauncher.utils.disk;

import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.utils.MelsaVioUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Java-serialized objects kept one file per key under the app's cache directory, so they outlive
 * the process until the system clears the cache. Entries never expire; a put replaces the old
 * value.
 */
public class CacheUtil {
    private static final String CACHE_DIR_NAME = "object_cache";
    /**
     * volatile makes the double-checked lock below hand other threads a fully built instance.
     */
    private static volatile CacheUtil sInstance;

    private final File mCacheDir;

    private CacheUtil(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static CacheUtil getInstance() {
        if (sInstance == null) {
            synchronized (CacheUtil.class) {
                if (sInstance == null) {
                    // The first call needs LauncherApplication to exist already.
                    sInstance = new CacheUtil(new File(LauncherApplication.getInstance().getCacheDir(), CACHE_DIR_NAME));
                }
            }
        }
        return sInstance;
    }

    /**
     * A null value removes the entry. A failed write leaves no entry behind.
     */
    public synchronized void put(String key, Serializable value) {
        File file = fileFor(key);
        if (value == null) {
            // Deleting a file that does not exist has no effect, so removing a missing key is
            // harmless.
            file.delete();
            return;
        }
        // The directory is created on first write; later calls find it already there.
        mCacheDir.mkdirs();
        boolean written = false;
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
            out.flush();
            // This is set only after the flush, so a failure while opening, writing or flushing
            // leaves it false.
            written = true;
        } catch (Exception e) {
            MelsaVioUtils.handleCaughtException(e);
        } finally {
            closeQuietly(out);
        }
        if (!written) {
            // Opening the output stream has already emptied the old file, so a failed put also
            // loses the previous value.
            file.delete();
        }
    }

    /**
     * The object stored under key, or null when there is none or it cannot be read back.
     */
    public synchronized Object getAsSerializable(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The caller casts the result; the cache does not check the type.
            return in.readObject();
        } catch (Exception e) {
            // An entry written by an older version of a class no longer reads, so it is dropped.
            MelsaVioUtils.handleCaughtException(e);
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Keys are hashed so any string makes a valid file name.
     */
    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            // BigInteger with sign 1 keeps the value positive, and %032x pads with leading zeros,
            // so every name is exactly 32 hex digits, including a digest that starts with 0x0f.
            return new File(mCacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // With this fallback, two keys that share a hashCode share one file.
            return new File(mCacheDir, String.valueOf(key.hashCode()));
        }
    }

    /**
     * Errors on close are ignored; the write was already flushed or the read already finished.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
