/*
 * Shows a list of attachments as one custom ViewGroup. Each AttachmentModel becomes an inflated
 * AttachmentView, filed by attach type into a voice, file, video or photo list, and
 * onMeasure/onLayout stack them in this order: full-width voice and file rows, a three-column grid
 * of square video tiles, then a four-column grid of square photo tiles. Delete buttons only notify
 * the OnAttachmentChangeListener, so the views change only when removeAttachment or
 * setAttachmentList is called. All voice rows share one MediaPlayer: mVoicePlayStatus and
 * mCurrentPlayingVoiceView record which row owns it and whether it is stopped, playing or paused.
 * Opening a video or file, detaching, or starting another clip stops it and resets every voice
 * row, and a voice file not yet on disk is downloaded into the attachment cache before it plays.
 */
package com.baidu.classroom.task.attachment.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.download.DownloadCenter;
import com.baidu.classroom.task.FileIconType;
import com.baidu.classroom.task.R;
import com.baidu.classroom.task.attachbrowser.AttachBrowser;
import com.baidu.classroom.task.attachbrowser.AttachCacheManager;
import com.baidu.classroom.task.attachment.OnAttachmentChangeListener;
import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.baidu.classroom.upload.uploadModel.UploadModel;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.attachment.Attachments;
import com.evrira.doyao.skeleton.utils.RunnableExt;
import com.evrira.doyao.skeleton.widget.AnimationCallback;
import com.evrira.doyao.skeleton.widget.CallbackableAnimation;
import com.evrira.doyao.skeleton.widget.LoadingHintView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AttachmentViewGroup extends ViewGroup {

    /**
     * Both values are in dip and go through dip2px on every measure and layout pass.
     * VOICE_FILE_ITEM_HEIGHT is the fixed height of voice rows and file rows alike, and
     * ATTACH_ITEM_ROW_SPACE is the vertical gap between every pair of rows and between sections.
     */
    public static final int VOICE_FILE_ITEM_HEIGHT = 40;//dip
    public static final int ATTACH_ITEM_ROW_SPACE = 5;//dip
    /**
     * These are the horizontal gaps between grid tiles, also converted with dip2px. The vertical
     * gap between grid rows is ATTACH_ITEM_ROW_SPACE, not these.
     */
    public static final int PHOTO_ITEM_SPACE = 10;
    public static final int VIDEO_ITEM_SPACE = 5;
    /**
     * These column counts set the square tile size in onMeasure and onLayout, as width minus the
     * gaps, divided by the column count.
     */
    public static final int PHOTO_ITEM_COUNT_PER_ROW = 4;
    public static final int VIDEO_ITEM_COUNT_PER_ROW = 3;
    private static final int MSG_ID_START_ANIM1 = 100;

    /**
     * Holds every added model in insertion order, including types that makeAddAttachmentView gives
     * no view. allPhotolist and getAttachmentList filter it.
     */
    private ArrayList<AttachmentModel> mAttachmentList = new ArrayList<AttachmentModel>();
    /**
     * These per-type view lists are filled together with addView. onMeasure and onLayout size and
     * place children only through these lists, so their order is the on-screen order within each
     * section.
     */
    private ArrayList<AttachmentView> mPhotoViews = new ArrayList<AttachmentView>();
    private ArrayList<AttachmentView> mVideoViews = new ArrayList<AttachmentView>();
    private ArrayList<AttachmentView> mFileViews = new ArrayList<AttachmentView>();
    private ArrayList<AttachmentView> mVoiceViews = new ArrayList<AttachmentView>();
    /**
     * One drawable instance shared as the Picasso placeholder by every photo thumbnail load and by
     * the upload-model branch of video thumbnails.
     */
    private ColorDrawable mPlaceHolderDrawable;
    /**
     * Decides whether delete buttons show. onLayout and the voice-row reset paths read it, so a
     * change takes effect on the next layout pass.
     */
    private boolean canEdit;

    private Context mContext;
    private LayoutInflater mInflater;
    private OnAttachmentChangeListener mOnAttachmentChangeListener;
    /**
     * Tracks the single in-flight voice download, so starting a new one can cancel the previous
     * one.
     */
    private Call mCurrentHttpCall;
    /**
     * The voice row that last started the shared player. A click on any other row stops playback
     * and resets all rows before starting anew.
     */
    private AttachmentView mCurrentPlayingVoiceView;
    private int mVoicePlayStatus; //0 ,stop, 1 playing  2:pause
    /**
     * Created fresh in startPlayVoice and released and set to null in stopVoice. While it is null,
     * the duration and position getters return 0.
     */
    private MediaPlayer mMediaPlayer;

    public AttachmentViewGroup(Context context) {
        super(context);
        // The constructors are identical after super. The inflater set here is needed by every
        // make*AttachmentView method.
        mPlaceHolderDrawable = new ColorDrawable(0x88cccccc);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AttachmentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlaceHolderDrawable = new ColorDrawable(0x88cccccc);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds the type-3 list from mAttachmentList when a photo is tapped, so the browser gets the
     * photos present at that moment, in insertion order.
     */
    private ArrayList<AttachmentModel> allPhotolist() {
        ArrayList<AttachmentModel> photos = new ArrayList<>();
        for (AttachmentModel attachment : mAttachmentList) {
            if (attachment.getAttachType() == 3) {
                photos.add(attachment);
            }
        }
        return photos;
    }

    /**
     * Leaving the window must free the shared player and return every voice row to its idle look.
     * Otherwise audio would keep playing with no visible controls.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVoice();
        mVoicePlayStatus = 0;
        resetAllVoiceStatus();
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    /**
     * The new value only takes effect through onLayout's delete-button pass, so a layout request
     * follows.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        refreshViews();
    }

    public void setOnAttachmentChangeListener(OnAttachmentChangeListener listener) {
        mOnAttachmentChangeListener = listener;
    }

    /**
     * Appends the model, creates and attaches its view, then requests layout. The new view lands
     * at the end of its type's section.
     */
    public void addAttachment(AttachmentModel model) {
        mAttachmentList.add(model);
        makeAddAttachmentView(model);
        refreshViews();
    }

    /**
     * Looks for a view with the model's attach id in the video, photo, file and voice lists in
     * turn, and takes each match out of its list and out of the group. mAttachmentList.remove uses
     * the model's equals, so it removes only the first equal entry.
     */
    public void removeAttachment(AttachmentModel model) {
        mAttachmentList.remove(model);
        AttachmentView removedView = null;
        for (AttachmentView view : mVideoViews) {
            if (view.getAttachModelId() == model.getAttachId()) {
                removedView = view;
                break;
            }
        }
        if (removedView != null) {
            mVideoViews.remove(removedView);
            removeView(removedView);
        }
        for (AttachmentView view : mPhotoViews) {
            if (view.getAttachModelId() == model.getAttachId()) {
                removedView = view;
                break;
            }
        }
        if (removedView != null) {
            mPhotoViews.remove(removedView);
            removeView(removedView);
        }

        for (AttachmentView view : mFileViews) {
            if (view.getAttachModelId() == model.getAttachId()) {
                removedView = view;
                break;
            }
        }
        if (removedView != null) {
            mFileViews.remove(removedView);
            removeView(removedView);
        }

        for (AttachmentView view : mVoiceViews) {
            if (view.getAttachModelId() == model.getAttachId()) {
                removedView = view;
                break;
            }
        }
        if (removedView != null) {
            mVoiceViews.remove(removedView);
            removeView(removedView);
        }
        refreshViews();
    }

    /**
     * Types 1 and 2 both become file rows, 3 a photo tile, 4 a video tile and 0 a voice row. Any
     * other type stays in mAttachmentList but gets no view and is never shown.
     */
    private void makeAddAttachmentView(AttachmentModel model) {
        switch (model.getAttachType()) {
            case 1: {
                AttachmentView view = makeFileAttachmentView(model);
                mFileViews.add(view);
                addView(view);
                break;
            }
            case 3: {
                AttachmentView view = makePhotoAttachmentView(model);
                mPhotoViews.add(view);
                addView(view);
                break;
            }
            case 4: {
                AttachmentView view = makeVideoAttachmentView(model);
                mVideoViews.add(view);
                addView(view);
                break;
            }
            case 0: {
                AttachmentView view = makeVoiceAttachmentView(model);
                mVoiceViews.add(view);
                addView(view);
                break;
            }
            case 2: {
                AttachmentView view = makeFileAttachmentView(model);
                mFileViews.add(view);
                addView(view);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Appends a batch and requests a single layout for all of it rather than one per model.
     */
    public void addAttachmentList(List<AttachmentModel> list) {
        mAttachmentList.addAll(list);
        for (AttachmentModel model : list) {
            makeAddAttachmentView(model);
        }
        refreshViews();
    }

    /**
     * Clears the model list, all four view lists and every child view before rebuilding. Calling
     * it again with the same list therefore yields the same views, not duplicates.
     */
    public void setAttachmentList(List<AttachmentModel> list) {

        mAttachmentList.clear();
        mPhotoViews.clear();
        mVideoViews.clear();
        mFileViews.clear();
        mVoiceViews.clear();
        this.removeAllViews();

        mAttachmentList.addAll(list);
        for (AttachmentModel model : list) {
            makeAddAttachmentView(model);
        }
        refreshViews();
    }

    /**
     * Returns a new list filtered by type, empty when nothing matches. Changing it does not affect
     * this group's contents.
     */
    public List<AttachmentModel> getAttachmentList(int attachType) {
        List<AttachmentModel> result = new ArrayList<AttachmentModel>();
        for (AttachmentModel model : mAttachmentList) {
            if (model.getAttachType() == attachType) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * Requesting layout is enough because both measurement and delete-button visibility are
     * recomputed in onMeasure and onLayout.
     */
    public void refreshViews() {
        requestLayout();
    }

    private AttachmentView makePhotoAttachmentView(final AttachmentModel model) {
        // Inflated with this as parent but not attached, so the layout's params are kept. The
        // caller adds the view to the group.
        AttachmentView view = (AttachmentView) mInflater.inflate(R.layout.view_attachment_photo_item, this, false);
        view.setAttachModelId(model.getAttachId());
        view.setAttachType(model.getAttachType());
        ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
        TextView ivItemTitle = (TextView) view.findViewById(R.id.tvItemName);
        TextView duration = (TextView) view.findViewById(R.id.duration);
        RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.delete_rl);
        // The click only reports the model to the listener. Removal happens only if the listener
        // calls removeAttachment.
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAttachmentChangeListener != null) {
                    mOnAttachmentChangeListener.onAttachmentRemove(model);
                }
            }
        });
        // Thumbnail sources are tried in order: the upload's content URI, its local icon file, its
        // remote icon URL, then the server attachment URL. Null and empty strings are skipped, and
        // if no source remains the default picture is set.
        UploadModel item = model.getModel();
        if (item != null) {
            if (item.getIconContentUri() != null && !item.getIconContentUri().equals("")) {
                Picasso.with(mContext).load(item.getIconContentUri())
                        .placeholder(mPlaceHolderDrawable)
                        .fit()
                        .centerCrop()
                        .into(ivItemIcon);
            } else if (item.getIconFilePath() != null && !item.getIconFilePath().equals("")) {
                Picasso.with(mContext).load(new File(item.getIconFilePath()))
                        .placeholder(mPlaceHolderDrawable)
                        .fit()
                        .centerCrop()
                        .into(ivItemIcon);
            } else if (item.getIconUrl() != null && !item.getIconUrl().equals("")) {
                Picasso.with(mContext).load(item.getIconUrl())
                        .placeholder(mPlaceHolderDrawable)
                        .fit()
                        .centerCrop()
                        .into(ivItemIcon);
            } else {
                ivItemIcon.setImageResource(R.drawable.defaultpic);
            }
        } else {
            Attachments attachment = model.getAttachment();
            if (attachment != null) {
                if (attachment.getUrl() != null && !attachment.getUrl().equals("")) {
                    Picasso.with(mContext).load(attachment.getUrl())
                            .placeholder(mPlaceHolderDrawable)
                            .fit()
                            .centerCrop()
                            .into(ivItemIcon);
                } else {
                    ivItemIcon.setImageResource(R.drawable.defaultpic);
                }
            } else {
                ivItemIcon.setImageResource(R.drawable.defaultpic);
            }
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tapped model together with every photo model currently held.
                AttachBrowser.open(model, mContext, allPhotolist());
            }
        });

        return view;
    }

    private AttachmentView makeVideoAttachmentView(final AttachmentModel model) {
        AttachmentView view = (AttachmentView) mInflater.inflate(R.layout.view_attachment_video_item, this, false);
        view.setAttachModelId(model.getAttachId());
        view.setAttachType(model.getAttachType());
        ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
        TextView ivItemTitle = (TextView) view.findViewById(R.id.tvItemName);
        TextView duration = (TextView) view.findViewById(R.id.duration);
        RelativeLayout bottom_duration_rl = (RelativeLayout) view.findViewById(R.id.bottom_duration_rl);
        // Hides the duration strip for video tiles. The duration TextView found above is never
        // filled.
        bottom_duration_rl.setVisibility(View.GONE);
        RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.delete_rl);
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAttachmentChangeListener != null) {
                    mOnAttachmentChangeListener.onAttachmentRemove(model);
                }
            }
        });
        // Uses the same four-step source order as photo tiles. The server-URL branch loads without
        // a placeholder.
        UploadModel item = model.getModel();
        if (item != null) {
            if (item.getIconContentUri() != null && !item.getIconContentUri().equals("")) {
                Picasso.with(mContext).load(item.getIconContentUri())
                        .placeholder(mPlaceHolderDrawable)
                        .fit()
                        .centerCrop()
                        .into(ivItemIcon);
            } else if (item.getIconFilePath() != null && !item.getIconFilePath().equals("")) {
                Picasso.with(mContext).load(new File(item.getIconFilePath()))
                        .placeholder(mPlaceHolderDrawable)
                        .fit()
                        .centerCrop()
                        .into(ivItemIcon);
            } else if (item.getIconUrl() != null && !item.getIconUrl().equals("")) {
                Picasso.with(mContext).load(item.getIconUrl())
                        .placeholder(mPlaceHolderDrawable)
                        .fit()
                        .centerCrop()
                        .into(ivItemIcon);
            } else {
                ivItemIcon.setImageResource(R.drawable.defaultpic);
            }
        } else {
            Attachments attachment = model.getAttachment();
            if (attachment != null) {
                if (attachment.getUrl() != null && !attachment.getUrl().equals("")) {
                    Picasso.with(mContext).load(attachment.getUrl())
                            .fit()
                            .centerCrop()
                            .into(ivItemIcon);
                } else {
                    ivItemIcon.setImageResource(R.drawable.defaultpic);
                }
            } else {
                ivItemIcon.setImageResource(R.drawable.defaultpic);
            }
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any voice clip and resets all voice rows before opening the video, so
                // audio does not play behind the browser.
                stopVoice();
                mVoicePlayStatus = 0;
                resetAllVoiceStatus();
                AttachBrowser.open(model, mContext);
            }
        });
        return view;
    }

    private AttachmentView makeFileAttachmentView(final AttachmentModel model) {
        AttachmentView view = (AttachmentView) mInflater.inflate(R.layout.view_attachment_file_item, this, false);
        // Forces a full-width row of the shared voice/file height. onMeasure also imposes this
        // height with an exact spec.
        int voiceFileItemHeight = dip2px(mContext, VOICE_FILE_ITEM_HEIGHT);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, voiceFileItemHeight));
        view.setAttachModelId(model.getAttachId());
        view.setAttachType(model.getAttachType());
        ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
        TextView ivItemTitle = (TextView) view.findViewById(R.id.tvItemName);

        RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.delete_rl);
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAttachmentChangeListener != null) {
                    mOnAttachmentChangeListener.onAttachmentRemove(model);
                }
            }
        });
        // A local upload takes its icon and title from the upload's file name and path. Otherwise
        // the server attachment's name and URL are used, and with neither the inflated defaults
        // stay.
        UploadModel item = model.getModel();
        if (item != null) {
            ivItemIcon.setImageDrawable(FileIconType.getFileIcon(mContext, item.getFileName(), item.getFilePath()));
            ivItemTitle.setText(item.getFileName());
        } else {
            Attachments attachment = model.getAttachment();
            if (attachment != null) {
                if (attachment.getAttachmentType() == 2) { //该附件是一个链接地址
                    ivItemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file_type_link));
                } else {
                    ivItemIcon.setImageDrawable(FileIconType.getFileIcon(mContext, attachment.getAttachmentName(), attachment.getUrl()));
                }
                ivItemTitle.setText(attachment.getAttachmentName());
            }
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like video tiles, opening a file stops voice playback and resets all voice rows
                // first.
                stopVoice();
                mVoicePlayStatus = 0;
                resetAllVoiceStatus();
                AttachBrowser.open(model, mContext);
            }
        });
        return view;
    }

    private AttachmentView makeVoiceAttachmentView(final AttachmentModel model) {
        AttachmentView view = (AttachmentView) mInflater.inflate(R.layout.view_attachment_voice_item, this, false);
        // Voice rows use the same fixed full-width height as file rows, and the two are counted
        // together in onMeasure.
        int voiceFileItemHeight = dip2px(mContext, VOICE_FILE_ITEM_HEIGHT);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, voiceFileItemHeight));
        view.setAttachModelId(model.getAttachId());
        view.setAttachType(model.getAttachType());
        final ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
        final TextView ivItemTitle = (TextView) view.findViewById(R.id.tvItemName);
        final RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.delete_rl);
        final RelativeLayout cancel_rl = (RelativeLayout) view.findViewById(R.id.cancel_rl);
        final LinearLayout progress_ll = (LinearLayout) view.findViewById(R.id.progress_ll);
        final TextView current_time = (TextView) view.findViewById(R.id.current_time);
        final TextView total_time = (TextView) view.findViewById(R.id.total_time);
        final LoadingHintView loading = (LoadingHintView) view.findViewById(R.id.loading);
        // This spinner is started only while a voice file is downloading, and stopped on either
        // download result.
        loading.setImageResource(R.drawable.common_loading);
        final ProgressBar progress_horizontal = (ProgressBar) view.findViewById(R.id.progress_horizontal);

        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAttachmentChangeListener != null) {
                    mOnAttachmentChangeListener.onAttachmentRemove(model);
                }
            }
        });
        UploadModel item = model.getModel();
        if (item != null) {
            ivItemIcon.setImageDrawable(FileIconType.getFileIcon(mContext, item.getFileName(), item.getFilePath()));
            ivItemTitle.setText(item.getFileName());
        } else {
            Attachments attachment = model.getAttachment();
            if (attachment != null) {
                ivItemIcon.setImageDrawable(FileIconType.getFileIcon(mContext, attachment.getAttachmentName(), attachment.getUrl()));
                ivItemTitle.setText(attachment.getAttachmentName());
            }
        }
        // Drives the shared player as a three-state toggle keyed on mVoicePlayStatus. If this row
        // does not own the player, everything is stopped and reset first, so the status is 0 and a
        // fresh playback starts from the given path. On the owning row, a later click pauses (1 to
        // 2) and the next one resumes (2 to 1).
        final RunnableExt playRunnable = new RunnableExt() {
            @Override
            public void run(String localFilePath) {
                if (mCurrentPlayingVoiceView != view) {
                    stopVoice();
                    mVoicePlayStatus = 0;
                    resetAllVoiceStatus();
                }
                if (mVoicePlayStatus == 0) {
                    // The completion listener releases the player and returns this row to the idle
                    // look, with the delete button following canEdit.
                    boolean started = startPlayVoice(localFilePath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopVoice();
                            ivItemIcon.setImageResource(R.drawable.file_type_video);
                            ivItemTitle.setVisibility(View.VISIBLE);
                            if (canEdit) {
                                ivDelete.setVisibility(View.VISIBLE);
                            } else {
                                ivDelete.setVisibility(View.GONE);
                            }
                            progress_ll.setVisibility(View.GONE);
                            cancel_rl.setVisibility(View.GONE);
                            mVoicePlayStatus = 0;
                        }
                    });
                    // The row takes ownership and switches to the playing look only if the player
                    // really started. On failure, startPlayVoice has already shown a toast and the
                    // status stays 0.
                    if (started) {
                        // Clears every row, including this one, before this row's playing look is
                        // applied below.
                        resetAllVoiceStatus();

                        mCurrentPlayingVoiceView = view;
                        ivItemIcon.setImageResource(R.drawable.attachment_audio_playing);
                        ivItemTitle.setVisibility(View.GONE);
                        ivDelete.setVisibility(View.GONE);
                        cancel_rl.setVisibility(View.VISIBLE);
                        progress_ll.setVisibility(View.VISIBLE);
                        // Read right after prepare and start, so the player's duration is
                        // available here. For 125000 ms this shows 02:05.
                        total_time.setText(timeToString(getVoiceDuration()));

                        // The animation serves only as a periodic callback to refresh progress.
                        // Its repeat count is 0 and its duration is Integer.MAX_VALUE, so it does
                        // not end on its own during a clip.
                        final CallbackableAnimation animation = new CallbackableAnimation();
                        animation.setRepeatCount(0);
                        animation.setCallBackInterval(200);
                        animation.setDuration(Integer.MAX_VALUE);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.setCallback(new AnimationCallback() {
                            @Override
                            public void callBack(float interpolatedTime, Transformation t) {
                                Log.d("cc", "call back...mVoicePlayStatus: " + mVoicePlayStatus + " :isShown(): " + isShown());
                                if (mVoicePlayStatus == 1) {
                                    int current = getVoiceCurrentPostion();
                                    int total = getVoiceDuration();
                                    current_time.setText(timeToString(current));
                                    // Progress is a percentage. At 30000 ms of 120000 ms,
                                    // 30000/120000 = 0.25, times 100, gives 25.
                                    progress_horizontal.setProgress((int) (current * 1.0f / total * 1.0f * 100));
                                } else if (mVoicePlayStatus == 0 || !isShown()) {
                                    animation.cancel();
                                    stopVoice();
                                    mVoicePlayStatus = 0;
                                    resetAllVoiceStatus();
                                }

                            }
                        });
                        // Started on the group rather than the row, so the callback keeps firing
                        // while the row is only being redrawn.
                        AttachmentViewGroup.this.startAnimation(animation);

                        // Set last, so the first callback sees playing only once the row's
                        // controls are in place.
                        mVoicePlayStatus = 1;
                    }
                } else if (mVoicePlayStatus == 1) {
                    pauseVoice();
                    ivItemIcon.setImageResource(R.drawable.attachment_audio_pasuing);
                    ivItemTitle.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);
                    cancel_rl.setVisibility(View.VISIBLE);
                    progress_ll.setVisibility(View.VISIBLE);
                    mVoicePlayStatus = 2;
                } else if (mVoicePlayStatus == 2) {
                    resumeVoice();
                    ivItemIcon.setImageResource(R.drawable.attachment_audio_playing);
                    ivItemTitle.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);
                    cancel_rl.setVisibility(View.VISIBLE);
                    progress_ll.setVisibility(View.VISIBLE);
                    mVoicePlayStatus = 1;
                }
            }
        };
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolves a local path first. Only when one is known is playback started directly
                // at the end of this handler.
                String localFilePath = null;
                UploadModel item = model.getModel();
                if (item != null) {
                    localFilePath = item.getFilePath();
                    // A local upload must carry a file path. Without one the handler shows a toast
                    // and stops without touching the player.
                    if (localFilePath == null) {
                        Toasts.show(mContext, "语音文件不存在");
                        return;
                    }
                } else {
                    Attachments attachment = model.getAttachment();
                    if (attachment != null) {
                        String fileUrl = attachment.getUrl();
                        final String fileName = attachment.getAttachmentName();
                        // A server attachment already present in the attachment cache plays from
                        // its cached file, with no download.
                        if (AttachCacheManager.isAttachmentExist(mContext, fileUrl, fileName)) {
                            File file = AttachCacheManager.getCachePath(mContext, fileUrl, fileName);
                            if (file != null) {
                                localFilePath = file.getPath();
                            }
                        }
                        // Otherwise the file is downloaded to its cache path, so later clicks find
                        // it with isAttachmentExist.
                        if (localFilePath == null) {
                            final File file = AttachCacheManager.getCachePath(mContext, fileUrl, fileName);
                            // Only one voice download is kept in flight. Clicking another uncached
                            // row cancels the earlier call.
                            if (mCurrentHttpCall != null) {
                                mCurrentHttpCall.cancel();
                            }
                            loading.start();
                            mCurrentHttpCall = DownloadCenter.shared().download(fileUrl, new DownloadCenter.ResultCallback() {
                                @Override
                                public void onProgress(long bytesRead, long contentLength, boolean done) {

                                }

                                @Override
                                public void onError(final Call call, final Exception e) {
                                    loading.stop();
                                    Toasts.show(mContext, fileName + "(文件下载失败)");
                                }

                                @Override
                                public void onResponse(final String savePath, Call call) {
                                    loading.stop();
                                    // The downloaded file plays only if nothing is playing and the
                                    // group is still shown. A clip started elsewhere during the
                                    // download is not interrupted.
                                    if (savePath != null && mVoicePlayStatus == 0 && isShown()) {
                                        playRunnable.run(savePath);
                                    }
                                }
                            }, file.getPath());
                        }
                    } else {
                        Toasts.show(mContext, "语音文件不存在");
                    }
                }
                // In the download branch localFilePath is still null here, so playback waits for
                // onResponse instead.
                if (localFilePath != null) {
                    playRunnable.run(localFilePath);
                }
            }
        });
        // Stops playback and puts this row back in the idle look. On its next callback the ticker
        // sees status 0, cancels itself and resets all rows, which clears the progress and time
        // text.
        cancel_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVoice();
                ivItemIcon.setImageResource(R.drawable.file_type_video);
                ivItemTitle.setVisibility(View.VISIBLE);
                if (canEdit) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
                progress_ll.setVisibility(View.GONE);
                cancel_rl.setVisibility(View.GONE);
                mVoicePlayStatus = 0;
            }
        });
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, and setMeasuredDimension at the end then replaces its
        // result. The height is computed from the content and ignores heightMeasureSpec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mesureWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int mesureHeight = 0;
        int voiceFileItemHeight = dip2px(mContext, VOICE_FILE_ITEM_HEIGHT);
        int attachItemRowSpace = dip2px(mContext, ATTACH_ITEM_ROW_SPACE);
        int photoItemSpace = dip2px(mContext, PHOTO_ITEM_SPACE);
        int videoItemSpace = dip2px(mContext, VIDEO_ITEM_SPACE);
        int columnVideoNum = VIDEO_ITEM_COUNT_PER_ROW;
        // Square tile size. At width 1080 px and density 3, the gap is 15 px and the video size is
        // (1080 - 2*15)/3 = 350. Photos use a 30 px gap and get (1080 - 3*30)/4 = 247, with
        // integer division dropping the remainder.
        int videoSize = (mesureWidth - (columnVideoNum - 1) * videoItemSpace) / columnVideoNum;
        int columnPhotoNum = PHOTO_ITEM_COUNT_PER_ROW;
        int photoSize = (mesureWidth - (columnPhotoNum - 1) * photoItemSpace) / columnPhotoNum;
        int fileVoiceItemCount = mFileViews.size() + mVoiceViews.size();
        // Voice and file rows are counted as one block. Three rows at 120 px with 15 px gaps give
        // 3*120 + 2*15 = 390.
        if (fileVoiceItemCount > 0) {
            mesureHeight += fileVoiceItemCount * voiceFileItemHeight; //音频布局
            mesureHeight += (fileVoiceItemCount - 1) * attachItemRowSpace;//间隔
        }
        // Adds one row gap between the list block and whichever grid follows, only when both
        // exist.
        if (mesureHeight != 0 && (mVideoViews.size() > 0 || mPhotoViews.size() > 0)) {
            mesureHeight = mesureHeight + attachItemRowSpace;
        }
        // Rounded-up row count: 5 videos give (5-1)/3 + 1 = 2 rows, and 0 videos give 0 rows.
        int lineVideoNum = (mVideoViews.size() == 0 ? 0 : (mVideoViews.size() - 1) / columnVideoNum + 1); // video 行数
        if (lineVideoNum > 0) {
            mesureHeight += lineVideoNum * videoSize; //video布局
            mesureHeight += (lineVideoNum - 1) * attachItemRowSpace; //间隔
        }
        // A gap is added between the video grid and the photo grid only when both are present,
        // matching onLayout.
        if (lineVideoNum > 0 && mPhotoViews.size() > 0) {
            mesureHeight = mesureHeight + attachItemRowSpace;
        }
        int linePhotoNum = (mPhotoViews.size() == 0 ? 0 : (mPhotoViews.size() - 1) / columnPhotoNum + 1); // photo 行数
        if (linePhotoNum > 0) {
            mesureHeight += linePhotoNum * photoSize; //photo布局
            mesureHeight += (linePhotoNum - 1) * attachItemRowSpace; //间隔
        }
        for (View view : mVideoViews) {
            // Grid tiles get exact square specs, so each tile's own layout params cannot change
            // its size.
            int spec = MeasureSpec.makeMeasureSpec(videoSize, MeasureSpec.EXACTLY);
            measureChild(view, spec, spec);
        }
        for (View view : mPhotoViews) {
            int spec = MeasureSpec.makeMeasureSpec(photoSize, MeasureSpec.EXACTLY);
            measureChild(view, spec, spec);
        }

        for (View view : mFileViews) {
            // List rows get the full width and the fixed row height exactly, whatever their
            // inflated params say.
            int spechHeight = MeasureSpec.makeMeasureSpec(voiceFileItemHeight, MeasureSpec.EXACTLY);
            int specWidth = MeasureSpec.makeMeasureSpec(mesureWidth, MeasureSpec.EXACTLY);
            measureChild(view, specWidth, spechHeight);
        }
        for (View view : mVoiceViews) {
            int spechHeight = MeasureSpec.makeMeasureSpec(voiceFileItemHeight, MeasureSpec.EXACTLY);
            int specWidth = MeasureSpec.makeMeasureSpec(mesureWidth, MeasureSpec.EXACTLY);
            measureChild(view, specWidth, spechHeight);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), mesureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View cihld = getChildAt(i);
            // Each child with a delete_rl gets its delete button shown only when editing is
            // allowed and no clip is loaded or paused. Children without one are skipped.
            RelativeLayout ivDelete = (RelativeLayout) cihld.findViewById(R.id.delete_rl);
            if (ivDelete != null) {
                if (canEdit && mVoicePlayStatus == 0) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
            }

        }

        int width = r - l;
        int voiceFileItemHeight = dip2px(mContext, VOICE_FILE_ITEM_HEIGHT);
        int attachItemRowSpace = dip2px(mContext, ATTACH_ITEM_ROW_SPACE);
        int photoItemSpace = dip2px(mContext, PHOTO_ITEM_SPACE);
        int videoItemSpace = dip2px(mContext, VIDEO_ITEM_SPACE);
        int top = 0;
        int left = 0;

        // Voice rows are placed first and file rows after them. The gap is added before each row
        // except the very first, since top is still 0 only then.
        for (int i = 0; i < mVoiceViews.size(); i++) {
            AttachmentView view = mVoiceViews.get(i);
            if (top > 0) {
                top += attachItemRowSpace;
            }
            view.layout(left, top, width, top + voiceFileItemHeight);
            top += voiceFileItemHeight;
        }
        for (int i = 0; i < mFileViews.size(); i++) {
            AttachmentView view = mFileViews.get(i);
            if (top > 0) {
                top += attachItemRowSpace;
            }
            view.layout(left, top, width, top + voiceFileItemHeight);
            top += voiceFileItemHeight;
        }
        int columnVideoNum = VIDEO_ITEM_COUNT_PER_ROW;
        int videoSize = (width - (columnVideoNum - 1) * videoItemSpace) / columnVideoNum;
        // Adds one gap below the rows, if any, before the grids start.
        if (top > 0) {
            top += attachItemRowSpace;
        }
        int videoTop = top;
        for (int i = 0; i < mVideoViews.size(); i++) {
            AttachmentView view = mVideoViews.get(i);
            // Rows come from integer division and columns from the remainder. With 3 columns,
            // index 4 is in row 1, column 1, so its left is one gap plus one tile size. left
            // accumulates along a row and resets at column 0.
            int lineNum = i / columnVideoNum;
            videoTop = top + lineNum * videoSize + lineNum * attachItemRowSpace;
            if (i % columnVideoNum == 0) {
                left = 0;
            } else {
                left += videoItemSpace + videoSize;
            }
            view.layout(left, videoTop, left + videoSize, videoTop + videoSize);
        }
        // top moves below the last video row plus a gap. With no videos it is unchanged, and
        // photos start directly after the list block.
        if (mVideoViews.size() > 0) {
            top = videoTop + videoSize + attachItemRowSpace;
        }
        int columnPhotoNum = PHOTO_ITEM_COUNT_PER_ROW;
        int photoSize = (width - (columnPhotoNum - 1) * photoItemSpace) / columnPhotoNum;
        // left is reset because the video loop leaves it at the last video's column.
        left = 0;
        for (int i = 0; i < mPhotoViews.size(); i++) {
            AttachmentView view = mPhotoViews.get(i);
            int lineNum = i / columnPhotoNum;
            // Same grid arithmetic with 4 columns. For index 5, row 1 starts at top + photoSize +
            // rowSpace and sits in column 1.
            int photoTop = top + lineNum * photoSize + lineNum * attachItemRowSpace;
            if (i % columnPhotoNum == 0) {
                left = 0;
            } else {
                left += photoItemSpace + photoSize;
            }
            view.layout(left, photoTop, left + photoSize, photoTop + photoSize);
        }
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 40 dp at density 2.75 gives 110 + 0.5 = 110.5, which
        // truncates to 110, while 40 dp at density 3 gives 120.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Prepares the file synchronously on the calling thread before starting. Any exception is
     * printed, a toast is shown and false is returned, so callers leave the status at 0.
     */
    private boolean startPlayVoice(String localPath, MediaPlayer.OnCompletionListener listener) {
        boolean started = false;
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer = new MediaPlayer();

            String path = localPath;
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(listener);
            mMediaPlayer.start();
            started = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toasts.show(mContext, "语音播放失败");
        }
        return started;
    }

    /**
     * Stops the player if playing, releases it and drops the reference. Exceptions are swallowed,
     * so callers invoke it freely even when no player exists.
     */
    private void stopVoice() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns milliseconds from the player, or 0 when no player exists. timeToString turns 0 into
     * 00:00.
     */
    private int getVoiceDuration() {
        int duration = 0;
        if (mMediaPlayer != null) {
            duration = mMediaPlayer.getDuration();
        }
        return duration;
    }

    private int getVoiceCurrentPostion() {
        int duration = 0;
        if (mMediaPlayer != null) {
            duration = mMediaPlayer.getCurrentPosition();
        }
        return duration;
    }

    /**
     * Formats milliseconds as minutes:seconds, with at least two digits each. 125000 ms gives 125
     * s, so 2 minutes and 5 seconds, shown as 02:05. Zero or negative input gives 00:00.
     */
    public String timeToString(int time) {
        String s = "";
        if (time <= 0) {
            s = "00:00";
        } else {
            DecimalFormat df = new DecimalFormat("##00");
            long seconds = (long) (time * 1.0f / 1000) % 60;
            long minutes = (long) (time * 1.0f / 1000) / 60;
            s = df.format(minutes) + ":" + df.format(seconds);
        }
        return s;
    }

    /**
     * Does nothing when no player exists. The caller still moves the status to 2.
     */
    private void pauseVoice() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Restarts a paused player from its current position. Exceptions are printed and ignored, and
     * the caller moves the status back to 1 regardless.
     */
    private void resumeVoice() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every voice row, including the owning one, to the idle look and zeroes its progress
     * and times. It does not touch the player or mVoicePlayStatus, which callers set themselves.
     */
    private void resetAllVoiceStatus() {
        for (AttachmentView view : mVoiceViews) {
            ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
            TextView ivItemTitle = (TextView) view.findViewById(R.id.tvItemName);
            RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.delete_rl);
            RelativeLayout cancel_rl = (RelativeLayout) view.findViewById(R.id.cancel_rl);
            LinearLayout progress_ll = (LinearLayout) view.findViewById(R.id.progress_ll);
            TextView current_time = (TextView) view.findViewById(R.id.current_time);
            TextView total_time = (TextView) view.findViewById(R.id.total_time);
            ProgressBar progress_horizontal = (ProgressBar) view.findViewById(R.id.progress_horizontal);

            ivItemIcon.setImageResource(R.drawable.file_type_video);
            ivItemTitle.setVisibility(View.VISIBLE);
            if (canEdit) {
                ivDelete.setVisibility(View.VISIBLE);
            } else {
                ivDelete.setVisibility(View.GONE);
            }
            progress_ll.setVisibility(View.GONE);
            cancel_rl.setVisibility(View.GONE);
            progress_horizontal.setProgress(0);
            current_time.setText("00:00");
            total_time.setText("00:00");
        }
    }

}
