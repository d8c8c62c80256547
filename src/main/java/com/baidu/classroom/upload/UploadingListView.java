/*
 * Shows the models of one upload queue as a list and redraws it every 200 ms while a queue is set.
 * setUploadQueue stores the queue and starts a Timer whose task posts a message to WorkHandler,
 * which calls refreshView on the thread that built the view. refreshView skips the redraw while a
 * finger is on the list, so rows do not shift under the touch. PhotoListAdapter reads the queue's
 * models on every call and turns each model's status, byte counts and icon source into a row. Each
 * row's delete area removes its model from the queue, and detaching the view stops the timer.
 */
package com.baidu.classroom.upload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.task.FileIconType;
import com.baidu.classroom.upload.uploadModel.TaskAttachmentUploadModel;
import com.baidu.classroom.upload.uploadModel.UploadModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class UploadingListView extends RelativeLayout {
    /**
     * The only message code WorkHandler acts on; the timer task sends it on every tick.
     */
    private final static int MSG_ID_START_REFRESH = 100;
    private ListView mUploadingListView;
    private PhotoListAdapter mUploadingListAdapter ;
    private BaseUploadingQueue mUploadingQueue;
    private Handler mHandler;
    private Context mContext;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Written by the list's touch listener and read by refreshView; true from finger down until
     * release or cancel.
     */
    private boolean mIsViewTouching;
    /**
     * Reads the enclosing view's mUploadingQueue on every call, so a queue swapped in by
     * setUploadQueue shows up at the next notifyDataSetChanged.
     */
    public class PhotoListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public PhotoListAdapter(Context context) {
            super();
            this.mContext = context;
            this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // With no queue set the list has zero rows.
            return mUploadingQueue == null ? 0:mUploadingQueue.getAllModels().size();
        }

        @Override
        public Object getItem(int position) {
            return mUploadingQueue == null ? null:mUploadingQueue.getAllModels().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it shifts when a model before it is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChildViewCache childViewCache;
            View view;
            // Inflates a new row when nothing can be recycled or the recycled view carries no
            // holder; otherwise it reuses the holder saved in the tag.
            if (convertView == null || convertView.getTag() == null) {
                childViewCache = new ChildViewCache();
                view = this.mInflater.inflate(R.layout.view_uploading_list_item, parent, false);
                childViewCache.ivItemPortrait = (ImageView)view.findViewById(R.id.ivItemPortrait);
                childViewCache.file_icon = (ImageView)view.findViewById(R.id.file_icon);
                childViewCache.tvItemName = (TextView)view.findViewById(R.id.tvItemName);
                childViewCache.status_tv = (TextView) view.findViewById(R.id.status_tv);
                childViewCache.upload_send_total = (TextView)view.findViewById(R.id.upload_send_total);
                childViewCache.delete_rl = (RelativeLayout)view.findViewById(R.id.delete_layout);
                childViewCache.progress_horizontal = (ProgressBar)view.findViewById(R.id.progress_horizontal);
                childViewCache.v = view;
            } else {
                view = convertView;
                childViewCache = (ChildViewCache) view.getTag();
            }
            bindViews(childViewCache, position);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups next
            // time.
            view.setTag(childViewCache);
            return view;
        }


        private void bindViews(ChildViewCache viewCache, final int childPosition) {
            // Only TaskAttachmentUploadModel carries an upload result, which is used below for the
            // failure text.
            final UploadModel item = (UploadModel)mUploadingQueue.getAllModels().get(childPosition);
            TaskAttachmentUploadModel taskAttachument = null;
            if (item instanceof TaskAttachmentUploadModel) {
                taskAttachument = (TaskAttachmentUploadModel)item;
            }

            if (viewCache.tvItemName != null) {
                viewCache.tvItemName.setText(item.getFileName());
            }

            // Status codes: 0 waiting to upload, 1 uploading, 2 succeeded, 3 failed.
            switch (item.getUploadStatus()) {
                case 0:
                    viewCache.status_tv.setText("准备上传");
                    break;
                case 1:
                    viewCache.status_tv.setText("正在上传");
                    break;
                case 2:
                    viewCache.status_tv.setText("上传成功");
                    break;
                case 3:
                    // A failed attachment whose result has a description shows it in parentheses
                    // after the failure label.
                    if (taskAttachument != null && taskAttachument.getUploadResult() != null
                            && taskAttachument.getUploadResult().getDescription() != null) {
                        viewCache.status_tv.setText("上传失败(" + taskAttachument.getUploadResult().getDescription() + ")");
                    } else {
                        viewCache.status_tv.setText("上传失败");
                    }
                    break;
            }
            // A total of zero or less means the size is unknown; the byte counter is hidden, which
            // also avoids dividing by zero below.
            if (item.getTotalByte() <= 0) {
                viewCache.upload_send_total.setVisibility(View.GONE);
                viewCache.progress_horizontal.setProgress(0);
            } else {
                viewCache.upload_send_total.setVisibility(View.VISIBLE);
                // Clamps the sent count to the total so a sent count past the end still shows as
                // 100 percent.
                long curValue = Math.min(item.getSendByte(), item.getTotalByte());
                // Example: 1536 of 2048 bytes gives 0.75 × 100, a bar at 75.
                int progess = (int)((((float)curValue) * 1.0f / item.getTotalByte()) * 1.0f * 100);
                viewCache.progress_horizontal.setProgress(progess);
                // A finished upload shows the full size even when the sent count lags behind it.
                if (item.getUploadStatus() == 2) {
                    curValue = item.getTotalByte();
                    viewCache.progress_horizontal.setProgress(100);
                }

                viewCache.upload_send_total.setText(byteToString(curValue) + "/" + byteToString(item.getTotalByte()));
            }
            //上传成功时进度显示满格，上传失败时清空进度
            if (item.getUploadStatus() == 2) {
                viewCache.progress_horizontal.setProgress(100);
                // A finished upload of unknown size shows no counter at all.
                if (item.getTotalByte() <= 0) {
                    viewCache.upload_send_total.setVisibility(View.GONE);
                } else {
                    viewCache.upload_send_total.setText(byteToString(item.getTotalByte()) + "/" + byteToString(item.getTotalByte()));
                }
            } else if (item.getUploadStatus() == 3) {
                viewCache.progress_horizontal.setProgress(0);
                // The byte counter is hidden as well, so a failed row shows only its status text.
                viewCache.upload_send_total.setVisibility(View.GONE);
            }

            // Set again on every bind so the listener captures the model now shown by this
            // possibly recycled row.
            viewCache.delete_rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUploadingQueue.removeTaskFromQueueListView(item);
                    if (mUploadingListAdapter != null) {
                        mUploadingListAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Icon sources are tried in order: content URI, local file path, then URL, each loaded
            // by Picasso and center-cropped to 200×200; if none is set, a type icon is shown
            // instead.
            if (item.getIconContentUri() != null && !item.getIconContentUri().equals("")) {
                viewCache.file_icon.setVisibility(View.GONE);
                viewCache.ivItemPortrait.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(item.getIconContentUri())
                        .resize(200, 200)
                        .centerCrop()
                        .into(viewCache.ivItemPortrait);
            } else if (item.getIconFilePath() != null && !item.getIconFilePath().equals("")) {
                viewCache.file_icon.setVisibility(View.GONE);
                viewCache.ivItemPortrait.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(new File(item.getIconFilePath()))
                        .resize(200, 200)
                        .centerCrop()
                        .into(viewCache.ivItemPortrait);
            } else if (item.getIconUrl() != null && !item.getIconUrl().equals("")) {
                viewCache.file_icon.setVisibility(View.GONE);
                viewCache.ivItemPortrait.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(item.getIconUrl())
                        .resize(200, 200)
                        .centerCrop()
                        .into(viewCache.ivItemPortrait);
            } else {
                viewCache.file_icon.setVisibility(View.VISIBLE);
                viewCache.ivItemPortrait.setVisibility(View.GONE);
                // Picks a drawable from the file's name and path when there is no image to load.
                Drawable drawable = FileIconType.getFileIcon(mContext, item.getFileName(), item.getFilePath());
                viewCache.file_icon.setImageDrawable(drawable);
            }
        }

        /**
         * Below 1024 the plain number is shown without a unit. Below 1 MiB it is whole kilobytes,
         * rounded down, so 1536 shows as "1k". Above that it is megabytes with up to two decimals,
         * so 1572864 shows as "1.5M".
         */
        public String byteToString(long byteLong) {
            String str;
            if (byteLong < 1024) {
                str = "" + byteLong;
            } else if (byteLong < 1024 * 1024) {
                str = (int) byteLong / 1024 + "k";
            } else {
                int kb = 1024 * 1024;
                DecimalFormat df = new DecimalFormat("###.##");
                float tmp = byteLong * 1.0f;
                tmp = (tmp / (float) kb) * 1.0f;
                str = df.format(tmp) + "M";
            }
            return str;
        }

        /**
         * Holds each row's child views so they are looked up only once, when the row is inflated.
         */
        private class ChildViewCache {
            private ImageView ivItemPortrait, file_icon;
            private View v;
            private TextView tvItemName, status_tv, upload_send_total;
            private RelativeLayout delete_rl;
            private ProgressBar progress_horizontal;
        }
    }

    public UploadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setBackgroundColor(getResources().getColor(R.color.bg_color));
        // Created here, so it runs its messages on the looper of the thread that builds the view.
        mHandler = new WorkHandler(this);
        setupViews();
    }

    public UploadingListView(Context context) {
        super(context);
        mContext = context;
        setBackgroundColor(getResources().getColor(R.color.bg_color));
        mHandler = new WorkHandler(this);
        setupViews();
    }

    private void setupViews() {
        mUploadingListView = new ListView(mContext);
        mUploadingListAdapter = new PhotoListAdapter(mContext);
        mUploadingListView.setDivider(null);
        mUploadingListView.setAdapter(this.mUploadingListAdapter);
        // The list fills this layout, which holds nothing else.
        mUploadingListView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        addView(mUploadingListView);

        // Returns false so the list still scrolls and takes clicks; the listener only records
        // whether a touch is in progress.
        mUploadingListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //listview 被触摸时暂停刷新数据
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    mIsViewTouching = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mIsViewTouching = false;
                }
                return false;
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);
        return  result;
    }

    /**
     * Called by WorkHandler on each timer tick. It does nothing while the list is touched, and the
     * next tick after release catches up.
     */
    public void refreshView() {
        if (!mIsViewTouching && mUploadingListAdapter != null) {
            mUploadingListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call restarts the timer, so the list refreshes every 200 ms from now on.
     */
    public void setUploadQueue (BaseUploadingQueue queue) {
        mUploadingQueue = queue;
        if (mUploadingListAdapter != null) {
            mUploadingListAdapter.notifyDataSetChanged();
            startTimer();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer thread so it no longer posts refresh messages once the view has left the
        // window.
        stopTimer();
    }

    /**
     * Calls stopTimer first because a cancelled Timer cannot schedule again and a TimerTask cannot
     * be scheduled twice; after it, both fields are null and fresh ones are built.
     */
    public void startTimer () {
        stopTimer();
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so it only posts a message and leaves all
                    // view work to WorkHandler.
                    if(mUploadingListAdapter != null) {
                        Message message = new Message();
                        message.what = MSG_ID_START_REFRESH;
                        mHandler.sendMessage(message);
                    }
                }
            };
        }

        // Fires at once and then every 200 ms until stopTimer cancels it.
        mTimer.schedule(mTimerTask, 0, 200);
    }

    public void stopTimer () {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Keeps only a weak reference, so queued messages do not keep the view in memory; messages
     * that arrive after the view is gone are dropped.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<UploadingListView> mWr = null;

        public WorkHandler(UploadingListView instance) {
            super();
            mWr = new WeakReference<UploadingListView>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UploadingListView instance = mWr.get();
            if (instance != null) {
                switch (msg.what) {
                    case MSG_ID_START_REFRESH: {
                        if (instance != null) {
                            instance.refreshView();
                        }
                    }
                    break;
                }
            }
        }
    }
}
