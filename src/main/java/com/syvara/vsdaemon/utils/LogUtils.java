/*
 * Writes timestamped log entries to files in the log folder, and for some calls also to logcat or
 * a toast. Every public entry point funnels into writeToFile, which puts the newest entry at the
 * top of the file. It writes the entry to a ".temp" file, copies the old log after it, syncs, and
 * renames the temp file over the log. writeToFile is static synchronized, so writes from threads
 * of one process happen one at a time.
 */
package com.syvara.vsdaemon.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.syvara.vsdaemon.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LogUtils {

    public static final String PROGRAM_LOG_FILE = "program_log.txt",
            DAEMON_SERVICE_LOG_FILE = "daemon_service_log.txt";

    public static void appLog2File(String info
            , String logPathName) {
        writeToFile(info, logPathName);
    }

    /**
     * Entry layout is a separator, the full date and time, " ->", a separator, the message, and a
     * separator. All failures are swallowed, so logging never throws to the caller.
     */
    private static synchronized void writeToFile(String info, String destFileName) {
        info = FileUtils.lineSeparator + SimpleDateFormat
                .getDateTimeInstance(DateFormat.FULL, DateFormat.FULL)
                .format(System.currentTimeMillis()) + " ->" + FileUtils.lineSeparator + info + FileUtils.lineSeparator;
        File destFile = null;
        try {
            destFile = FileUtils.createFileAlways(destFileName);

            //如果log文件大于3兆，则将当前的log文件备份。
            if (destFile.length() > 3 * 1024 * 1024) {
                // Once the log passes 3 * 1024 * 1024 = 3,145,728 bytes it becomes the ".back"
                // file, replacing any older backup, and an empty log is started.
                FileUtils.rename(destFile, new File(destFileName + ".back"), true);
                //备份后重新创建log文件
                destFile = FileUtils.createFileAlways(destFileName);
            }

            // A temp file left by an earlier failed write is reused; FileOutputStream truncates it
            // on open.
            File tempFile = FileUtils.createFileAlways(destFileName + ".temp");
            FileOutputStream tempFos = null;


            FileInputStream destFis = null;
            try {
                tempFos = new FileOutputStream(tempFile);
                //写入增加的纪录程序
                tempFos.write(info.getBytes());

                //追加原来的纪录文档
                destFis = new FileInputStream(destFileName);

                FileUtils.copyStream(destFis, tempFos);

                //先同步到tempFos，再复制到原文档
                tempFos.flush();
                // Syncing and closing both streams happen before the rename, so the rename never
                // publishes a partly written file.
                tempFos.getFD().sync();
                tempFos.close();
                destFis.close();

                FileUtils.rename(tempFile, destFile, true);


            } catch (Exception e) {

                // On failure the streams are closed but the log is not replaced: the entry is lost
                // and the old log stays intact.
                if (tempFos != null)
                    try {
                        try {
                            tempFos.getFD().sync();
                        } finally {
                            tempFos.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                if (destFis != null)
                    try {
                        destFis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

            }

        } catch (Exception e) {
        }

    }


    /**
     * The default target is the daemon service log in the folder given by Config.getLogDir();
     * programLog2File writes the program log in the same folder.
     */
    public static void appLog2File(String info) {
        appLog2File(info, Config.getLogDir() + File.separator + DAEMON_SERVICE_LOG_FILE);
    }

    public static void appLog2File(Exception e) {
        appLog2File(getThrowableString(e));
    }

    public static void appLog2File(String info, Exception e) {
        appLog2File(info + FileUtils.lineSeparator + getThrowableString(e));
    }

    public static void programLog2File(String info) {
        appLog2File(info, Config.getLogDir() + File.separator + PROGRAM_LOG_FILE);
    }

    /**
     * Gives the throwable's toString, then one line per stack frame; causes are not appended.
     */
    public static String getThrowableString(Throwable e) {
        StringBuilder sb = new StringBuilder();

        sb.append(e.toString());
        sb.append(FileUtils.lineSeparator);

        StackTraceElement[] stackTraceElements = e.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            sb.append(stackTraceElement.toString());
            sb.append(FileUtils.lineSeparator);
        }

        return sb.toString();
    }

    /**
     * Uses the same layout for the thread's stack as it is at the moment of the call.
     */
    public static String getThreadString(Thread thread) {
        StringBuilder sb = new StringBuilder();

        sb.append(thread.toString());
        sb.append(FileUtils.lineSeparator);

        StackTraceElement[] stackTraceElements = thread.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            sb.append(stackTraceElement.toString());
            sb.append(FileUtils.lineSeparator);
        }

        return sb.toString();
    }

    /**
     * Each message goes both to logcat and to the daemon service log, joined as "tag --> msg".
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        appLog2File(tag + " --> " + msg);
    }

    public static void toast(Context context, String info, int duration) {
        Toast.makeText(context, info, duration).show();
        appLog2File(info);
    }

    public static void toast(Context context, int resourceId, int duration) {
        toast(context, context.getResources().getText(resourceId).toString(), duration);
    }
}
