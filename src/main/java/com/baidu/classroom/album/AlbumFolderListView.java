/*
 * Shows the scanned media folders as a scrolling list with a cover image and a name with item
 * count. It reports a tapped folder to the registered listener. refreshData copies the given
 * folders into a list owned by this view, and the inner adapter reads that list directly, so each
 * refresh is followed by notifyDataSetChanged.
 */
package com.baidu.classroom.album;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.SafePicasso;

import java.io.File;
import java.util.ArrayList;

/**
 * White panel that holds a single divider-free ListView filling the panel; both constructors build
 * it the same way.
 */
public class AlbumFolderListView extends RelativeLayout {
    private Context mContext;
    private ListView mPhotoList;
    private PhotoListAdapter mPhotoListAdapter;
    private ArrayList<AlbumScaner.MediaSet> mImageFolders = new ArrayList<AlbumScaner.MediaSet>();
    private AlbumOnFolderListListener mAlbumOnFolderListListener;

    public AlbumFolderListView(Context context) {
        super(context);
        mContext = context;
        this.setBackgroundColor(Color.WHITE);
        setupViews();
    }

    public AlbumFolderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.setBackgroundColor(Color.WHITE);
        setupViews();
    }

    public void setAlbumOnFolderListListener(AlbumOnFolderListListener l) {
        mAlbumOnFolderListListener = l;
    }

    private void setupViews() {
        mPhotoList = new ListView(mContext);
        mPhotoListAdapter = new PhotoListAdapter(mContext);
        mPhotoList.setDivider(null);
        mPhotoList.setAdapter(mPhotoListAdapter);
        mPhotoList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        this.addView(mPhotoList);
    }

    /**
     * Replaces the whole contents rather than merging. A null argument would fail in addAll, so
     * callers pass a list, possibly empty.
     */
    public void refreshData(ArrayList<AlbumScaner.MediaSet> imageFolders) {
        mImageFolders.clear();
        mImageFolders.addAll(imageFolders);
        mPhotoListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Inner, non-static adapter, so getCount, getItem and bindViews all read the enclosing view's
     * mImageFolders.
     */
    public class PhotoListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public PhotoListAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mImageFolders == null ? 0 : mImageFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageFolders == null ? null : mImageFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView only when it carries a ChildViewCache tag. The tag is attached after
         * binding, so a freshly inflated row is also tagged for later reuse.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildViewCache childViewCache;
            View v;
            if (convertView == null || convertView.getTag() == null) {
                childViewCache = new ChildViewCache();
                v = mInflater.inflate(R.layout.view_photo_folder_list_item, parent, false);
                childViewCache.ivItemPortrait = (ImageView) v.findViewById(R.id.ivItemPortrait);
                childViewCache.tvItemName = (TextView) v.findViewById(R.id.tvItemName);
                childViewCache.v = v;
            } else {
                v = convertView;
                childViewCache = (ChildViewCache) v.getTag();
            }
            bindViews(childViewCache, position);
            v.setTag(childViewCache);
            return v;
        }

        /**
         * Loads the cover file at 200x200 with a center crop when it exists. Otherwise it clears
         * the image request and falls back to the in-memory cover bitmap, if the folder has one.
         */
        private void bindViews(ChildViewCache vc, final int childPosition) {
            final AlbumScaner.MediaSet item = mImageFolders.get(childPosition);
            String path = item.getCoverThumbnailImagePath();

            if (vc.ivItemPortrait != null) {
                File file = path != null ? new File(path) : null;
                if (file == null || !file.exists()) {
                    // Loading null clears any pending request on a recycled row, so an older
                    // folder's cover cannot arrive late over this one.
                    SafePicasso.with(mContext).load((File) null).into(vc.ivItemPortrait);
                    if (item.mCoverThumbnailImage != null) {
                        vc.ivItemPortrait.setImageBitmap(item.mCoverThumbnailImage);
                    }
                } else {
                    SafePicasso.with(mContext).load(file)
                            .resize(200, 200).centerCrop()
                            .into(vc.ivItemPortrait);
                }
            }
            if (vc.tvItemName != null) {
                // Label is the folder name followed by its item count in full-width parentheses.
                vc.tvItemName.setText(item.mName + "（" + item.getCount() + "）");
            }
            // A new listener is set on every bind, capturing this position's item, so a recycled
            // row always reports the folder it currently shows.
            vc.v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAlbumOnFolderListListener != null) {
                        mAlbumOnFolderListListener.onFolderSelected(item);
                    }
                }
            });
        }

        private class ChildViewCache {
            private ImageView ivItemPortrait;
            private TextView tvItemName;
            private View v;
        }
    }
}
