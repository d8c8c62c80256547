/*
 * Walks the app's internal and external cache directories on a new background thread, either
 * adding up file lengths or deleting their contents, and hands results back through a Handler on
 * the main looper. cacheDirs is read on the calling thread before the thread starts. getCacheSize
 * reports one formatted string; clearCache calls onStart at once on the caller's thread, then
 * posts progress percentages and finally onComplete. Each call starts its own thread, so
 * overlapping calls run at the same time.
 */
package com.baidu.skeleton.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrira.doyao.skeleton.Skeleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external cache: downloaded
 * attachments, images). The work runs off the main thread; callbacks come on the main thread.
 */
public class CacheUtils {

    public interface CacheSizeCallback {
        void onResult(String sizeText);
    }

    public interface ClearCacheCallback {
        void onStart();

        void onProgress(int progress);

        void onComplete();
    }

    /**
     * Posts from the worker threads run on the main thread in the order they were posted.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void getCacheSize(final CacheSizeCallback callback) {
        final List<File> dirs = cacheDirs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size = 0;
                for (File dir : dirs) {
                    size += sizeOf(dir);
                }
                final String text = formatSize(size);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(text);
                    }
                });
            }
        }).start();
    }

    public static void clearCache(final ClearCacheCallback callback) {
        final List<File> dirs = cacheDirs();
        // onStart runs synchronously before any work starts, so the caller can show its progress
        // display first.
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> files = new ArrayList<File>();
                // Only the direct children are collected, so progress counts top-level entries and
                // the cache directories themselves are kept.
                for (File dir : dirs) {
                    File[] children = dir.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            files.add(child);
                        }
                    }
                }
                for (int i = 0; i < files.size(); i++) {
                    delete(files.get(i));
                    // Percent of entries done, by integer division: with 3 entries the posts are
                    // 33, 66, 100. With no entries the loop is skipped and only onComplete is
                    // posted.
                    final int progress = (i + 1) * 100 / files.size();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress);
                        }
                    });
                }
                // Posted after every progress post, so onComplete arrives last.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * For example 0 → "0.00KB", 1536 → "1.50KB", 3 145 728 → "3.00MB".
     */
    public static String formatSize(long bytes) {
        // Binary units; anything under 1 MB is shown in KB, so 512 bytes gives "0.50KB".
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
        }
        if (bytes >= 1024L * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
    }

    private static List<File> cacheDirs() {
        List<File> dirs = new ArrayList<File>();
        Context context = Skeleton.app();
        // A directory that is null, as getExternalCacheDir returns when shared storage is
        // unavailable, is skipped.
        if (context.getCacheDir() != null) {
            dirs.add(context.getCacheDir());
        }
        if (context.getExternalCacheDir() != null) {
            dirs.add(context.getExternalCacheDir());
        }
        return dirs;
    }

    private static long sizeOf(File file) {
        // A file counts its length, a directory the sum of its children; a directory that cannot
        // be listed counts 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        // Children go first, because File.delete removes a directory only when it is empty; a
        // failed delete is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
