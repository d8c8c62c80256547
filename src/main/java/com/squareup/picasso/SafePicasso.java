/*
 * Keeps one Picasso for the application context and rebuilds it whenever a different application
 * context arrives. The instance adds a handler that turns MediaStore video content URIs into their
 * mini thumbnails, and a listener that logs each failed load. The condition is checked twice,
 * outside and inside a lock on the class, so concurrent first callers build only one instance.
 */
package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * The album's Picasso: one shared instance that also draws MediaStore video rows (as their
 * thumbnails) and only logs a failed load instead of leaving it unreported.
 */
public class SafePicasso {
    private static final String TAG = "SafePicasso";
    private static volatile Picasso sInstance;
    private static volatile Context sContext;

    public static Picasso with(Context context) {
        Context app = context.getApplicationContext();
        // Both fields are volatile, so a thread that skips the lock sees values written by the
        // thread that built the instance.
        if (sInstance == null || sContext != app) {
            synchronized (SafePicasso.class) {
                if (sInstance == null || sContext != app) {
                    sInstance = new Picasso.Builder(app)
                            .addRequestHandler(new VideoThumbnailRequestHandler(app))
                            .listener(new Picasso.Listener() {
                                @Override
                                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                                    Log.w(TAG, "load failed: " + uri, exception);
                                }
                            })
                            .build();
                    sContext = app;
                }
            }
        }
        return sInstance;
    }

    /** content://media/.../video/media/ID → the media store's mini thumbnail of that video. */
    static class VideoThumbnailRequestHandler extends RequestHandler {
        private final Context mContext;

        VideoThumbnailRequestHandler(Context context) {
            mContext = context;
        }

        @Override
        public boolean canHandleRequest(Request data) {
            Uri uri = data.uri;
            return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                    && MediaStore.AUTHORITY.equals(uri.getAuthority())
                    && uri.getPath() != null && uri.getPath().contains("/video/");
        }

        @Override
        public Result load(Request request, int networkPolicy) {
            // The last path segment must be the numeric row id: for .../video/media/42 the id is
            // 42, and a non-numeric segment throws NumberFormatException.
            long id = Long.parseLong(request.uri.getLastPathSegment());
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), id,
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
            // The thumbnail is read from the device's media store, so it is reported as loaded
            // from disk.
            return bitmap == null ? null : new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
