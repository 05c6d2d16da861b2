/*
 * Captures the device log into a file and keeps only the lines from the ten minutes before a given
 * timestamp. catchLog2File logs a unique marker line, reads `logcat` output until that marker
 * comes back, and saves everything to a cache file named after the timestamp. It then greps that
 * file once per minute label in the window and writes the joined matches into the dump log
 * directory. Each shell call goes through ShellUtils, and each one closes its streams and destroys
 * its process when done.
 */
package com.melsavio.crashhandler.ui;

import android.text.TextUtils;
import android.util.Log;

import com.melsavio.crashhandler.silence.Constants;
import com.melsavio.updateconfig.SDKConfig;
import com.melsavio.utils.app.ShellUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogcatchManager{
    public static final String TAG = LogcatchManager.class.getName();
    public static final int LOG_TIME_INTERVAL_MINUTES = 10;
    public static final String LOG_TIME_FORMAT = "MM-dd HH:mm";
    public static final int ONE_MINUTES_TIMEMILLES = 60 * 1000;
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static LogcatchManager sInstance = null;
    private static Object sLock = new Object();
    /**
     * Set to true when catchLog2File starts and back to false when it returns. It is public so
     * other code can see whether a capture is running.
     */
    public final AtomicBoolean catchLogInProcess = new AtomicBoolean(false);
    private LogcatchManager() {
    }

    /**
     * Creates the instance lazily and checks again inside sLock, so two threads making the first
     * call at once do not both construct one.
     */
    public static LogcatchManager getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new LogcatchManager();
                }
            }
        }
        return sInstance;


    }
    /**
     * Runs on the caller's thread and blocks until logcat reaches the marker. The same timeStamp
     * names the marker, the cache file and the dump file, and it ends the time window.
     */
    public void catchLog2File(long timeStamp) {
        catchLogInProcess.set(true);
        // The timestamp in the marker keeps markers from earlier captures, which logcat replays
        // from its buffer, from ending this read.
        final String catchBreakPoint = "LogCatchManager_catchLog2File" + timeStamp;
        //写入cmd的标记位置
        Log.d(TAG, catchBreakPoint);
        StringBuilder allLogs = catchLogFromShell(catchBreakPoint);
        // The cache file is named only by the timestamp, so a repeated timestamp overwrites the
        // earlier file.
        File file = new File(SDKConfig.getsInstance().getContext().getApplicationContext().getExternalCacheDir().getAbsolutePath() + File.separator + timeStamp);
        File tempLogFile = write2File(file, allLogs);
        analysisLogFromFile(tempLogFile,timeStamp);
        catchLogInProcess.set(false);
    }


    /**
     * 从cat logcat的大文件传进的shell中获取到固定的log
     *
     * @param logFile
     * @param timeStamp
     */
    private void analysisLogFromFile(File logFile, long timeStamp) {
        // If the cache file could not be written, nothing is extracted and no dump file is
        // produced.
        if (logFile.exists()) {
            // For a timeStamp of 12:34:56.789, the start is 12:24:56.789, which is truncated to
            // 12:24:00.000. The loop then covers 11 labels, 12:24 through 12:34, so the current
            // partial minute is included.
            long time_begin = timeStamp - LOG_TIME_INTERVAL_MINUTES * ONE_MINUTES_TIMEMILLES;
            //计算log时间，从分钟开始算
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time_begin);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            long minutesBegin = calendar.getTimeInMillis();
            //定义log 拼接
            StringBuilder allLog = new StringBuilder();
            int grepCount;
            for (int i = 0; i <= LOG_TIME_INTERVAL_MINUTES; i++) {
                // The labels look like "03-15 12:24", which is the month-day and hour:minute text
                // at the start of logcat's default line format.
                SimpleDateFormat sdf = new SimpleDateFormat(LOG_TIME_FORMAT);
                String grepTimeFromat = sdf.format(new Date(minutesBegin));
                minutesBegin += ONE_MINUTES_TIMEMILLES;
                // The count is taken first so the loop below reads exactly that many lines instead
                // of waiting for the end of the stream. A count of 0 reads nothing.
                grepCount = getGrepCount(logFile, grepTimeFromat);
                BufferedReader successReader;
                String validLog;
                ShellUtils.CommandResult commandResult = ShellUtils.execCommand("cat " + logFile.getAbsolutePath() + " | grep \"" + grepTimeFromat + "\"", false);
                successReader = commandResult.successReader;
                StringBuilder builder = new StringBuilder();
                try {
                    for (int j = 0; j < grepCount; j++) {
                        validLog = successReader.readLine();
                        builder.append(validLog).append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Every minute starts two shell processes, one for the count and one for the
                    // lines. Each is torn down before the next minute begins.
                    try {
                        if (commandResult.mOutputStream != null) {
                            commandResult.mOutputStream.close();
                        }
                        if (commandResult.successReader != null) {
                            commandResult.successReader.close();
                        }
                        if (commandResult.errorReader != null) {
                            commandResult.errorReader.close();
                        }
                        if (commandResult.process != null) {
                            commandResult.process.destroy();
                        }
                    } catch (IOException e) {
                    }
                }
                // Minutes with no matches add nothing. Non-empty minutes end with an extra blank
                // line that separates them.
                if(!TextUtils.isEmpty(builder.toString()))
                {
                    allLog.append(builder.toString()).append("\n");
                }
            }
            // The dump file is written even when every minute came back empty.
            storeFinalLog(allLog, timeStamp);
        }
    }

    private void storeFinalLog(StringBuilder allLog, long timeStamp) {
        String dumpLogPath = Constants.getDumpLogDirPath(SDKConfig.getsInstance().getContext());
        // The directory is not created here. If it does not exist, write2File fails without any
        // error.
        if (!TextUtils.isEmpty(dumpLogPath)) {
            File dumpLogDir = new File(dumpLogPath);
            File outPutLogFile = new File(dumpLogDir, "dumpLogs_text_" + timeStamp);
            write2File(outPutLogFile, allLog);
        }
    }

    private int getGrepCount(File logFile, String grepTimeFromat) {
        ShellUtils.CommandResult commandResult;
        BufferedReader successReader;
        String line;
        int grepCount = 0;
        // `grep -c` prints a single number: how many lines in the file contain the label.
        commandResult = ShellUtils.execCommand("grep -c \"" + grepTimeFromat + "\" " + logFile.getAbsolutePath(), false);
        successReader = commandResult.successReader;
        try {
            //只取第一行输出的匹配数量，无输出时按0处理
            while ((line = successReader.readLine())!= null){
                grepCount = Integer.valueOf(line.trim());
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (commandResult.mOutputStream != null) {
                    commandResult.mOutputStream.close();
                }
                if (commandResult.successReader != null) {
                    commandResult.successReader.close();
                }
                if (commandResult.errorReader != null) {
                    commandResult.errorReader.close();
                }
                if (commandResult.process != null) {
                    commandResult.process.destroy();
                }
            } catch (IOException e) {
            }
        }
        return grepCount;
    }


    /**
     * 从进程中截取数据，并将整理返回给log全集
     *
     * @param catchBreakPoint
     * @return
     */
    private StringBuilder catchLogFromShell(String catchBreakPoint) {
        //截取shell log
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand("logcat", false);
        BufferedReader successReader = commandResult.successReader;
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            // logcat first replays its buffered history and then follows new lines. The marker
            // line itself is appended before the loop stops.
            while ((line = successReader.readLine()) != null) {
                builder.append(line).append("\n");
                //读到标记位置即停止
                if (line.contains(catchBreakPoint)) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the streams and destroying the process is what ends the logcat run,
                // which would otherwise keep going.
                if (commandResult.mOutputStream != null) {
                    commandResult.mOutputStream.close();
                }
                if (commandResult.successReader != null) {
                    commandResult.successReader.close();
                }
                if (commandResult.errorReader != null) {
                    commandResult.errorReader.close();
                }
                if (commandResult.process != null) {
                    commandResult.process.destroy();
                }
            } catch (IOException e) {
            }
        }
        return builder;
    }


    //将内容写入目标文件，写入失败时仍返回该文件
    private File write2File(File outPutLogFile, StringBuilder builder) {
        FileOutputStream fos = null;
        try {
            // Opening the stream this way truncates any existing file with the same name.
            fos = new FileOutputStream(outPutLogFile);
            fos.write(builder.toString().getBytes());
            fos.flush();
        } catch (Exception e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return outPutLogFile;
    }
}
