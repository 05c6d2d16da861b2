/*
 * File helpers that read text from a path or from app assets, copy a file or stream to a
 * destination, and choose download locations in the app's external cache directory. copyFile opens
 * the source and hands it to copyToFile, which creates parent directories, writes in 4 KB chunks
 * and deletes a partial destination on any failure. downloadFilepath, getDownloadPath and
 * deleteInstallPkg pair each final file with its FileDownloadUtils temp path, so an in-progress
 * download counts as taken and is removed together with the finished file.
 */
package com.melsavio.phoenixonelauncher.utils;

import android.content.Context;
import android.os.Environment;

import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * 读取文件内容
     *
     * @param file
     * @return
     */
    public static String readFile(String file) {
        StringBuffer buf = null;
        // Reads with the platform default charset in 4096-char chunks; any I/O error, including a
        // missing file, returns null.
        try (FileReader in = new FileReader(file)) {
            if (in != null) {
                buf = new StringBuffer();
                int len = 0;
                char[] chars = new char[4096];
                while ((len = in.read(chars)) > 0) {
                    buf.append(chars, 0, len);
                }
                return buf.toString();
            }
        } catch (IOException e) {
            MelsaVioUtils.handleCaughtException(e);
        }
        return null;
    }

    /**
     * 读取 assets 中的文件内容
     *
     * @param file
     * @return
     */
    public static String readFromAssets(Context context, String file) {
        String Result = null;
        try (InputStream is = context.getAssets().open(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int ch;
            // Bytes are copied one at a time and then decoded as UTF-8; any failure, such as a
            // missing asset, returns null.
            while ((ch = is.read()) != -1) {
                bos.write(ch);
            }
            byte[] data2 = bos.toByteArray();
            bos.close();
            Result = new String(data2, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;

        // A null or missing source returns false without touching the destination.
        if (srcFile != null && srcFile.exists()) {
            InputStream input = null;
            try {
                input = new FileInputStream(srcFile);
                result = copyToFile(input, destFile);
            } catch (Exception e) {
                MelsaVioUtils.handleCaughtException(e);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        MelsaVioUtils.handleCaughtException(e);
                    }
                }
            }
        }
        return result;
    }

    public static boolean copyToFile(InputStream inputStream, File destFile) {
        boolean result = false;
        OutputStream out = null;
        try {
            // A missing parent directory is created; otherwise an existing destination is deleted
            // before being rewritten.
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            } else if (destFile.exists()) {
                destFile.delete();
            }
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[4096];
            int bytesRead = 0;

            // Loops until read returns -1; the caller's stream is not closed here, which is why
            // copyFile closes it in its own finally.
            while ((bytesRead = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, bytesRead);
            }
            result = true;
        } catch (Exception e) {
            MelsaVioUtils.handleCaughtException(e);
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (Exception e) {
                    MelsaVioUtils.handleCaughtException(e);
                    result = false;
                }
                try {
                    out.close();
                } catch (Exception e) {
                    MelsaVioUtils.handleCaughtException(e);
                    result = false;
                }
            }
        }
        // On any failure the destination is deleted, so no partial copy is left behind.
        if (!result) {
            destFile.delete();
        }
        return result;
    }


    /**
     * With exists true, appends -1, -2, ... before the extension until neither the file nor its
     * download temp file exists, e.g. game.apk becomes game-1.apk, then game-2.apk; a name with no
     * dot, or one starting with a dot like .nomedia, gets the suffix at the end.
     */
    public static File downloadFilepath(String filename, boolean exists) {
        File directory = FileUtils.getDownloadDir();

        File filepath = new File(directory, filename);

        if (exists) {
            int i = 1;
            while (filepath.exists() || new File(FileDownloadUtils.getTempPath(filepath.getAbsolutePath())).exists()) {
                String newFilename;
                int dotIndex = filename.lastIndexOf('.');
                if (dotIndex > 0 && dotIndex < filename.length()) {
                    String filenameNoExt = filename.substring(0, dotIndex);
                    String extension = filename.substring(dotIndex + 1);
                    newFilename = filenameNoExt + '-' + i + '.' + extension;
                } else {
                    newFilename = filename + '-' + i;
                }

                filepath = new File(directory, newFilename);
                i++;
            }
        }

        return filepath;
    }

    public static File getDownloadDir() {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Downloads go to the app's external cache directory, which can be null when external
        // storage is unavailable.
        return LauncherApplication.getInstance().getExternalCacheDir();
    }

    public static String getDownloadPath(String pkg) {
        // Files are named by package, e.g. com.example.game maps to <cache
        // dir>/com.example.game.apk.
        return getDownloadDir().getAbsolutePath() + File.separator + pkg + ".apk";
    }

    public static void deleteInstallPkg(String pkg) {
        String path = FileUtils.getDownloadPath(pkg);
        // Deletes both the finished APK and its partial temp file so nothing is left over for the
        // package.
        String tempPath = FileDownloadUtils.getTempPath(path);
        FileDownloadUtils.deleteTaskFiles(path, tempPath);
    }
}
