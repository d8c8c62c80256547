/*
 * Logs to Android logcat and, for most methods, also appends a timestamped line to one log file on
 * external storage. The file path is fixed when the class loads, from the configured directory
 * plus a name built from the load time, so every write in one process goes to the same file until
 * clearLogFile deletes it. The two switches are private and never changed here, so logging stays
 * on. Each level method returns the logcat result, or 0 when it skips.
 */
package com.evrira.doyao.skeleton.utils;

import android.os.Environment;
import android.util.Log;

import com.evrira.doyao.skeleton.config.AppConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class L {
    /**
     * Evaluated at class initialization, so later calls to newLogFileName return new names but
     * never change this path.
     */
    public static final String LOG_FILE_PATH = AppConfig.LOG_FILE_PATH + newLogFileName();
    private static boolean UI_DEBUG = true;
    private static boolean OUT_TO_FILE = true;

    /**
     * Builds "Log" (quoted as a literal in the pattern) followed by the current date and time
     * digits in the default locale, then ".txt".
     */
    public static String newLogFileName (){
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'Log'yyyyMMddHHmms", Locale.getDefault());
        return dateFormat.format(date) + ".txt";
    }

    /**
     * Goes only to logcat at debug level; unlike d, nothing is written to the file.
     */
    public static void log(String TAG, String msg) {
        if (UI_DEBUG && msg != null) {
            Log.d(TAG, msg);
        }
    }
    public static void clearLogFile(){
        File file = new File(LOG_FILE_PATH);
        if (file.exists()) {
            file.delete();
        }
    }
    /**
     * 写到log文件里面，以便跟踪bug
     *
     * @param tag
     * @param msg
     */
    public static void writeToLog(String tag, String msg) {
        // Null messages are dropped before any file work.
        if (msg == null) {
            return;
        }
        // The file is written only while external storage reports mounted; otherwise the message
        // is skipped without notice.
        if (OUT_TO_FILE
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Date now = new Date();
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM);
            String time = df.format(now);

            // Each entry has the form "time tag: msg" ending in a newline, with the time in the
            // locale's medium date-time format.
            StringBuilder sb = new StringBuilder();
            sb.append(time).append(" ");
            sb.append(tag).append(": ");
            sb.append(msg).append("\n");
            String log = sb.toString();
            File file = new File(LOG_FILE_PATH);
            if (!file.exists()) {
                try {
                    // A failure here is only printed; the append below still runs.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BufferedWriter output = null;
            try {
                // Opened in append mode with a 512-character buffer and closed on every call, so
                // each entry reaches the file before the method returns and earlier entries are
                // kept.
                output = new BufferedWriter(new FileWriter(file,
                        true), 512);
                output.write(log);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static int v(String tag, String msg) {
        int value = 0;
        if (UI_DEBUG && msg != null) {
            writeToLog(tag, msg);
            value = Log.v(tag, msg);
        }
        return value;
    }

    public static int v(String tag, String msg, Throwable tr) {
        int value = 0;
        if (UI_DEBUG && msg != null) {
            // The throwable's message follows after a space, and a throwable with no message adds
            // the text "null"; tr is dereferenced here, so it must not be null.
            writeToLog(tag, msg + " " + tr.getMessage());
            value = Log.v(tag, msg, tr);
        }
        return value;
    }

    public static int d(String tag, String msg) {
        int value = 0;
        if (UI_DEBUG && msg != null) {
            writeToLog(tag, msg);
            value = Log.d(tag, msg);
        }
        return value;
    }

    public static int d(String tag, String msg, Throwable tr) {
        int value = 0;
        if (UI_DEBUG && msg != null) {
            writeToLog(tag, msg + " " + tr.getMessage());
            value = Log.d(tag, msg, tr);
        }
        return value;
    }
    public static int i(String tag, String msg) {
        int value = 0;
        if (UI_DEBUG && msg != null) {
            writeToLog(tag, msg);
            value = Log.i(tag, msg);
        }
        return value;
    }
    public static int i(String tag, String msg, Throwable tr) {
        int value = 0;
        if (UI_DEBUG && msg != null) {
            writeToLog(tag, msg + " " + tr.getMessage());
            value = Log.i(tag, msg, tr);
        }
        return value;
    }
    public static int w(String tag, String msg) {
        int value = 0;
        if (UI_DEBUG && msg != null) {
            writeToLog(tag, msg);
            value =Log.w(tag, msg);
        }
        return value;
    }
    public static int w(String tag, String msg, Throwable tr) {
        int value = 0;
        if (UI_DEBUG) {
            writeToLog(tag, msg + " " + tr.getMessage());
            value = Log.w(tag, msg, tr);
        }
        return value;
    }
    public static boolean isLoggable(String tag, int level) {
        return UI_DEBUG && Log.isLoggable(tag, level);
    }

    public static int w(String tag, Throwable tr) {
        int value = 0;
        if (UI_DEBUG) {
            // Only the throwable's message goes to the file, while logcat receives the full
            // throwable.
            writeToLog(tag, tr.getMessage());
            value = Log.w(tag, tr);
        }
        return value;
    }
    public static int e(String tag, String msg) {
        int value = 0;
        if (UI_DEBUG && msg != null) {
            writeToLog(tag, msg);
            value = Log.e(tag, msg);
        }
        return value;
    }

    public static int e(String tag, String msg, Throwable tr) {
        int value = 0;
        if (UI_DEBUG && msg != null) {
            writeToLog(tag, msg + " " + tr.getMessage());
            value = Log.e(tag, msg, tr);
        }
        return value;
    }

    public static String getStackTraceString(Throwable tr) {
        // When debugging is off a single space is returned instead of the trace.
        return (UI_DEBUG ? Log.getStackTraceString(tr) : " ");
    }
    public static int println(int priority, String tag, String msg) {
        int value = 0;
        if (UI_DEBUG) {
            writeToLog(tag, msg);
            // The priority goes only to logcat; the file line carries no priority marker.
            value = Log.println(priority, tag, msg);
        }
        return value;
    }
}
