/*
 * Builds the album's folder list from the media store. scan() reads images newest first and groups
 * the rows by bucket id into MediaSets, then adds one set for all videos when there are any.
 * startScan runs scan() on a new worker thread and posts the result to the main looper. There the
 * result replaces the cached MediaSetList, the scanned flag is set and the listener is called.
 * instance() shares one scanner per application context, so later callers can read mediaSetList()
 * and the flag without scanning again.
 */
package com.baidu.classroom.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Scans the media store once per process for the album folders: one set per image bucket (newest
 * first) and, when there are videos, one set holding all of them. The scan runs on a worker thread
 * and the listener hears the result on the main thread; later screens reuse the cached list.
 */
public class AlbumScaner {
    private static final String TAG = "AlbumScaner";

    public static final Uri MEDIA_STORE_PHOTOS_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri MEDIA_STORE_VIDEOS_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Columns read for each image row. BUCKET_ID groups the rows, BUCKET_DISPLAY_NAME names the
     * set, and DATA becomes the cover path; the query's sort clause orders rows by date_added.
     */
    public static final String[] PHOTOS_PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    /**
     * scan reads only DATA, from the newest video row, and takes the video count from the cursor
     * itself.
     */
    public static final String[] VIDEOS_PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED
    };

    /** The id of the set that holds all videos; image buckets have the media store's ids. */
    public static final long VIDEO_SET_ID = -1;

    /**
     * Shared instance; instance() replaces it when it is called with a different application
     * context.
     */
    private static AlbumScaner sInstance;

    private final Context mContext;
    /**
     * Results are posted here, so the cached list, the flags and listener calls change only on the
     * main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AlbumScanerListener mAlbumScanerListener;
    private MediaSetList mMediaSetList = new MediaSetList();
    /**
     * Set when a scan result is delivered and never cleared afterwards.
     */
    private boolean mIsAlbumScaned;
    /**
     * Stops a second worker from starting while one is running; it is cleared only when the result
     * is posted.
     */
    private boolean mIsScanning;

    private AlbumScaner(Context context) {
        mContext = context;
    }

    public static synchronized AlbumScaner instance(Context context) {
        // Only the application context is stored, so passing an Activity gives the same instance
        // as passing the application.
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new AlbumScaner(app);
        }
        return sInstance;
    }

    /**
     * Until the first result arrives this is false and mediaSetList() is the empty list made in
     * the field initializer.
     */
    public boolean ismIsAlbumScaned() {
        return mIsAlbumScaned;
    }

    public MediaSetList mediaSetList() {
        return mMediaSetList;
    }

    /**
     * Only one listener is kept: a new call replaces the old one, and null stops notifications.
     */
    public void setAlbumScanerListener(AlbumScanerListener listener) {
        mAlbumScanerListener = listener;
    }

    /**
     * mIsScanning is read here but cleared only in the runnable posted to the main thread, so a
     * call made before the result arrives starts nothing. The listener that is set when the result
     * is delivered, not when the scan began, is the one called.
     */
    public void startScan() {
        if (mIsScanning) {
            return;
        }
        mIsScanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaSetList result = scan(mContext.getContentResolver());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced whole, not filled in place, so a MediaSetList
                        // handed out earlier keeps the previous scan's folders.
                        mMediaSetList = result;
                        mIsAlbumScaned = true;
                        mIsScanning = false;
                        if (mAlbumScanerListener != null) {
                            mAlbumScanerListener.onAlbumChanged(result);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Runs on the worker thread. Each query has its own try/finally, so a failed image query is
     * logged and the video query still runs; the result then holds whatever was read before the
     * failure.
     */
    private static MediaSetList scan(ContentResolver resolver) {
        MediaSetList list = new MediaSetList();
        // LinkedHashMap keeps buckets in first-seen order, and rows come newest first, so folders
        // are ordered by their newest image. For example, rows from buckets A, B, A give A (count
        // 2) followed by B (count 1).
        LinkedHashMap<Long, MediaSet> buckets = new LinkedHashMap<Long, MediaSet>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MEDIA_STORE_PHOTOS_CONTENT_URI, PHOTOS_PROJECTION, null, null, "date_added desc");
            while (cursor != null && cursor.moveToNext()) {
                long bucketId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                MediaSet set = buckets.get(bucketId);
                // The first row seen for a bucket is its newest image, so that row's name and file
                // path become the set's name and cover.
                if (set == null) {
                    set = new MediaSet();
                    set.mId = bucketId;
                    set.mName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    set.mCoverThumbnailImagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    buckets.put(bucketId, set);
                }
                set.mCount++;
            }
        } catch (Exception e) {
            Log.w(TAG, "scan photos failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        list.mMediaSets.addAll(buckets.values());

        cursor = null;
        try {
            cursor = resolver.query(MEDIA_STORE_VIDEOS_CONTENT_URI, VIDEOS_PROJECTION, null, null, "date_added desc");
            // moveToFirst returns false on an empty cursor, so no video set is added when there
            // are no videos.
            if (cursor != null && cursor.moveToFirst()) {
                MediaSet set = new MediaSet();
                set.mId = VIDEO_SET_ID;
                set.mName = "视频";
                set.mIsVideo = true;
                set.mCoverThumbnailImagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // getCount gives the number of video rows without walking the cursor.
                set.mCount = cursor.getCount();
                list.mMediaSets.add(set);
            }
        } catch (Exception e) {
            Log.w(TAG, "scan videos failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * One album folder: an image bucket, or all videos.
     */
    public static class MediaSet {
        /**
         * Bucket id from the media store, or VIDEO_SET_ID for the video set.
         */
        public long mId;
        public String mName;
        public boolean mIsVideo;
        /**
         * scan never fills this; it stays null until a caller sets it.
         */
        public Bitmap mCoverThumbnailImage;
        private String mCoverThumbnailImagePath;
        private int mCount;

        public String getCoverThumbnailImagePath() {
            return mCoverThumbnailImagePath;
        }

        public int getCount() {
            return mCount;
        }
    }

    /**
     * The folders found by one scan, in the order shown.
     */
    public static class MediaSetList {
        /**
         * mediaSetList() returns this list directly, so callers share and can change it.
         */
        private final ArrayList<MediaSet> mMediaSets = new ArrayList<MediaSet>();

        public ArrayList<MediaSet> mediaSetList() {
            return mMediaSets;
        }
    }
}
