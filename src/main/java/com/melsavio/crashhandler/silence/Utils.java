/*
 * Writes crash and warning records as JSON files in the crash folder, trimming the folder before
 * each write, and reads whole files into byte arrays. writeErrorToFile and writeWarningToFile
 * differ only in the type value stored in the record.
 */
package com.melsavio.crashhandler.silence;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Utils {
    private static final String TAG = "Utils";
    public static final String CRASH_FILE_NAME_TIME_ID = "yyyy-MM-dd_HH_mm_ss";

    public static String writeErrorToFile(Context context, Throwable ex) {
        return writeThrowableToFile(context, ex, Constants.CRASH_TYPE_CRASH_ERROR);
    }

    public static String writeWarningToFile(Context context, Throwable ex) {
        return writeThrowableToFile(context, ex, Constants.CRASH_TYPE_NON_CRASH_WARNING);
    }

    /**
     * Returns the new file's absolute path, or null when the record cannot be built, there is no
     * crash folder, or the write fails.
     */
    private static String writeThrowableToFile(Context context, Throwable ex, String type) {
        CrashInfo ci = CrashInfo.fromError(context, ex, type);
        if (ci != null && ci.getJsonObj() != null) {
            String dirPath = Constants.getCrashLogDirPath(context);
            Log.d("crashwriter", "writeThrowableToFile: " + dirPath);
            if (!TextUtils.isEmpty(dirPath)) {
                // Trimming runs before the new file is created, so the folder holds at most 100
                // files right after the write.
                checkCrashFileNumber(dirPath);

                // The time has one-second resolution, so a later write in the same second gets a
                // numbered name, crash_text_yyyy-MM-dd_HH_mm_ss_1.log, which sorts after the first.
                String date = new SimpleDateFormat(CRASH_FILE_NAME_TIME_ID).format(new Date());
                File file = new File(dirPath + File.separator + Constants.CRASH_TEXT_FILE_NAME_PREFIX + date + ".log");
                for (int i = 1; file.exists(); i++) {
                    file = new File(dirPath + File.separator + Constants.CRASH_TEXT_FILE_NAME_PREFIX + date + "_" + i + ".log");
                }

                if (com.melsavio.utils.basic.FileUtils.writeTextFile(ci.getJsonObj().toString(), file)) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Counts and sorts every file in the folder, not only crash_text_ files. Files are ordered by
     * path, so timestamped names sort oldest first, and the oldest are deleted first. The loop
     * deletes fileNum - 99 files: with 105 files, the break comes when count reaches 6. The result
     * of each delete is ignored.
     */
    private static void checkCrashFileNumber(String dirPath) {
        File dirFile = new File(dirPath);
        File files[] = dirFile.listFiles();
        // Copied into a LinkedList so that the iterator can remove entries as their files are
        // deleted.
        List<File> fileLinkedList = new LinkedList<File>(Arrays.asList(files));
        Collections.sort(fileLinkedList);
        int fileNum = files.length;
        if (fileNum >= 100) {
            // Delete the files sorted first until only 99 remain
            int count = 0;
            Iterator<File> iterator = fileLinkedList.iterator();
            while (iterator.hasNext()) {
                iterator.next().delete();
                iterator.remove();
                count++;
                if (count > (fileNum - 100)) {
                    break;
                }
            }
        }
    }


    /**
     * read file
     *
     * @param file,
     * @return if file not exist or cannot be read, return null, else return content of file
     */
    public static byte[] readBytesFromFile(File file) {
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            // Copies the stream into memory through a 1024-byte buffer. Any exception leaves
            // buffer null, so null means failure, while an existing empty file gives an empty
            // array.
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed again after a failed read; a second close does nothing.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        return buffer;
    }
}
