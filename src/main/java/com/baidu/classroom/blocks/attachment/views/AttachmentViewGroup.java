/*
 * Shows a list of attachment models as a custom-laid-out stack: full-width voice and file rows on
 * top, then a three-column grid of square video tiles, then a four-column grid of square photo
 * tiles. Each model becomes a child view through a per-type factory. The view is kept in one of
 * four per-type lists, which onMeasure and onLayout read to size and place children, and it is
 * removed again by matching the model id stored on it. Taps on photo, video and file tiles hand
 * the model to AttachmentBrowser, and delete buttons report to the registered
 * AttachmentChangeListener. Voice rows play audio inline from a local path, the cache or a fresh
 * download. All voice rows share one MediaPlayer, playStatus and playingView, so starting,
 * switching or leaving playback goes through stopPlayback followed by resetItemViews.
 */
package com.baidu.classroom.blocks.attachment.views;

import android.content.Context;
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

import com.baidu.classroom.R;
import com.baidu.classroom.blocks.attachment.AttachmentChangeListener;
import com.baidu.classroom.blocks.attachment.model.AttachmentModel;
import com.baidu.classroom.net.DownloadManager;
import com.baidu.classroom.model.attachment.Attachments;
import com.baidu.classroom.moudles.attachbrowser.AttachmentBrowser;
import com.baidu.classroom.moudles.attachbrowser.AttachmentCache;
import com.baidu.classroom.upload.model.UploadBaseModel;
import com.baidu.classroom.utils.FileIconLoader;
import com.baidu.skeleton.util.ImageLoader;
import com.baidu.skeleton.util.PlayCallback;
import com.baidu.skeleton.widget.AnimationListener;
import com.baidu.skeleton.widget.LoadingHintView;
import com.baidu.skeleton.widget.ProgressAnimation;
import com.baidu.skeleton.widget.ToastHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Children must come in through addAttachment or setAttachmentList rather than a plain addView,
 * because measuring and layout only size and place views found in the four per-type lists.
 */
public class AttachmentViewGroup extends ViewGroup {
    private Context context;
    private LayoutInflater inflater;
    private AttachmentChangeListener attachmentListener;
    /**
     * Models in insertion order, including models of unknown type that get no view; within this
     * class it is read only to build the photo list handed to the browser.
     */
    private ArrayList<AttachmentModel> attachmentModels = new ArrayList<AttachmentModel>();
    /**
     * Per-type child lists; the order inside each list decides a view's row or grid cell, and
     * onMeasure and onLayout count these lists instead of using getChildCount.
     */
    private ArrayList<AttachmentView> photoViews = new ArrayList<AttachmentView>();
    private ArrayList<AttachmentView> videoViews = new ArrayList<AttachmentView>();
    private ArrayList<AttachmentView> fileViews = new ArrayList<AttachmentView>();
    private ArrayList<AttachmentView> voiceViews = new ArrayList<AttachmentView>();
    private boolean canEdit;
    /**
     * One player for the whole group, created by startPlayback and released and nulled by
     * stopPlayback; the position and duration getters return 0 while it is null.
     */
    private MediaPlayer player;
    /**
     * Group-wide playback state: 0 idle, 1 playing, 2 paused. onLayout hides every delete button
     * while it is not 0, and the progress ticker ends playback once it returns to 0.
     */
    private int playStatus;
    /**
     * Fallback resource passed to ImageLoader.display for photo thumbnails and for video
     * thumbnails taken from an upload model.
     */
    private int defaultIconRes = R.drawable.default_icon_bg;
    /**
     * Voice row whose playback last started successfully; onPlay compares it with the tapped row
     * to decide whether the old clip must be stopped first. It is not cleared when playback stops.
     */
    private AttachmentView playingView;

    /**
     * Latest voice download started by this group; starting another one cancels it first.
     */
    private Call downloadCall;

    /**
     * Filters type-3 models in list order, e.g. models of types [3, 0, 3] give the two photos in
     * that order; the result goes to the browser together with the tapped photo.
     */
    private ArrayList<AttachmentModel> getPhotoModels() {
        ArrayList<AttachmentModel> photos = new ArrayList<AttachmentModel>();
        for (AttachmentModel model : attachmentModels) {
            if (model.getType() == 3) {
                photos.add(model);
            }
        }
        return photos;
    }

    /**
     * Both constructors keep the context and a LayoutInflater that the create*View factories use
     * to inflate child layouts.
     */
    public AttachmentViewGroup(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AttachmentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Releases the player when the group leaves the window so a clip does not keep playing.
     * playStatus is zeroed so the next tap starts fresh playback, and resetItemViews returns the
     * rows to their idle look.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayback();
        playStatus = 0;
        resetItemViews();
    }

    /**
     * Delete-button visibility is applied in onLayout, so the requestLayout issued by refresh is
     * what makes the new value take effect on existing children.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        refresh();
    }

    public void setOnAttachmentChangeListener(AttachmentChangeListener listener) {
        attachmentListener = listener;
    }

    /**
     * The new view is appended to the end of its type list, so a new photo lands in the next free
     * grid cell. A model of an unknown type is stored but gets no view.
     */
    public void addAttachment(AttachmentModel model) {
        attachmentModels.add(model);
        addAttachmentView(model);
        refresh();
    }

    /**
     * Views are matched by the model id stored on them at creation, not by object identity. The
     * model list itself uses remove(Object), which relies on the model's equals.
     */
    public void removeAttachment(AttachmentModel model) {
        attachmentModels.remove(model);

        AttachmentView removedView = null;
        // All four lists are searched in turn because the model's type is not consulted here.
        for (AttachmentView child : videoViews) {
            if (child.getAttachModelId() == model.getId()) {
                removedView = child;
                break;
            }
        }
        if (removedView != null) {
            videoViews.remove(removedView);
            removeView(removedView);
        }

        for (AttachmentView child : photoViews) {
            if (child.getAttachModelId() == model.getId()) {
                removedView = child;
                break;
            }
        }
        if (removedView != null) {
            photoViews.remove(removedView);
            removeView(removedView);
        }

        for (AttachmentView child : fileViews) {
            if (child.getAttachModelId() == model.getId()) {
                removedView = child;
                break;
            }
        }
        if (removedView != null) {
            fileViews.remove(removedView);
            removeView(removedView);
        }

        for (AttachmentView child : voiceViews) {
            if (child.getAttachModelId() == model.getId()) {
                removedView = child;
                break;
            }
        }
        if (removedView != null) {
            voiceViews.remove(removedView);
            removeView(removedView);
        }

        refresh();
    }

    // 0: voice, 1/2: file or link, 3: photo, 4: video
    private void addAttachmentView(AttachmentModel model) {
        // Each view goes both into its type list and into the child list; measuring and layout
        // need the first, drawing and touch handling the second.
        switch (model.getType()) {
            case 0:
                AttachmentView view = createVoiceView(model);
                voiceViews.add(view);
                addView(view);
                break;
            case 1:
            case 2:
                AttachmentView fileView = createFileView(model);
                fileViews.add(fileView);
                addView(fileView);
                break;
            case 3:
                AttachmentView photoView = createPhotoView(model);
                photoViews.add(photoView);
                addView(photoView);
                break;
            case 4:
                AttachmentView videoView = createVideoView(model);
                videoViews.add(videoView);
                addView(videoView);
                break;
            default:
                break;
        }
    }

    /**
     * Clears every list and child before rebuilding, so calling it twice with the same list still
     * leaves one view per model.
     */
    public void setAttachmentList(List<AttachmentModel> list) {
        attachmentModels.clear();
        photoViews.clear();
        videoViews.clear();
        fileViews.clear();
        voiceViews.clear();
        removeAllViews();

        attachmentModels.addAll(list);

        for (AttachmentModel model : list) {
            addAttachmentView(model);
        }

        refresh();
    }

    /**
     * Only triggers a new measure and layout pass; child views are not rebuilt, so later changes
     * to a model's fields show up only once the list is set again.
     */
    public void refresh() {
        requestLayout();
    }

    /**
     * Inflated with attachToRoot false so the caller decides when to add it; the id and type
     * stored on the view are what removeAttachment matches on.
     */
    private AttachmentView createPhotoView(final AttachmentModel model) {
        AttachmentView view = (AttachmentView) inflater.inflate(R.layout.view_attachment_photo_item, this, false);
        view.setAttachModelId(model.getId());
        view.setAttachType(model.getType());
        final ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
        final TextView itemName = (TextView) view.findViewById(R.id.tvItemName);
        final TextView durationView = (TextView) view.findViewById(R.id.duration);
        final RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.delete_rl);

        // 设置删除点击事件
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tile is not removed here; it goes away only when removeAttachment or
                // setAttachmentList is called.
                if (attachmentListener != null) {
                    attachmentListener.onAttachmentDelete(model);
                }
            }
        });

        // With an upload model, the thumbnail source falls back from the thumb URL to the preview
        // URL to the original URL. Otherwise the attachment URL is used. Null and empty strings
        // are both skipped, and the default picture is shown when no URL is left.
        UploadBaseModel item = model.getUploadModel();
        if (item != null) {
            if (item.getThumbUrl() != null && !item.getThumbUrl().equals("")) {
                ImageLoader.display(context, item.getThumbUrl(), defaultIconRes, ivItemIcon);
            } else if (item.getPreviewUrl() != null && !item.getPreviewUrl().equals("")) {
                ImageLoader.display(context, item.getPreviewUrl(), defaultIconRes, ivItemIcon);
            } else if (item.getOriginalUrl() != null && !item.getOriginalUrl().equals("")) {
                ImageLoader.display(context, item.getOriginalUrl(), defaultIconRes, ivItemIcon);
            } else {
                ivItemIcon.setImageResource(R.drawable.defaultpic);
            }
        } else {
            Attachments attachment = model.getAttachment();
            if (attachment != null) {
                if (attachment.getUrl() != null && !attachment.getUrl().equals("")) {
                    ImageLoader.display(context, attachment.getUrl(), defaultIconRes, ivItemIcon);
                } else {
                    ivItemIcon.setImageResource(R.drawable.defaultpic);
                }
            } else {
                ivItemIcon.setImageResource(R.drawable.defaultpic);
            }
        }

        // Unlike video and file taps, a photo tap does not stop voice playback before opening the
        // browser with all photos of the group.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentBrowser.open(model, context, getPhotoModels());
            }
        });

        return view;
    }

    /**
     * Same tile setup as the photo factory, with the duration strip hidden and a tap that ends
     * voice playback before opening the browser.
     */
    private AttachmentView createVideoView(final AttachmentModel model) {
        AttachmentView view = (AttachmentView) inflater.inflate(R.layout.view_attachment_video_item, this, false);
        view.setAttachModelId(model.getId());
        view.setAttachType(model.getType());
        final ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
        final TextView itemName = (TextView) view.findViewById(R.id.tvItemName);
        final TextView durationView = (TextView) view.findViewById(R.id.duration);
        RelativeLayout bottom_duration_rl = (RelativeLayout) view.findViewById(R.id.bottom_duration_rl);
        bottom_duration_rl.setVisibility(GONE);
        final RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.delete_rl);

        // 设置删除点击事件
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentListener != null) {
                    attachmentListener.onAttachmentDelete(model);
                }
            }
        });

        UploadBaseModel item = model.getUploadModel();
        if (item != null) {
            if (item.getThumbUrl() != null && !item.getThumbUrl().equals("")) {
                ImageLoader.display(context, item.getThumbUrl(), defaultIconRes, ivItemIcon);
            } else if (item.getPreviewUrl() != null && !item.getPreviewUrl().equals("")) {
                ImageLoader.display(context, item.getPreviewUrl(), defaultIconRes, ivItemIcon);
            } else if (item.getOriginalUrl() != null && !item.getOriginalUrl().equals("")) {
                ImageLoader.display(context, item.getOriginalUrl(), defaultIconRes, ivItemIcon);
            } else {
                ivItemIcon.setImageResource(R.drawable.defaultpic);
            }
        } else {
            Attachments attachment = model.getAttachment();
            if (attachment != null) {
                if (attachment.getUrl() != null && !attachment.getUrl().equals("")) {
                    ImageLoader.display(context, attachment.getUrl(), ivItemIcon);
                } else {
                    ivItemIcon.setImageResource(R.drawable.defaultpic);
                }
            } else {
                ivItemIcon.setImageResource(R.drawable.defaultpic);
            }
        }

        // Playback is stopped and the rows reset first so a voice clip does not keep playing once
        // the browser is opened.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                playStatus = 0;
                resetItemViews();
                AttachmentBrowser.open(model, context);
            }
        });

        return view;
    }

    /**
     * File and link rows get explicit full-width, 40dp-high layout params; onMeasure then enforces
     * the same size with exact specs.
     */
    private AttachmentView createFileView(final AttachmentModel model) {
        AttachmentView view = (AttachmentView) inflater.inflate(R.layout.view_attachment_file_item, this, false);
        int voiceFileItemHeight = dpToPx(context, 40);
        ViewGroup.LayoutParams fileParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                voiceFileItemHeight);
        view.setLayoutParams(fileParams);
        view.setAttachModelId(model.getId());
        view.setAttachType(model.getType());
        final ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
        final TextView ivItemTitle = (TextView) view.findViewById(R.id.tvItemName);
        final RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.delete_rl);

        // 设置删除点击事件
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentListener != null) {
                    attachmentListener.onAttachmentDelete(model);
                }
            }
        });

        // An upload model takes priority, and its file name and local path pick the icon.
        // Otherwise a server attachment of attachment type 2 gets the link icon, and any other
        // type gets an icon derived from name and URL. With neither, the row keeps its inflated
        // defaults.
        UploadBaseModel model1 = model.getUploadModel();
        if (model1 != null) {
            ivItemIcon.setImageDrawable(FileIconLoader.getIcon(context, model1.getFileName(),
                    model1.getLocalPath()));
            ivItemTitle.setText(model1.getFileName());
        } else {
            Attachments attachment = model.getAttachment();
            if (attachment != null) {
                if (attachment.getAttachmentType() == 2) {
                    ivItemIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.file_type_link));
                } else {
                    ivItemIcon.setImageDrawable(FileIconLoader.getIcon(context, attachment.getAttachmentName(),
                            attachment.getUrl()));
                }
                ivItemTitle.setText(attachment.getAttachmentName());
            }
        }

        // Like the video tap, this ends voice playback and resets every voice row before handing
        // the model to the browser.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                playStatus = 0;
                resetItemViews();
                AttachmentBrowser.open(model, context);
            }
        });

        return view;
    }

    /**
     * A tap drives the shared play, pause and resume cycle, first fetching the audio when it is
     * neither a local upload nor cached. cancel_rl stops playback and restores this row's idle
     * look.
     */
    private AttachmentView createVoiceView(final AttachmentModel model) {
        final AttachmentView view = (AttachmentView) inflater.inflate(R.layout.view_attachment_voice_item, this, false);
        int voiceFileItemHeight = dpToPx(context, 40);
        ViewGroup.LayoutParams fileParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                voiceFileItemHeight);
        view.setLayoutParams(fileParams);
        view.setAttachModelId(model.getId());
        view.setAttachType(model.getType());
        final ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
        final TextView ivItemTitle = (TextView) view.findViewById(R.id.tvItemName);
        final RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.delete_rl);
        final RelativeLayout cancel_rl = (RelativeLayout) view.findViewById(R.id.cancel_rl);
        final LinearLayout progress_ll = (LinearLayout) view.findViewById(R.id.progress_ll);
        final TextView current_time = (TextView) view.findViewById(R.id.current_time);
        final TextView total_time = (TextView) view.findViewById(R.id.total_time);
        // Shown only while the audio file is downloading and hidden by both download callbacks.
        final LoadingHintView loading = (LoadingHintView) view.findViewById(R.id.loading);
        loading.setImageResource(R.drawable.common_loading);
        final ProgressBar progress_horizontal = (ProgressBar) view.findViewById(R.id.progress_horizontal);

        // 设置删除点击事件
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentListener != null) {
                    attachmentListener.onAttachmentDelete(model);
                }
            }
        });

        UploadBaseModel model1 = model.getUploadModel();
        if (model1 != null) {
            ivItemIcon.setImageDrawable(FileIconLoader.getIcon(context, model1.getFileName(),
                    model1.getLocalPath()));
            ivItemTitle.setText(model1.getFileName());
        } else {
            Attachments attachment = model.getAttachment();
            if (attachment != null) {
                ivItemIcon.setImageDrawable(FileIconLoader.getIcon(context, attachment.getAttachmentName(),
                        attachment.getUrl()));
                ivItemTitle.setText(attachment.getAttachmentName());
            }
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built before the file path is known, so the same code runs at once for a local
                // or cached file and later from the download's onSuccess.
                final PlayCallback playRunnable = new PlayCallback() {
                    @Override
                    public void onPlay(String localFilePath) {
                        // 切换Item时停止上一个的播放
                        if (playingView != view) {
                            stopPlayback();
                            playStatus = 0;
                            resetItemViews();
                        }

                        if (playStatus == 0) { // 从未播放
                            // On natural completion the row returns to its idle look and
                            // playStatus becomes 0, which the ticker then sees before cancelling
                            // itself.
                            boolean playSuccess = startPlayback(localFilePath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    stopPlayback();
                                    ivItemIcon.setImageResource(R.drawable.file_type_video);
                                    ivItemTitle.setVisibility(View.VISIBLE);
                                    if (canEdit) {
                                        ivDelete.setVisibility(View.VISIBLE);
                                    } else {
                                        ivDelete.setVisibility(View.GONE);
                                    }
                                    progress_ll.setVisibility(View.GONE);
                                    cancel_rl.setVisibility(View.GONE);
                                    playStatus = 0;
                                }
                            });
                            // On failure startPlayback has already shown a toast, and playStatus
                            // stays 0 so the next tap tries again.
                            if (playSuccess) { // 播放成功
                                // 还原上次播放的
                                resetItemViews();
                                // Recorded only after a successful start, so a failed start leaves
                                // the previous playingView in place.
                                playingView = view;

                                ivItemIcon.setImageResource(R.drawable.attachment_audio_playing);
                                ivItemTitle.setVisibility(View.GONE);
                                ivDelete.setVisibility(View.GONE);
                                cancel_rl.setVisibility(View.VISIBLE);
                                progress_ll.setVisibility(View.VISIBLE);
                                // Read right after start, in milliseconds; e.g. 95000 becomes
                                // 01:35 through formatTime.
                                total_time.setText(formatTime(getVoiceDuration()));

                                // The animation serves as a ticker. While playStatus is 1, its
                                // listener updates the time and bar. Once playStatus is 0 or the
                                // group is no longer shown, it tears playback down. While paused
                                // and visible it runs on without changing anything, and the very
                                // long duration keeps it going until cancelled.
                                final ProgressAnimation animation = new ProgressAnimation();
                                animation.setRepeatCount(0);
                                animation.setInterval(200L);
                                animation.setDuration(Integer.MAX_VALUE);
                                animation.setInterpolator(new DecelerateInterpolator());
                                animation.setAnimationListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationUpdate(float interpolatedTime, Transformation t) {
                                        Log.d("cc", "call back...mVoicePlayStatus: " + playStatus +
                                                " :isShown(): " + isShown());
                                        if (playStatus == 1) {
                                            int current = getVoiceCurrentPostion();
                                            int total = getVoiceDuration();
                                            current_time.setText(formatTime(current));
                                            // Percentage played, e.g. 30000 of 120000 ms gives 25.
                                            // The float arithmetic keeps the ratio from truncating
                                            // to 0 the way integer division would.
                                            progress_horizontal.setProgress((int) (current * 1.0F / total * 1.0F * 100.0F));
                                        } else if (playStatus == 0 || !isShown()) {
                                            animation.cancel();
                                            stopPlayback();
                                            playStatus = 0;
                                            resetItemViews();
                                        }
                                    }
                                });
                                // Started on the group itself, so the isShown check in the
                                // listener also refers to the group, not the row.
                                startAnimation(animation);

                                playStatus = 1;
                            }
                        } else if (playStatus == 1) { // 正在播放
                            // Pausing keeps the player and the ticker alive; the next tap on the
                            // same row resumes from the paused position.
                            pausePlayback();
                            ivItemIcon.setImageResource(R.drawable.attachment_audio_pasuing);
                            ivItemTitle.setVisibility(View.GONE);
                            ivDelete.setVisibility(View.GONE);
                            cancel_rl.setVisibility(View.VISIBLE);
                            progress_ll.setVisibility(View.VISIBLE);
                            playStatus = 2;
                        } else if (playStatus == 2) { // 播放暂停
                            resumePlayback();
                            ivItemIcon.setImageResource(R.drawable.attachment_audio_playing);
                            ivItemTitle.setVisibility(View.GONE);
                            ivDelete.setVisibility(View.GONE);
                            cancel_rl.setVisibility(View.VISIBLE);
                            progress_ll.setVisibility(View.VISIBLE);
                            playStatus = 1;
                        }
                    }
                };

                // Path resolution: an upload model must carry a local path, otherwise a toast is
                // shown and nothing plays. A server attachment plays from the attachment cache
                // when a cached file exists, and otherwise is downloaded.
                String localFilePath = null;
                UploadBaseModel uploadModel = model.getUploadModel();
                if (uploadModel != null) {
                    localFilePath = uploadModel.getLocalPath();
                    if (localFilePath == null) {
                        ToastHelper.show(context, "语音文件不存在");
                        return;
                    }
                } else {
                    Attachments attachment = model.getAttachment();
                    if (attachment != null) {
                        final String fileUrl = attachment.getUrl();
                        final String fileName = attachment.getAttachmentName();
                        if (AttachmentCache.isCached(context, fileUrl, fileName)) { // 如果已有缓存，直接取缓存文件
                            File file = AttachmentCache.getCachedFile(context, fileUrl, fileName);
                            if (file != null) {
                                localFilePath = file.getPath();
                            }
                        }
                        if (localFilePath == null) {
                            // 下载文件
                            final File file = AttachmentCache.getCachedFile(context, fileUrl, fileName);
                            // Any earlier download started by this group, from any voice row, is
                            // cancelled before this one starts.
                            if (downloadCall != null) {
                                downloadCall.cancel();
                            }
                            loading.show();
                            downloadCall = DownloadManager.getInstance().download(fileUrl, new DownloadManager.DownloadCallback() {
                                @Override
                                public void onFailure(Call call, Exception e) {
                                    loading.hide();
                                    ToastHelper.show(context, fileName + "(文件下载失败)");
                                }

                                @Override
                                public void onSuccess(String savePath, Call call) {
                                    loading.hide();
                                    // Plays only if nothing else is playing or paused and the
                                    // group is still shown, so a download finishing after the user
                                    // started another clip does not cut in.
                                    if (savePath != null && playStatus == 0 && isShown()) {
                                        playRunnable.onPlay(savePath);
                                    }
                                }

                                @Override
                                public void onProgress(long currentBytes, long totalBytes, boolean done) {

                                }
                            }, file.getPath());
                        }
                    } else {
                        ToastHelper.show(context, "语音文件不存在");
                    }
                }
                // Only the local and cached cases reach here with a path; a download plays later
                // from onSuccess.
                if (localFilePath != null) {
                    playRunnable.onPlay(localFilePath);
                }
            }
        });

        // 停止播放按钮事件
        cancel_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores only this row's idle look and leaves playingView set; the ticker then
                // sees playStatus 0 and cancels itself.
                stopPlayback();
                ivItemIcon.setImageResource(R.drawable.file_type_video);
                ivItemTitle.setVisibility(View.VISIBLE);
                if (canEdit) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
                progress_ll.setVisibility(View.GONE);
                cancel_rl.setVisibility(View.GONE);
                playStatus = 0;
            }
        });
        return view;
    }

    /**
     * Height is the sum of three bands: 40dp file and voice rows, then rows of three square video
     * tiles, then rows of four square photo tiles. Rows within a band are separated by 2dp, and a
     * non-empty running height gets one more 2dp gap before the next band. Width always comes from
     * the parent spec via getDefaultSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mesureWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int mesureHeight = 0;

        int voiceFileItemHeight = dpToPx(context, 40);
        int attachItemRowSpace = dpToPx(context, 2);
        int photoItemSpace = dpToPx(context, 10);
        int videoItemSpace = dpToPx(context, 5);

        int columnVideoNum = 3;
        int videoSize = (mesureWidth - videoItemSpace * (columnVideoNum - 1)) / columnVideoNum;
        int columnPhotoNum = 4;
        // Example at 1080 px wide and density 3: gaps are 15 and 30 px, so videoSize = (1080 - 30)
        // / 3 = 350 and photoSize = (1080 - 90) / 4 = 247, which leaves 2 px unused at the right
        // of each photo row.
        int photoSize = (mesureWidth - photoItemSpace * (columnPhotoNum - 1)) / columnPhotoNum;

        // 音频、文件
        int fileVoiceItemCount = fileViews.size() + voiceViews.size();
        // Continuing the example with three file or voice rows: 3 × 120 + 2 × 6 = 372, and the
        // band gap below makes 378.
        if (fileVoiceItemCount > 0) {
            mesureHeight += fileVoiceItemCount * voiceFileItemHeight;
            mesureHeight += (fileVoiceItemCount - 1) * attachItemRowSpace;
        }
        if (mesureHeight != 0) {
            mesureHeight += attachItemRowSpace;
        }
        // 视频
        int lineVideoNum = videoViews.size() == 0 ? 0 : (videoViews.size() - 1) / columnVideoNum + 1;
        if (lineVideoNum > 0) {
            mesureHeight += lineVideoNum * videoSize;
            mesureHeight += (lineVideoNum - 1) * attachItemRowSpace;
        }
        if (mesureHeight != 0) {
            mesureHeight += attachItemRowSpace;
        }
        // 图片
        int linePhotoNum = photoViews.size() == 0 ? 0 : (photoViews.size() - 1) / columnPhotoNum + 1;
        if (linePhotoNum > 0) {
            mesureHeight += linePhotoNum * photoSize;
            mesureHeight += (linePhotoNum - 1) * attachItemRowSpace;
        }

        // 分别测量各个ChildView的高度、宽度
        for (View child : videoViews) {
            int videoWidthSpec = MeasureSpec.makeMeasureSpec(videoSize, MeasureSpec.EXACTLY);
            int videoHeightSpec = MeasureSpec.makeMeasureSpec(videoSize, MeasureSpec.EXACTLY);
            measureChild(child, videoWidthSpec, videoHeightSpec);
        }
        for (View child : photoViews) {
            int photoWidthSpec = MeasureSpec.makeMeasureSpec(photoSize, MeasureSpec.EXACTLY);
            int photoHeightSpec = MeasureSpec.makeMeasureSpec(photoSize, MeasureSpec.EXACTLY);
            measureChild(child, photoWidthSpec, photoHeightSpec);
        }
        for (View child : fileViews) {
            int photoHeightSpec = MeasureSpec.makeMeasureSpec(voiceFileItemHeight, MeasureSpec.EXACTLY);
            int photoWidthSpec = MeasureSpec.makeMeasureSpec(mesureWidth, MeasureSpec.EXACTLY);
            measureChild(child, photoWidthSpec, photoHeightSpec);
        }
        for (View child : voiceViews) {
            int photoHeightSpec = MeasureSpec.makeMeasureSpec(voiceFileItemHeight, MeasureSpec.EXACTLY);
            int photoWidthSpec = MeasureSpec.makeMeasureSpec(mesureWidth, MeasureSpec.EXACTLY);
            measureChild(child, photoWidthSpec, photoHeightSpec);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), mesureHeight);
    }

    /**
     * Places children in the same band order as onMeasure, but with voice rows above file rows.
     * Delete-button visibility is also applied here, which is why a refresh is enough after
     * canEdit changes.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children without a delete_rl return null and are skipped.
            RelativeLayout ivDelete = (RelativeLayout) child.findViewById(R.id.delete_rl);
            if (ivDelete != null) {
                if (canEdit && playStatus == 0) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
            }
        }


        int width = right - left;
        int voiceFileItemHeight = dpToPx(context, 40);
        int attachItemRowSpace = dpToPx(context, 2);
        int photoItemSpace = dpToPx(context, 10);
        int videoItemSpace = dpToPx(context, 5);
        int rowTop = 0;

        // 音频布局
        for (int i = 0; i < voiceViews.size(); i++) {
            AttachmentView fileView = voiceViews.get(i);
            // The gap goes before every row except the first, so at density 3 rows start at 0, 126
            // and 252.
            if (rowTop > 0) {
                rowTop += attachItemRowSpace;
            }
            fileView.layout(0, rowTop, width, rowTop + voiceFileItemHeight);
            rowTop += voiceFileItemHeight;
        }

        // 文件布局
        for (int i = 0; i < fileViews.size(); i++) {
            AttachmentView fileView = fileViews.get(i);
            if (rowTop > 0) {
                rowTop += attachItemRowSpace;
            }
            fileView.layout(0, rowTop, width, rowTop + voiceFileItemHeight);
            rowTop += voiceFileItemHeight;
        }

        // 视频布局
        int columnVideoNum = 3;
        int videoSize = (width - videoItemSpace * (columnVideoNum - 1)) / columnVideoNum;
        int columnLeft = 0;
        int videoTop = 0;
        // One gap separates the row band from the video band; with no rows above, videos start at
        // the top.
        if (rowTop > 0) {
            rowTop += attachItemRowSpace;
        }
        for (int i = 0; i < videoViews.size(); i++) {
            AttachmentView videoView = videoViews.get(i);
            // Row index i / 3 sets the vertical offset; in the example, video i = 3 starts at 378
            // + 350 + 6 = 734.
            videoTop = rowTop + i / columnVideoNum * videoSize + i / columnVideoNum * attachItemRowSpace;
            // columnLeft is accumulated rather than computed from i % 3, so it relies on tiles
            // being visited in order: lefts are 0, 365 and 730 for 350 px tiles with 15 px gaps.
            if (i % columnVideoNum == 0) {
                columnLeft = 0;
            } else {
                columnLeft += videoSize + videoItemSpace;
            }
            videoView.layout(columnLeft, videoTop, columnLeft + videoSize, videoTop + videoSize);
        }
        // videoTop holds the top of the last video row, so adding one tile height and a gap gives
        // where photos start, 734 + 350 + 6 = 1090 in the example.
        if (videoViews.size() > 0) {
            rowTop = videoTop;
            rowTop += videoSize + attachItemRowSpace;
        }

        // 图片布局
        int columnPhotoNum = 4;
        int photoSize = (width - photoItemSpace * (columnPhotoNum - 1)) / columnPhotoNum;
        columnLeft = 0;
        for (int i = 0; i < photoViews.size(); i++) {
            AttachmentView photoView = photoViews.get(i);
            // Same scheme with four columns: photo i = 4 lands at left 0 in the second row, at
            // 1090 + 247 + 6 = 1343.
            int photoTop = rowTop + i / columnPhotoNum * photoSize + i / columnPhotoNum * attachItemRowSpace;
            if (i % columnPhotoNum == 0) {
                columnLeft = 0;
            } else {
                columnLeft += photoSize + photoItemSpace;
            }
            photoView.layout(columnLeft, photoTop, columnLeft + photoSize, photoTop + photoSize);
        }

    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75 is 27.5
     * + 0.5, giving 28 rather than 27.
     */
    public int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds a fresh MediaPlayer on each call and prepares it synchronously on the calling thread
     * before starting. Any exception from a bad path or format is caught, a toast is shown and
     * false returned, so the caller leaves its state untouched.
     */
    private boolean startPlayback(String localPath, MediaPlayer.OnCompletionListener completionListener) {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
            }
            player = new MediaPlayer();
            String path = localPath;
            player.setDataSource(path);
            player.prepare();
            player.setOnCompletionListener(completionListener);
            player.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(context, "语音播放失败");
            return false;
        }
    }

    /**
     * Callable at any time, even with no player. Afterwards the field is null, so the getters
     * return 0 and the next start builds a new player; exceptions are only logged.
     */
    private void stopPlayback() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            }
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Milliseconds from the player, or 0 with no player, which formatTime renders as 00:00.
     */
    private int getVoiceDuration() {
        int duration = 0;
        if (player != null) {
            duration = player.getDuration();
        }
        return duration;
    }

    private int getVoiceCurrentPostion() {
        int duration = 0;
        if (player != null) {
            duration = player.getCurrentPosition();
        }
        return duration;
    }

    /**
     * Splits whole seconds into minutes and seconds of at least two digits each; e.g. 125000 ms is
     * 125 s, giving 02:05. Minutes are not wrapped into hours, so 3725000 ms gives 62:05, and
     * anything up to 999 ms gives 00:00.
     */
    public String formatTime(int millSec) {
        if (millSec <= 0) {
            return "00:00";
        }
        String sec = "";
        String min = "";
        DecimalFormat df = new DecimalFormat("##00");
        sec = df.format((long) (millSec * 1.0f / 1000.0f) % 60);
        min = df.format(((long) (millSec * 1.0f / 1000.0f) / 60));
        return min + ":" + sec;
    }

    /**
     * Keeps the player and its position, so resumePlayback continues where the clip stopped.
     */
    private void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Calls start again on the paused player; a failure is only logged and playStatus is still set
     * to 1 by the caller.
     */
    private void resumePlayback() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts every voice row back to its idle look, clearing progress and both times and showing the
     * delete button by canEdit. It leaves playStatus and the player alone, so callers stop
     * playback and set the state themselves.
     */
    private void resetItemViews() {
        for (AttachmentView view : voiceViews) {
            final ImageView ivItemIcon = (ImageView) view.findViewById(R.id.ivItemIcon);
            final TextView ivItemTitle = (TextView) view.findViewById(R.id.tvItemName);
            final RelativeLayout ivDelete = (RelativeLayout) view.findViewById(R.id.delete_rl);
            final RelativeLayout cancel_rl = (RelativeLayout) view.findViewById(R.id.cancel_rl);
            final LinearLayout progress_ll = (LinearLayout) view.findViewById(R.id.progress_ll);
            final TextView current_time = (TextView) view.findViewById(R.id.current_time);
            final TextView total_time = (TextView) view.findViewById(R.id.total_time);
            final ProgressBar progress_horizontal = (ProgressBar) view.findViewById(R.id.progress_horizontal);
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
