/*
 * Runs a full-screen picker in which the user chooses photos and videos from device media folders
 * and returns them to the caller. On creation it builds its views and seeds the grid with any
 * selection passed in the launch intent. It then gets folders from the shared AlbumScaner, either
 * at once when a scan is already done or later through onAlbumChanged. Picking a folder, whether
 * by default after a scan or from the slide-in folder list, restarts one cursor loader whose rows
 * are swapped into the grid. Each selection change updates the preview and submit labels and is
 * forwarded to a static listener; submit returns both lists, while back and close finish without
 * setting a result.
 */
package com.baidu.classroom.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.albummodel.Photo;
import com.baidu.classroom.albummodel.Video;
import com.baidu.classroom.photobrowser.PhotoBrowserActivity;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.widget.StatusViews;

import java.util.ArrayList;

/**
 * Acts as its own scan listener, folder-list listener, grid selection listener and loader
 * callbacks, so all four flows read and write the same fields below.
 */
public class AlbumActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AlbumScanerListener, AlbumOnFolderListListener, AlbumOnSelectListener {
    public static final String PARCELABLE_ALBUM_PHOTOS_EXTRA = "album_photos_extra";
    public static final String PARCELABLE_ALBUM_VIDEOS_EXTRA = "album_videos_extra";
    /**
     * Result code 1, which the submit button passes to setResult together with both selection
     * lists; back and close never call setResult.
     */
    public static final int ALBUM_ACTIVITY_RESULT_CODE = 1;
    /**
     * The single loader id, shared by onCreateLoader, onLoadFinished and onLoaderReset; other ids
     * produce no loader and are ignored.
     */
    private static final int ALBUM_CURSOR_LOADER_MEDIA_ITEM = 1;
    /**
     * Holds the live instance so that the static close() can finish it from elsewhere. It is
     * cleared in onDestroy when it still points at the instance being destroyed.
     */
    private static AlbumActivity ME;
    private static String TAG = "PhotoBrowserActivity";
    /**
     * Static, so it outlives any one page; onDestroy clears it together with ME, so a caller
     * registers it again before each launch.
     */
    private static AlbumOnSelectListener mAlbumOnSelectListener;
    /**
     * Bundle keys that loadMediaSet writes and onCreateLoader reads; the bucket id travels as a
     * string.
     */
    private final static String ALBUM_CURSOR_LOADER_MEDIA_ITEM_ID_PARAM = "bucket_id";
    private final static String ALBUM_CURSOR_LOADER_MEDIA_ITEM_IS_VIDEO_PARAM = "is_video";
    private TextView mSelectFolderTv;
    private LinearLayout mSelectButton;
    private TextView mSubmitButton;
    private AlbumSelectGridView mContentView;
    private AlbumFolderListView mAlbumFolderListView;
    private ImageView mFolderListMask;
    private Context mContext;
    private TextView mPreViewTv;
    /**
     * Folders from the latest scan that have a non-empty cover path; the folder list and the
     * default choice both come from this list.
     */
    private ArrayList<AlbumScaner.MediaSet> mImageFolders = new ArrayList<AlbumScaner.MediaSet>();
    /**
     * Folder whose media the grid shows; every scan update looks it up again by mId in the new
     * list.
     */
    private AlbumScaner.MediaSet mCurrentSelectMediaSet;
    private LayoutInflater mInflater;
    private RelativeLayout mCloseButton;

    /**
     * Finishes the live page from anywhere; it does nothing when no page is registered or the page
     * is already finishing.
     */
    public static void close() {
        if (ME != null && !ME.isFinishing()) {
            ME.finish();
        }
    }

    public static void setAlbumOnSelectListener(AlbumOnSelectListener l) {
        mAlbumOnSelectListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are built, so close() can reach this page as soon as
        // onCreate starts.
        ME = this;
        mContext = this;
        //取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout v = (RelativeLayout) mInflater.inflate(R.layout.activity_album_main,
                null, false);
        // init view
        mSubmitButton = (TextView) v.findViewById(R.id.title_right_tv);
        mContentView = (AlbumSelectGridView) v.findViewById(R.id.album_grid);
        // Selection changes in the grid come back through onAlbumSelect.
        mContentView.setAlbumOnSelectListener(this);
        mSelectButton = (LinearLayout) v.findViewById(R.id.select_button_container);
        mSelectFolderTv = (TextView) v.findViewById(R.id.select_button_tv);
        mAlbumFolderListView = (AlbumFolderListView) v.findViewById(R.id.album_folder_list);
        // A tap on a folder row comes back through onFolderSelected.
        mAlbumFolderListView.setAlbumOnFolderListListener(this);

        mFolderListMask = (ImageView) v.findViewById(R.id.folder_list_mask);
        mPreViewTv = (TextView) v.findViewById(R.id.preview_tv);
        // The mask covers the area outside the open folder list, so tapping it closes the list.
        mFolderListMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFolderListView();
            }
        });
        mCloseButton = (RelativeLayout) v.findViewById(R.id.title_left_lv);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isFinishing check keeps a second tap from calling finish again while the
                // page is closing.
                if (!AlbumActivity.this.isFinishing()) {
                    AlbumActivity.this.finish();
                }
            }
        });
        setContentView(v);
        AlbumScaner scaner = AlbumScaner.instance(this);
        // With a finished scan the folders are applied at once; otherwise a loading view covers
        // the grid until onAlbumChanged hides it.
        if (scaner.ismIsAlbumScaned()) {
            onAlbumChanged(scaner.mediaSetList());
        } else {
            StatusViews.showLoadingView(this, mContentView, "正在扫描相册");
            scaner.startScan();
            scaner.setAlbumScanerListener(this);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be absent and come back null; refreshSelectionView counts a null
            // list as zero.
            ArrayList<Photo> selectedPhotos = intent.getParcelableArrayListExtra(PARCELABLE_ALBUM_PHOTOS_EXTRA);
            ArrayList<Video> selectedVideos = intent.getParcelableArrayListExtra(PARCELABLE_ALBUM_VIDEOS_EXTRA);
            if (mContentView != null) {
                mContentView.setSelectedVideos(selectedVideos);
                mContentView.setSelectedPhotots(selectedPhotos);
            }
            refreshSelectionView(selectedPhotos, selectedVideos);
        }
        // Submit is wired after the views exist but does not depend on the scan having finished.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContentView != null) {
                    // Reads the grid's selection at tap time, so the result reflects every change
                    // made since launch.
                    ArrayList<Photo> selectedPhotos = mContentView.selectedPhotos();
                    ArrayList<Video> selectedVideos = mContentView.selectedVideos();
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(PARCELABLE_ALBUM_PHOTOS_EXTRA, selectedPhotos);
                    intent.putParcelableArrayListExtra(PARCELABLE_ALBUM_VIDEOS_EXTRA, selectedVideos);
                    setResult(ALBUM_ACTIVITY_RESULT_CODE, intent);
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Slides the folder list out and fades the mask from fully opaque to transparent over 500 ms.
     * Each view becomes GONE only when its animation ends, so during those 500 ms the select
     * button still sees the list as VISIBLE.
     */
    public void hideFolderListView() {
        // Cancels any show or hide animation still running on the list before the new one starts.
        mAlbumFolderListView.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAlbumFolderListView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAlbumFolderListView.startAnimation(anim);

        mFolderListMask.clearAnimation();
        AlphaAnimation mAlpAnimation = new AlphaAnimation(1.0f, 0f);
        mAlpAnimation.setDuration(500);
        mAlpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFolderListMask.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFolderListMask.startAnimation(mAlpAnimation);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key for both down and up events, so the default back handling never
        // runs. Only the down event finishes the page, and no result is set.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!isFinishing()) {
                    finish();
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("destroy", 0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static references so they no longer point at this finished instance, unless
        // a newer page already holds them.
        if (ME == this) {
            ME = null;
            mAlbumOnSelectListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds the folder list from a scan result, then keeps the current folder if its mId still
     * exists or falls back to the first folder. For example, if folder 5 was shown and the new
     * scan lacks it, the grid switches to mImageFolders.get(0). It also rebinds the select button
     * and removes the loading view.
     */
    @Override
    public void onAlbumChanged(AlbumScaner.MediaSetList mediaSetList) {
        Log.d("cc", "onAlbumChanged");
        // Cleared even when mediaSetList is null, so a null scan result leaves no folders and
        // takes the else branch below.
        mImageFolders.clear();
        if (mediaSetList != null && mediaSetList.mediaSetList() != null) {
            for (AlbumScaner.MediaSet mediaSet : mediaSetList.mediaSetList()) {
                // Folders whose cover path is null or empty are dropped from both the list and the
                // default choice.
                if (mediaSet.getCoverThumbnailImagePath() != null &&
                        !mediaSet.getCoverThumbnailImagePath().equalsIgnoreCase("")) {
                    mImageFolders.add(mediaSet);
                }
            }
            // The folder view copies this list into its own, so later clears here do not empty the
            // visible rows.
            mAlbumFolderListView.refreshData(mImageFolders);
        }

        if (mImageFolders != null && mImageFolders.size() > 0) {
            if (mCurrentSelectMediaSet != null) {
                boolean changed = false;
                for (AlbumScaner.MediaSet mediaSet : mImageFolders) {
                    // Ids are compared with ==, and a match swaps in the new MediaSet object so
                    // its fresh count and cover are used.
                    if (mediaSet.mId == mCurrentSelectMediaSet.mId) {
                        changed = true;
                        mCurrentSelectMediaSet = mediaSet;
                        break;
                    }
                }
                if (!changed) {
                    mCurrentSelectMediaSet = null;
                }
            }
            if (mCurrentSelectMediaSet == null) {
                mCurrentSelectMediaSet = mImageFolders.get(0);
            }
        }
        if (mContentView != null && mCurrentSelectMediaSet != null) {
            loadMediaSet(mCurrentSelectMediaSet);
        }
        if (mSelectFolderTv != null && mCurrentSelectMediaSet != null) {
            mSelectFolderTv.setText(mCurrentSelectMediaSet.mName);
            Log.d("cc", "mSelectButton setOnClickListener");
            // A new click listener is set on each scan update; it toggles the list depending on
            // whether the list is currently GONE.
            mSelectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("cc", "mSelectButton onClick: " + mAlbumFolderListView.getVisibility());
                    if (mAlbumFolderListView.getVisibility() == View.GONE) {
                        // The list is made visible before its slide-in starts, while the mask
                        // fades from 0.7 to full opacity over 500 ms.
                        mAlbumFolderListView.setVisibility(View.VISIBLE);

                        mFolderListMask.setVisibility(View.VISIBLE);
                        mFolderListMask.clearAnimation();
                        mAlbumFolderListView.clearAnimation();
                        AlphaAnimation mAlpAnimation = new AlphaAnimation(0.7f, 1f);
                        mAlpAnimation.setDuration(500);
                        mFolderListMask.startAnimation(mAlpAnimation);
                        mAlbumFolderListView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

                    } else {
                        hideFolderListView();
                    }
                }
            });
        } else {
            // With no usable folder, the button shows a placeholder text and stops responding to
            // taps.
            mSelectFolderTv.setText("暂无图片");
            mSelectButton.setClickable(false);
            mSelectButton.setOnClickListener(null);
        }
        // Hides the loading view shown in onCreate; this runs for both the empty and the non-empty
        // case.
        StatusViews.hideAllStatusView(mContentView);
    }

    /**
     * Makes the tapped folder current, updates the button text, reloads the grid for it, and
     * closes the list.
     */
    @Override
    public void onFolderSelected(AlbumScaner.MediaSet mediaSet) {
        mCurrentSelectMediaSet = mediaSet;
        if (mSelectFolderTv != null && mCurrentSelectMediaSet != null) {
            mSelectFolderTv.setText(mCurrentSelectMediaSet.mName);
        }
        if (mContentView != null && mCurrentSelectMediaSet != null) {
            loadMediaSet(mCurrentSelectMediaSet);
        }
        hideFolderListView();
    }

    /**
     * Grid callback: it refreshes the labels first and then forwards the same lists to the static
     * listener, if one is registered.
     */
    @Override
    public void onAlbumSelect(ArrayList<Photo> photos, ArrayList<Video> videos) {
        refreshSelectionView(photos, videos);
        if (mAlbumOnSelectListener != null) {
            mAlbumOnSelectListener.onAlbumSelect(photos, videos);
        }
    }

    /**
     * Shows photo and video counts on the labels. For example, 2 photos and 1 video give 2 on the
     * preview label and 3 on the submit label. With no photos the preview label turns grey and is
     * no longer clickable, even if videos are selected.
     */
    private void refreshSelectionView(ArrayList<Photo> photos, ArrayList<Video> videos) {
        int count = (photos == null ? 0 : photos.size()) + (videos == null ? 0 : videos.size());
        int photoCount = photos == null ? 0 : photos.size();
        if (photoCount > 0) {
            mPreViewTv.setText("预览(" + photoCount + ")");
            mPreViewTv.setTextColor(Color.WHITE);
            mPreViewTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the photo browser with the grid's selection read at tap time, not the
                    // list this method was called with.
                    Intent intent = new Intent(mContext, PhotoBrowserActivity.class);
                    intent.putParcelableArrayListExtra("browser_photos_extra",
                            mContentView.selectedPhotos());
                    startActivity(intent);
                }
            });
        } else {
            mPreViewTv.setText("预览");
            mPreViewTv.setTextColor(getResources().getColor(R.color.text_color_info));
            mPreViewTv.setOnClickListener(null);
        }
        if (count > 0) {
            mSubmitButton.setText("完成(" + count + ")");
        } else {
            mSubmitButton.setText("完成");
        }
        if (photos != null) {
            for (Photo photo : photos) {
                Log.d("cc", "AlbumSelect photo: contentUri" + photo.contentUri
                        + "filePATH: " + photo.filePath);
            }
        }
    }

    /**
     * Builds a cursor loader over the media store, newest first by date_added. For a photo folder
     * it filters rows by bucket_id. For a video folder the bucket id is not used, so the query
     * covers the whole video collection.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case ALBUM_CURSOR_LOADER_MEDIA_ITEM:
                String selection = null;
                String[] selectionArgs = null;
                boolean isVideo = false;
                if (args != null && args.containsKey(ALBUM_CURSOR_LOADER_MEDIA_ITEM_IS_VIDEO_PARAM)) {
                    isVideo = args.getBoolean(ALBUM_CURSOR_LOADER_MEDIA_ITEM_IS_VIDEO_PARAM);
                }
                if (isVideo) {
                    selectionArgs = null;
                    loader = new AlbumMediaItemCursorLoader(
                            mContext,
                            AlbumScaner.MEDIA_STORE_VIDEOS_CONTENT_URI,
                            AlbumScaner.VIDEOS_PROJECTION,
                            null,
                            selectionArgs,
                            "date_added desc",
                            false
                    );
                } else {
                    // Without a bucket id, selection stays null and every photo is queried.
                    if (args != null && args.containsKey(ALBUM_CURSOR_LOADER_MEDIA_ITEM_ID_PARAM)) {
                        selection = "bucket_id = ?";
                        selectionArgs = new String[] {
                                args.getString(ALBUM_CURSOR_LOADER_MEDIA_ITEM_ID_PARAM)
                        };
                    }
                    loader =  new AlbumMediaItemCursorLoader(
                            mContext,
                            AlbumScaner.MEDIA_STORE_PHOTOS_CONTENT_URI,
                            AlbumScaner.PHOTOS_PROJECTION,
                            selection,
                            selectionArgs,
                            "date_added desc",
                            false
                    );
                }
                break;
        }
        // Returns null for any id other than the media-item loader.
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Empties the grid when the loader's cursor is about to be released, so the grid no longer
        // reads from it.
        switch (loader.getId()) {
            case ALBUM_CURSOR_LOADER_MEDIA_ITEM:
                mContentView.swapCursor(null, null);
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case ALBUM_CURSOR_LOADER_MEDIA_ITEM:
                // Passes the folder that is current when loading ends, which after a fast folder
                // switch is the most recently chosen one.
                mContentView.swapCursor(data, mCurrentSelectMediaSet);
                break;
        }
    }

    /**
     * Sends the folder id and the video flag to the loader through args. restartLoader drops any
     * earlier load under the same id, so the latest folder's results replace the earlier ones.
     */
    private void loadMediaSet(AlbumScaner.MediaSet mediaSet) {
        String param = String.valueOf(mediaSet.mId);
        Bundle args = new Bundle();
        if (param != null) {
            args.putString(ALBUM_CURSOR_LOADER_MEDIA_ITEM_ID_PARAM, param);
            args.putBoolean(ALBUM_CURSOR_LOADER_MEDIA_ITEM_IS_VIDEO_PARAM, mediaSet.mIsVideo);
        }
        try {
            getSupportLoaderManager().restartLoader(ALBUM_CURSOR_LOADER_MEDIA_ITEM, args, this);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }
}
