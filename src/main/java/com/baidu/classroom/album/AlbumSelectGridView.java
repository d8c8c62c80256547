/*
 * Shows a grid of device media from a MediaStore cursor and lets the user tick items, keeping
 * ticked images in one list of Photo and ticked videos in a list of Video. swapCursor records
 * which media set is shown and hands the cursor to the inner adapter. The adapter's bindView then
 * reads each row's path and id, loads a thumbnail with SafePicasso, draws the checkbox from the
 * lists and wires click handlers that change the lists and notify the listener with both lists.
 * swapCursor must be called with a non-null media set before any row binds, because bindView reads
 * mMediaSet for every row.
 */
package com.baidu.classroom.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.classroom.albummodel.Photo;
import com.baidu.classroom.albummodel.Video;
import com.baidu.classroom.photobrowser.PhotoBrowserActivity;
import com.squareup.picasso.SafePicasso;

import java.io.File;
import java.util.ArrayList;

public class AlbumSelectGridView extends RelativeLayout {
    public static String TAG = "PhotoBrowserActivity";

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Photo> mPhotos = new ArrayList<Photo>();
    /**
     * Holds each selected image once, matched by mediaId. selectedPhotos hands this same list out,
     * and the listener receives it too, so outside code sees later changes.
     */
    private ArrayList<Photo> mSelectedPhotos = new ArrayList<Photo>();
    private ArrayList<Video> mSelectedVideos = new ArrayList<Video>();

    private AlbumOnSelectListener mOnSelectedListener;

    private AlbumGridView mPhotoGrid;
    private LinearLayout mPhotoGridContainer;
    private PhotoGridAdapter mPhotoGridAdapter;
    /**
     * Chooses video or image columns in bindView. It stays null until swapCursor is first called.
     */
    private AlbumScaner.MediaSet mMediaSet;

    public AlbumSelectGridView(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupViews();
    }

    public AlbumSelectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupViews();
    }

    public void setAlbumOnSelectListener(AlbumOnSelectListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    /**
     * Resets the flag on each entry of mPhotos and empties the photo selection. mSelectedVideos is
     * left as it is. Rows redraw their checkbox from the selection list when they are next bound.
     */
    public void clearSelect() {
        for (Photo item : mPhotos) {
            item.selected = false;
        }
        mPhotoGridAdapter.notifyDataSetChanged();
        mSelectedPhotos.clear();
    }

    /**
     * The adapter takes over the new cursor. The media set is stored first, so the rows bound for
     * that cursor read the new value.
     */
    public void swapCursor(Cursor newCursor, AlbumScaner.MediaSet mediaSet) {
        mMediaSet = mediaSet;
        if (mPhotoGridAdapter != null) {
            mPhotoGridAdapter.swapCursor(newCursor);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Photo> selectedPhotos() {
        return mSelectedPhotos;
    }

    public ArrayList<Video> selectedVideos() {
        return mSelectedVideos;
    }

    /**
     * Replaces the contents of the existing list, so earlier references to it stay valid; null
     * leaves it empty. The grid is not refreshed here, so visible checkboxes change only when
     * their rows are rebound.
     */
    public void setSelectedPhotots(ArrayList<Photo> selectedPhotots) {
        mSelectedPhotos.clear();
        if (selectedPhotots != null) {
            mSelectedPhotos.addAll(selectedPhotots);
        }
    }

    public void setSelectedVideos(ArrayList<Video> selectedVideos) {
        mSelectedVideos.clear();
        if (selectedVideos != null) {
            mSelectedVideos.addAll(selectedVideos);
        }
    }

    public Photo newPhoto() {
        Photo p = new Photo();
        p.selected = false;
        return p;
    }

    /**
     * The layout is inflated with attachToRoot false and then added by addView, so its own layout
     * params are used.
     */
    private void setupViews() {
        mPhotoGridContainer = (LinearLayout) mInflater.inflate(R.layout.photo_folder_grid, this, false);
        mPhotoGrid = (AlbumGridView) mPhotoGridContainer.findViewById(R.id.grid);
        mPhotoGrid.requestFocus();
        mPhotoGrid.setClickable(true);

        // Empty footer as tall as the main bottom bar
        View view = new View(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.main_bottom_height));
        view.setLayoutParams(lp);
        mPhotoGrid.addFooterView(view);
        
        // The adapter starts with no cursor, so the grid stays empty until swapCursor supplies
        // one.
        mPhotoGridAdapter = new PhotoGridAdapter(mContext, null);
        addView(mPhotoGridContainer);
        
        refreshView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void refreshView() {
        mPhotoGrid.setAdapter(mPhotoGridAdapter);
        mPhotoGridAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the content URI to whatever app handles ACTION_VIEW. A null URI is ignored. A failure
     * to start, such as no matching activity, is printed and swallowed.
     */
    private void openVideo(Uri mediaUri) {
        if (mediaUri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(mediaUri);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * A linear scan by mediaId that returns the first match, or null when the id is not selected.
     */
    private Photo findSelectedPhoto(long mediaId) {
        Photo result = null;
        for (Photo p : mSelectedPhotos) {
            if (mediaId == p.mediaId) {
                result = p;
                break;
            }
        }
        return result;
    }

    private boolean isPhotoSelected(long mediaId) {
        boolean result = false;
        for (Photo p : mSelectedPhotos) {
            if (mediaId == p.mediaId) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * The loop breaks right after the remove. Going on with the for-each after changing the list
     * would throw ConcurrentModificationException.
     */
    private void removePhotoCursorSelection(long mediaId) {
        for (Photo p : mSelectedPhotos) {
            if (mediaId == p.mediaId) {
                mSelectedPhotos.remove(p);
                break;
            }
        }
    }

    /**
     * Adds an entry only when the path is non-null and the file exists on disk; otherwise it
     * returns false and the caller leaves the checkbox unticked. Duplicates are not checked here;
     * the click handler tests membership first.
     */
    private boolean setPhotoCursorSelected(String filePath, long mediaId) {
        boolean result = false;
        if (filePath != null) {
            try {
                File file = new File(filePath);
                if (file.exists()) {

                    // Builds the content URI from the id. For example, mediaId 42 gives the
                    // external images URI with "/42" appended.
                    Uri mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(mediaId));

                    Photo p = newPhoto();
                    p.selected = true;
                    p.mediaId = mediaId;
                    p.filePath = filePath;
                    Log.d("cc", "filepath: " + filePath + " mediaId: " + mediaId);
                    if (mediaUri != null) {
                        p.contentUri = mediaUri;
                    }

                    mSelectedPhotos.add(p);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Any exception during the scan is reported as not selected.
     */
    private boolean isPhotoCursorSelectd(long mediaId) {
        boolean result = false;
        try {
            for (Photo p : mSelectedPhotos) {
                if (mediaId == p.mediaId) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    private boolean isVideoCursorSelectd(long mediaId) {
        boolean result = false;
        try {
            for (Video p : mSelectedVideos) {
                if (mediaId == p.mediaId) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Works like setPhotoCursorSelected, but uses the external video URI and adds a Video to
     * mSelectedVideos.
     */
    private boolean setVideoCursorSelected(String filePath, long mediaId) {
        boolean result = false;
        if (filePath != null) {
            try {
                File file = new File(filePath);
                if (file.exists()) {

                    Uri mediaUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(mediaId));

                    Video p = new Video();
                    p.selected = true;
                    p.mediaId = mediaId;
                    p.filePath = filePath;
                    if (mediaUri != null) {
                        p.contentUri = mediaUri;
                    }

                    mSelectedVideos.add(p);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Breaks after removing for the same reason as removePhotoCursorSelection.
     */
    private void removeVideoCursorSelection(long mediaId) {
        for (Video p : mSelectedVideos) {
            if (mediaId == p.mediaId) {
                mSelectedVideos.remove(p);
                break;
            }
        }
    }

    /**
     * ResourceCursorAdapter inflates photo_folder_grid_item for each new row view and calls
     * bindView for new and recycled views alike. Flags 0 registers no content observer and sets no
     * auto-requery, so fresh data arrives only through swapCursor.
     */
    public class PhotoGridAdapter extends ResourceCursorAdapter {
        private Context mContext;

        public PhotoGridAdapter(Context context, Cursor c) {
            super(context, R.layout.photo_folder_grid_item, c, 0);
            mContext = context;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView img = (ImageView) view.findViewById(R.id.img);
            ImageView video_play_icon = (ImageView) view.findViewById(R.id.video_play_icon);
            RelativeLayout checkboxContainer = (RelativeLayout) view.findViewById(R.id.checkbox_container);
            final ImageView main_head_select = (ImageView) view.findViewById(R.id.main_head_select);

            // A null mMediaSet throws here, which is why swapCursor has to run before rows bind.
            if (mMediaSet.mIsVideo) {
                video_play_icon.setVisibility(View.VISIBLE);

                String filePath = null;
                Uri mediaUri = null;
                int mediaId = 0;
                // If a column is missing or the read fails, filePath stays null, mediaId stays 0
                // and no thumbnail is loaded. Ticking such a row then does nothing, because
                // setVideoCursorSelected rejects a null path.
                try {
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    mediaId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    mediaUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                    if (mediaUri != null) {
                        SafePicasso.with(mContext).
                        load(mediaUri).fit().centerCrop().into(img);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Final copies let the anonymous listeners below capture this row's values.
                final long fMediaId = mediaId;
                final Uri fMediaUri = mediaUri;
                final String fFilePath = filePath;
                boolean selected = isVideoCursorSelectd(fMediaId);
                if (selected) {
                    main_head_select.setImageResource(R.drawable.list_checkbox_selected);
                } else {
                    main_head_select.setImageResource(R.drawable.list_checkbox_selected_nopress);
                }

                checkboxContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Membership is checked again at click time rather than reusing the value
                        // from bind, so repeated taps toggle correctly. The listener is called
                        // after each removal or successful add, but not when the add is rejected.
                        if (isVideoCursorSelectd(fMediaId)) {
                            main_head_select.setImageResource(R.drawable.list_checkbox_selected_nopress);
                            removeVideoCursorSelection(fMediaId);
                            if (mOnSelectedListener != null) {
                                mOnSelectedListener.onAlbumSelect(mSelectedPhotos, mSelectedVideos);
                            }
                        } else if (setVideoCursorSelected(fFilePath, fMediaId)) {
                            main_head_select.setImageResource(R.drawable.list_checkbox_selected);
                            if (mOnSelectedListener != null) {
                                mOnSelectedListener.onAlbumSelect(mSelectedPhotos, mSelectedVideos);
                            }
                        }
                    }
                });

                // Tapping the thumbnail plays the video instead of changing the selection.
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideo(fMediaUri);
                    }
                });

            } else {
                video_play_icon.setVisibility(View.GONE);

                String filePath = null;
                Uri mediaUri = null;
                int mediaId = 0;
                try {
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    mediaId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String
                            .valueOf(mediaId));
                    if (mediaUri != null) {
                        SafePicasso.with(mContext).
                        load(mediaUri).fit().centerCrop().into(img);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same capture as the video branch, using the image columns.
                final long fMediaId = mediaId;
                final Uri fMediaUri = mediaUri;
                final String fFilePath = filePath;
                boolean selected = isPhotoCursorSelectd(fMediaId);
                if (selected) {
                    main_head_select.setImageResource(R.drawable.list_checkbox_selected);
                } else {
                    main_head_select.setImageResource(R.drawable.list_checkbox_selected_nopress);
                }

                checkboxContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle as the video branch, working on mSelectedPhotos.
                        if (isPhotoCursorSelectd(fMediaId)) {
                            main_head_select.setImageResource(R.drawable.list_checkbox_selected_nopress);
                            removePhotoCursorSelection(fMediaId);
                            if (mOnSelectedListener != null) {
                                mOnSelectedListener.onAlbumSelect(mSelectedPhotos, mSelectedVideos);
                            }
                        } else if (setPhotoCursorSelected(fFilePath, fMediaId)) {
                            main_head_select.setImageResource(R.drawable.list_checkbox_selected);
                            if (mOnSelectedListener != null) {
                                mOnSelectedListener.onAlbumSelect(mSelectedPhotos, mSelectedVideos);
                            }
                        }
                    }
                });

                // Opens the photo browser with a copy of the current selection and the tapped
                // photo. If the tapped photo is not selected, a selected Photo with its id and URI
                // (but no file path) is appended to the copy only; mSelectedPhotos is not changed.
                // For example, with ids 5 and 9 selected, tapping 12 sends [5, 9, 12] with 12 as
                // current; tapping 9 sends [5, 9] with the existing entry for 9 as current.
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        Intent i = new Intent(mContext, PhotoBrowserActivity.class);

                        ArrayList<Photo> photos = new ArrayList<Photo>();
                        photos.addAll(selectedPhotos());
                        Photo currentPhoto = findSelectedPhoto(fMediaId);
                        if (currentPhoto == null) {
                            currentPhoto = newPhoto();
                            currentPhoto.selected = true;
                            currentPhoto.mediaId = fMediaId;
                            currentPhoto.contentUri = fMediaUri;
                            photos.add(currentPhoto);
                        }

                        i.putParcelableArrayListExtra("browser_photos_extra",
                                photos);
                        i.putExtra("browser_current_photo_extra", currentPhoto);
                        mContext.startActivity(i);
                    }
                });
            }
        }
    }


}
