/*
 * register() stores the context, installs this object as the default uncaught-exception handler
 * while keeping the one it replaces, then starts uploading reports already on disk. On a crash,
 * saveReport() writes the time, package, device, thread name and stack trace as UTF-8 to a file
 * named by the current millisecond. The previous handler runs after that.
 */
package com.baidu.classroom.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a report of each uncaught exception to the crash folder, then lets the previous handler
 * end the process; reports left from earlier runs are sent with {@link CrashUpload} at the next
 * start and deleted once the server took them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final String CRASH_DIR = "crash";
    private static final String CRASH_SUFFIX = ".crash";

    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void register(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A repeated register finds this handler already installed and keeps the earlier previous
        // handler, so it never chains to itself; the pending upload still starts again.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        uploadPendingReports();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveReport(thread, ex);
        } catch (Exception e) {
            Log.e(TAG, "Fail to save crash report", e);
        }
        // If no handler was installed before register, this method returns after saving and
        // nothing further runs here.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private File crashDir() {
        // Lives in the app's private files folder and is created on first use.
        File dir = new File(context.getFilesDir(), CRASH_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private void saveReport(Thread thread, Throwable ex) throws Exception {
        StringWriter trace = new StringWriter();
        PrintWriter writer = new PrintWriter(trace);
        writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        writer.println("package: " + context.getPackageName());
        writer.println("device: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        writer.println("thread: " + thread.getName());
        ex.printStackTrace(writer);
        writer.flush();

        File file = new File(crashDir(), System.currentTimeMillis() + CRASH_SUFFIX);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(trace.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private void uploadPendingReports() {
        // listFiles returns null when the folder can't be listed; in that case, as with an empty
        // folder, no thread is started.
        final File[] reports = crashDir().listFiles();
        if (reports == null || reports.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File report : reports) {
                    // Only .crash files are sent. A file is deleted only when postCrashAnrFile
                    // returns true; otherwise it stays for the next start.
                    if (report.getName().endsWith(CRASH_SUFFIX)
                            && CrashUpload.postCrashAnrFile(CrashUpload.HOST_CRASH + CrashUpload.CRASH_ANR_REPORT, report)) {
                        report.delete();
                    }
                }
            }
        }, TAG).start();
    }
}
