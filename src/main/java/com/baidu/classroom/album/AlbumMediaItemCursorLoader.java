package com.baidu.classroom.album;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * Loads the media rows of one album folder. With observeChanges false the loaded cursor is kept
 * when the media store changes, so the grid only changes when a new load is asked for.
 */
public class AlbumMediaItemCursorLoader extends CursorLoader {
    private final boolean mObserveChanges;

    public AlbumMediaItemCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                      String[] selectionArgs, String sortOrder, boolean observeChanges) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mObserveChanges = observeChanges;
    }

    @Override
    public void onContentChanged() {
        if (mObserveChanges) {
            super.onContentChanged();
        }
    }
}
