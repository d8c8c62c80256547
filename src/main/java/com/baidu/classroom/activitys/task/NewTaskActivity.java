/*
 * Lets a user write an answer to a task and attach voice recordings, photos, videos, cloud files
 * and local files, then hands the result to a submission screen. Every attachment goes through
 * addAttachmentModel. That method adds it to the static attachmentModels list and shows it in
 * attachmentViewGroup. Unless the attachment is already uploaded, it also queues it on an
 * AttachmentUploadQueue, whose events are relayed to a static UploadCallback. Removals go through
 * removeAttachmentModel, which also drops the matching picker selection. The integer
 * currentBarType decides whether the keyboard, a voice board or nothing fills the area below the
 * text, and the scroll view is resized to match.
 */
package com.baidu.classroom.activitys.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.album.AlbumActivity;
import com.baidu.classroom.album.AlbumSelectListener;
import com.baidu.classroom.albummodel.Photo;
import com.baidu.classroom.albummodel.Video;
import com.baidu.classroom.blocks.attachment.AttachmentChangeListener;
import com.baidu.classroom.blocks.attachment.model.AttachmentModel;
import com.baidu.classroom.blocks.attachment.views.AttachmentViewGroup;
import com.baidu.classroom.statistics.PageTracker;
import com.baidu.classroom.model.attachment.Attachments;
import com.baidu.classroom.model.attachment.FileInfo;
import com.baidu.classroom.model.task.TaskResult;
import com.baidu.classroom.moudles.attachupload.AttachmentUploadQueue;
import com.baidu.classroom.moudles.cloudfileselect.CloudFileSelectActivity;
import com.baidu.classroom.moudles.cloudfileselect.CloudFileSelectListener;
import com.baidu.classroom.moudles.ocr.PhotoRecognitionResultActivity;
import com.baidu.classroom.upload.UploadListener;
import com.baidu.classroom.upload.model.UploadBaseModel;
import com.baidu.classroom.upload.model.UploadModel;
import com.baidu.classroom.utils.AttachmentConverter;
import com.baidu.classroom.voiceRecord.VoiceRecoderFragment;
import com.baidu.classroom.voiceRecord.VoiceRecordListener;
import com.baidu.skeleton.config.AppPaths;
import com.baidu.skeleton.net.ApiCallback;
import com.baidu.skeleton.net.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.utils.BitmapSaver;
import com.baidu.skeleton.utils.FilePathResolver;
import com.baidu.skeleton.utils.KeyboardWatcher;
import com.baidu.skeleton.widget.BottomListMenu;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;
import com.baidu.skeleton.widget.ToastUtils;
import com.baidu.speech.classroom.BDLVoiceRecognizerBoardFragment;
import com.baidu.speech.classroom.OnBDLVoiceRecognizeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Response;

public class NewTaskActivity extends SuperActivity implements View.OnClickListener,
        AlbumSelectListener, AttachmentChangeListener, CloudFileSelectListener, UploadListener,
        VoiceRecordListener, KeyboardWatcher.KeyboardListener, OnBDLVoiceRecognizeListener {

    /**
     * Most recently created screen, kept so finishIfRunning can close it from static code such as
     * the discard menu; onDestroy sets it back to null.
     */
    private static NewTaskActivity instance;
    /**
     * Receives attachment-list changes and relayed upload events; it is set from outside and
     * cleared in onDestroy, so a listener has to be set again for each new screen.
     */
    private static UploadCallback uploadCallback;
    /**
     * Static list of every attachment on the screen, in the order added; it is shared through
     * getAttachmentModels and lives until onDestroy clears it, so only one screen should use it at
     * a time.
     */
    private static List<AttachmentModel> attachmentModels = new ArrayList<>();

    private long taskId;
    /**
     * Id of the saved result, taken from the intent or replaced by the draft loaded in loadDraft;
     * deleteRemoteAttachment sends it when removing an already uploaded attachment.
     */
    private long taskResultId;
    /**
     * Sent as instance_type with each upload and with remote deletes; nothing in this class
     * changes it.
     */
    private int instanceType = 2;

    /**
     * Panel below the input: -1 none, 0 voice recognition, 1 OCR, 2 recorder, 3 album, 4 cloud
     * files, 5 local file, 6 camera, 100 soft keyboard. updateVoiceIcons highlights only states 0
     * and 2.
     */
    private int currentBarType = -1;
    /**
     * Height used for the voice boards; it starts from a dimension resource and onKeyboardShow
     * replaces it with each measured keyboard height, so a board opened later takes the keyboard's
     * height.
     */
    private int voiceBoardHeight = 0;
    /**
     * Text of the focused field captured when recognition starts; partial and final results are
     * shown as this snapshot plus the new text.
     */
    private String recognizedText = "";

    /**
     * Set in onCreate; the submit button turns the time since then into whole seconds in
     * doTaskUseTime.
     */
    private long startTime;
    private long doTaskUseTime;

    private BDLVoiceRecognizerBoardFragment voiceRecognizerFragment;
    private VoiceRecoderFragment voiceRecordFragment;

    private RelativeLayout rootLayout;
    private Activity activity;
    private RelativeLayout titleLayout;
    private RelativeLayout titleLeftLayout;
    private RelativeLayout titleRightLayout;
    private TextView titleRightText;
    private EditText taskTitleEdit;
    private EditText descriptionEdit;
    private View voiceSectionLayout;
    private KeyboardWatcher keyboardWatcher;
    private View voiceRecognizeSectionLayout;
    private ScrollView scrollView;
    private RelativeLayout inputSectionContainer;

    private View inputSelectLayout;
    private ViewStub tipHeaderStub;
    private View tipHeaderView;

    /**
     * Current picker selections. They are handed back to the pickers so those reopen with these
     * items ticked, and each new selection is diffed against them to find additions and removals.
     */
    private ArrayList<Photo> selectedPhotos = new ArrayList<>();
    private ArrayList<Video> selectedVideos = new ArrayList<>();
    private ArrayList<FileInfo> selectedFiles = new ArrayList<>();
    private AttachmentViewGroup attachmentViewGroup;
    /**
     * Attachments already saved for this task, from the intent extra or from the loaded draft;
     * these are normally shown without being uploaded again.
     */
    private List<Attachments> taskAttachments;
    /**
     * Upload queue created in initFromIntent. addAttachmentModel reads its instanceId, and
     * onDestroy releases it.
     */
    private AttachmentUploadQueue uploadQueue;

    private long taskMapId;

    public static List<AttachmentModel> getAttachmentModels() {
        return attachmentModels;
    }

    public static void setUploadCallback(UploadCallback listener) {
        uploadCallback = listener;
    }

    /**
     * Closes the live screen, if any, from static code; the discard menu's confirm item calls it.
     */
    public static void finishIfRunning() {
        if (instance != null && !instance.isFinishing()) {
            instance.finish();
        }
    }

    /**
     * Stops the recorder and the recognizer so neither keeps running after the screen is gone. It
     * then resets the static fields and the cloud picker's static selection so a later screen
     * starts empty, and releases the upload queue.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (voiceRecordFragment != null) {
            voiceRecordFragment.stopRecord();
        }

        if (voiceRecognizerFragment != null) {
            voiceRecognizerFragment.stop();
        }

        instance = null;
        uploadCallback = null;
        // The list is static, so without this clear a new screen would inherit the old
        // attachments.
        attachmentModels.clear();

        CloudFileSelectActivity.clearSelection();

        if (uploadQueue != null) {
            uploadQueue.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        activity = this;

        Intent intent = getIntent();
        if (intent != null) {
            // taskId is read here and again in initFromIntent with the same default of 0.
            taskId = intent.getLongExtra("task_id", 0);
        }

        setContentView(R.layout.activity_task_create);

        // Default voice-board height until the keyboard has been measured once.
        voiceBoardHeight = getResources().getDimensionPixelSize(R.dimen.dotask_input_voice_board_height);
        startTime = System.currentTimeMillis();

        // Views must exist before initFromIntent runs, because it writes descriptionEdit and adds
        // attachments to attachmentViewGroup.
        initViews();

        initFromIntent();

        PageTracker.trackNewTaskCreate(this);
    }

    /**
     * The ViewStub can be inflated only once, so the inflated view is kept and later calls only
     * change its visibility. The close button's listener is set again on each show.
     */
    private void showTipHeader() {
        if (tipHeaderView == null) {
            tipHeaderView = tipHeaderStub.inflate();
        }

        tipHeaderView.setVisibility(View.VISIBLE);

        RelativeLayout close = (RelativeLayout) findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTipHeader();
            }
        });
    }

    private void hideTipHeader() {
        if (tipHeaderView != null) {
            tipHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the screen receives a new intent instead of being recreated. A non-empty
     * task_content extra is appended to the current description, and the cursor moves to the end;
     * for example, "Answer: " plus "x=3" gives "Answer: x=3".
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            String taskContent = intent.getStringExtra("task_content");
            if (!TextUtils.isEmpty(taskContent)) {
                String s = descriptionEdit.getText() == null ? "" : descriptionEdit.getText().toString();
                descriptionEdit.setText(s + taskContent);
                if(descriptionEdit.getText() != null) {
                    Selection.setSelection(descriptionEdit.getText(), descriptionEdit.getText().length());
                }
            }
        }
    }

    /**
     * Reads task_id, task_result_id, task_map_id and task_content from the launch intent, fills
     * the description and adds any passed attachments, then creates the upload queue. Draft
     * loading runs only when no task_attachment extra is present.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String taskContent = intent.getStringExtra("task_content");

            taskId = intent.getLongExtra("task_id", 0);
            taskResultId = intent.getLongExtra("task_result_id", 0);
            taskMapId = intent.getLongExtra("task_map_id", 0);
            if (!TextUtils.isEmpty(taskContent)) {
                descriptionEdit.setText(taskContent);
            }

            // A missing or null task_attachment extra unwraps to null and triggers loadDraft,
            // which fills the same fields asynchronously. An empty list counts as passed
            // attachments, so no draft is fetched.
            taskAttachments = Parcels.unwrap(intent.getParcelableExtra("task_attachment"));
            if(taskAttachments == null){
                loadDraft();
            }else if(taskAttachments != null) {
                for (Attachments attach : taskAttachments) {
                    AttachmentModel model = AttachmentConverter.toAttachmentModel(attach);
                    addAttachmentModel(model);
                }
            }
        }

        // The queue and its listener are set up after the attachment loop. loadDraft's callback
        // arrives later through enqueue, by which time the queue exists.
        uploadQueue = new AttachmentUploadQueue();
        uploadQueue.init();
        uploadQueue.setUploadListener(this);
    }

    /**
     * Finds the views and wires the title buttons, the description watcher, the input-bar buttons
     * and the keyboard watcher. It also adds both voice fragments to their containers and leaves
     * submit disabled.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        tipHeaderStub = (ViewStub) findViewById(R.id.tip_header_stub);

        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        titleRightLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
        titleRightText = (TextView) findViewById(R.id.title_right_tv);
        // Submit handler: it only runs while the button is clickable, which enableSubmit and
        // disableSubmit control.
        titleRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is strict: 20 attachments pass and 21 show the toast, matching the tip
                // header, which appears above 20.
                if (attachmentModels.size() > 20) {
                    ToastHelper.show(activity, "附件个数不可以超出20个");
                } else {
                    // Recording and recognition are stopped before leaving, so no unfinished audio
                    // or text is left behind.
                    if (voiceRecordFragment != null) {
                        voiceRecordFragment.stopRecord();
                    }

                    if (voiceRecognizerFragment != null) {
                        voiceRecognizerFragment.stop();
                    }
                    // Integer division drops partial seconds; for example 95,400 ms since onCreate
                    // gives 95.
                    doTaskUseTime = (System.currentTimeMillis() - startTime) / 1000;
                    Intent intent = new Intent(activity, TaskSubmitingActivity.class);
                    intent.putExtra("do_task_use_time", doTaskUseTime);
                    intent.putExtra("task_id", taskId);
                    intent.putExtra("task_map_id", taskMapId);
                    if(descriptionEdit != null && descriptionEdit.getText() != null){
                        intent.putExtra("do_task_content", descriptionEdit.getText().toString());
                    }
                    if(uploadQueue != null) {
                        // The queue id lets the submitting screen follow the uploads that are
                        // already running instead of starting them again.
                        intent.putExtra("uploading_queue_id", uploadQueue.queueId);
                    }
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
                }
            }
        });

        titleLeftLayout = (RelativeLayout) findViewById(R.id.title_left_lv);
        // Back arrow: it shows the discard menu when there is text or an attachment, and otherwise
        // finishes directly.
        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showDiscardMenu() && !isFinishing()) {
                    finish();
                }
            }
        });

        taskTitleEdit = (EditText) findViewById(R.id.task_title_et);
        descriptionEdit = (EditText) findViewById(R.id.task_description_et);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Text and attachments are both checked here, so clearing the text keeps submit
            // enabled while attachments exist.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit stays enabled while text or at least one attachment exists; for example,
                // clearing all text with one photo attached keeps it enabled.
                if((s != null && s.length() > 0) || attachmentModels.size() > 0){
                    enableSubmit();
                }else{
                    disableSubmit();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputSelectLayout = findViewById(R.id.task_input_select_ll);

        voiceSectionLayout = findViewById(R.id.input_voice_section_rl);
        voiceRecognizeSectionLayout = findViewById(R.id.input_voice_recognize_section_rl);

        scrollView = (ScrollView) findViewById(R.id.task_scrollview);
        attachmentViewGroup = (AttachmentViewGroup) findViewById(R.id.attachment_view_group);
        inputSectionContainer = (RelativeLayout) findViewById(R.id.input_section_container);

        findViewById(R.id.input_voice_recognize_rl).setOnClickListener(this);
        findViewById(R.id.input_record_rl).setOnClickListener(this);

        findViewById(R.id.input_ocr_rl).setOnClickListener(this);
        findViewById(R.id.input_picture_rl).setOnClickListener(this);

        findViewById(R.id.input_cloudfile_rl).setOnClickListener(this);
        findViewById(R.id.input_localfile_rl).setOnClickListener(this);

        findViewById(R.id.input_camera_rl).setOnClickListener(this);

        // Screen metrics let KeyboardWatcher compare the visible window with the full display when
        // deciding whether the keyboard is showing.
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);

        // The watcher is registered as a global layout listener, so every layout pass can report
        // the keyboard appearing or disappearing through onKeyboardShow and onKeyboardHide.
        keyboardWatcher = new KeyboardWatcher(getWindow().getDecorView(), displaysMetrics, this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);

        // Both voice fragments are added once, and their containers are shown or hidden by
        // switchBar; a fragment is never removed while the screen lives.
        voiceRecognizerFragment = new BDLVoiceRecognizerBoardFragment();
        voiceRecognizerFragment.setOnBDLVoiceRecognizeListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.add(R.id.input_voice_recognize_section_rl, voiceRecognizerFragment, "vr_board_container");
        tx.commit();

        voiceRecordFragment = new VoiceRecoderFragment();
        voiceRecordFragment.setVoiceRecordListener(this);
        FragmentManager fm1 = getSupportFragmentManager();
        FragmentTransaction tx1 = fm1.beginTransaction();
        tx1.add(R.id.input_voice_section_rl, voiceRecordFragment, "voice_record_board_container");
        tx1.commit();

        attachmentViewGroup.setOnAttachmentChangeListener(this);
        attachmentViewGroup.setCanEdit(true);

        // Nothing is typed or attached yet, so submit starts disabled.
        disableSubmit();
    }

    private void disableSubmit() {
        titleRightLayout.setClickable(false);
        titleRightText.setTextColor(getResources().getColor(R.color.text_color_input));
    }

    private void enableSubmit() {
        titleRightLayout.setClickable(true);
        titleRightText.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Adds a local file as a type 2 attachment after checking its size and rejecting a duplicate
     * path. A null path skips the size check but still reaches the duplicate check and the upload
     * model.
     */
    private void addFileAttachment(String filePath, String fileName) {
        // Rejects files larger than 500 MB.
        if(filePath != null) {
            final File file = new File(filePath);
            final long size = file.length();
            // 0x1F400000 is 524,288,000 bytes, which is 500 × 1,048,576. A file of exactly that
            // size passes and one byte more is rejected. File.length() returns 0 for a missing
            // file, so such a path passes this check.
            if (size > 0x1F400000) {
                ToastHelper.show(activity, "文件大小超过500M，已自动删除");
                return;
            }
        }

        // Duplicates are judged only against other type 2 attachments, with a case-insensitive
        // path comparison.
        if(isFileAttached(filePath)){
            ToastHelper.show(activity, "文件(" + fileName + ")重复添加");
            return;
        }

        final AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.setType(2);

        final UploadModel uploadModel = new UploadModel();
        uploadModel.setFilePath(filePath);
        uploadModel.setFileName(fileName);

        attachmentModel.setUploadModel(uploadModel);
        addAttachmentModel(attachmentModel);
    }

    /**
     * True when a local-file attachment has the same path ignoring case; for example
     * "/sdcard/A.pdf" matches "/sdcard/a.pdf". A null filePath never matches.
     */
    private boolean isFileAttached(String filePath){
        boolean ret = false;

        for(AttachmentModel model : attachmentModels){
            UploadBaseModel uploadModel = model.getUploadModel();
            if(model.getType() == 2){
                if(uploadModel != null){
                    if(uploadModel.getFilePath() != null){
                        if(filePath != null && uploadModel.getFilePath().equalsIgnoreCase(filePath)){
                            ret = true;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Cloud files become type 1 attachments whose file path holds the file's URL.
     * onCloudFilesSelected passes only files not already selected, so no duplicate check is done
     * here.
     */
    private void addCloudFileAttachment(FileInfo fileInfo) {
        final AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.setType(1);

        final UploadModel uploadModel = new UploadModel();
        uploadModel.setFileId(fileInfo.getId());
        uploadModel.setFileName(fileInfo.getName());

        uploadModel.setFilePath(fileInfo.getUrl());

        attachmentModel.setUploadModel(uploadModel);
        addAttachmentModel(attachmentModel);
    }

    /**
     * Finds the first attachment of any type whose upload model has the same file id, then deletes
     * it through deleteAttachment, which may call the server for uploaded items.
     */
    private void removeCloudFileAttachment(FileInfo fileInfo) {
        AttachmentModel attachmentModel = null;

        for (AttachmentModel model : attachmentModels) {
            UploadBaseModel uploadModel = model.getUploadModel();
            if (uploadModel != null) {
                if (uploadModel.getFileId() == fileInfo.getId()) {
                    attachmentModel = model;
                    break;
                }
            }
        }

        if (attachmentModel != null) {
            deleteAttachment(attachmentModel);
        }
    }

    /**
     * Adds a video as a type 4 attachment, using the same 500 MB limit as addFileAttachment. The
     * media id is kept so removeVideoAttachment and removeAttachmentModel can find it again.
     */
    private void addVideoAttachment(Video video) {
        // Rejects videos larger than 500 MB.
        if(video.filePath != null) {
            final File file = new File(video.filePath);
            final long size = file.length();
            if (size > 0x1F400000) {
                ToastHelper.show(activity, "视频大小超过500M，已自动删除");
                return;
            }
        }

        final AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.setType(4);

        final UploadModel uploadModel = new UploadModel();
        uploadModel.setFilePath(video.filePath);
        uploadModel.setMediaId(video.mediaId);
        uploadModel.setContentUri(video.contentUri);
        if(video.filePath != null) {
            // The name is the text after the last slash; "/sdcard/DCIM/a.mp4" gives "a.mp4", and a
            // path with no slash is used whole because lastIndexOf returns -1.
            String fileName = video.filePath.substring(video.filePath.lastIndexOf("/") + 1);
            uploadModel.setFileName(fileName);
        }
        attachmentModel.setUploadModel(uploadModel);
        addAttachmentModel(attachmentModel);
    }

    /**
     * Matches on media id alone, across all attachment types, and deletes the first match.
     */
    private void removeVideoAttachment(Video video) {
        AttachmentModel attachmentModel = null;

        for (AttachmentModel model : attachmentModels) {
            UploadBaseModel uploadModel = model.getUploadModel();
            if (uploadModel != null) {
                if (uploadModel.getMediaId() == video.mediaId) {
                    attachmentModel = model;
                    break;
                }
            }
        }

        if (attachmentModel != null) {
            deleteAttachment(attachmentModel);
        }
    }

    /**
     * Photos become type 3 attachments with no size limit; the media id and content URI are stored
     * for later matching and upload.
     */
    private void addPhotoAttachment(Photo photo) {
        final AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.setType(3);

        final UploadModel uploadModel = new UploadModel();
        uploadModel.setFilePath(photo.filePath);
        uploadModel.setMediaId(photo.mediaId);
        if(photo.filePath != null) {
            String fileName = photo.filePath.substring(photo.filePath.lastIndexOf("/") + 1);
            uploadModel.setFileName(fileName);
        }
        uploadModel.setContentUri(photo.contentUri);
        attachmentModel.setUploadModel(uploadModel);
        addAttachmentModel(attachmentModel);
    }

    /**
     * Matches on media id alone, like removeVideoAttachment, and deletes the first match.
     */
    private void removePhotoAttachment(Photo photo) {
        AttachmentModel attachmentModel = null;

        for (AttachmentModel model : attachmentModels) {
            UploadBaseModel uploadModel = model.getUploadModel();
            if (uploadModel != null) {
                if (uploadModel.getMediaId() == photo.mediaId) {
                    attachmentModel = model;
                    break;
                }
            }
        }

        if (attachmentModel != null) {
            deleteAttachment(attachmentModel);
        }
    }

    /**
     * A finished voice recording becomes a type 0 attachment with the recorder's file name and
     * path.
     */
    private void addRecordAttachment(String fileName, String filePath) {
        final AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.setType(0);

        final UploadModel uploadModel = new UploadModel();
        uploadModel.setFileName(fileName);
        uploadModel.setFilePath(filePath);

        attachmentModel.setUploadModel(uploadModel);
        addAttachmentModel(attachmentModel);
    }

    /**
     * Called when the queue has already dropped an upload, so the matching attachment is removed
     * from the screen with removeFromQueue false, which avoids removing it from the queue a second
     * time.
     */
    private void removeUploadedAttachment(UploadBaseModel uploadedModel){
        AttachmentModel attachmentModel = null;

        for(AttachmentModel model : attachmentModels){
            UploadBaseModel uploadModel = model.getUploadModel();
            if (uploadModel != null) {
                if (uploadModel.getUploadId() == uploadedModel.getUploadId()) {
                    attachmentModel = model;
                    break;
                }
            }
        }

        if(attachmentModel != null){
            removeAttachmentModel(attachmentModel, false);
        }
    }

    /**
     * Central add path. It appends to the shared list, updates the tip header, shows the item,
     * queues it unless uploaded, enables submit and notifies uploadCallback.
     */
    private void addAttachmentModel(AttachmentModel model) {
        attachmentModels.add(model);

        // The tip header is shown only while more than 20 attachments exist, the same limit the
        // submit button checks.
        if (attachmentModels.size() > 20) {
            showTipHeader();
        } else {
            hideTipHeader();
        }

        attachmentViewGroup.addAttachment(model);
        // Attachments from the intent or the draft are normally already uploaded, so they are
        // displayed without being queued again.
        if (!model.isUploaded()) {
            UploadModel uploadModel = (UploadModel) model.getUploadModel();
            uploadModel.setUploadUrl("https://api.classroom.example/attachment/upload");
            HashMap<String, String> params = new HashMap<String, String>();
            // An empty string is sent as user_id when the session has no user id.
            String userId = "";
            if (UserSession.getInstance().getUserId() != null) {
                userId = UserSession.getInstance().getUserId();
            }
            params.put("user_id", userId);
            params.put("instance_id", String.valueOf(uploadQueue.instanceId));
            params.put("instance_type", String.valueOf(instanceType));
            params.put("type", "1");

            // Only cloud files send file_id, which identifies the existing file on the server
            // instead of a local upload.
            if (model.getType() == 1) {
                params.put("file_id", String.valueOf(uploadModel.getFileId()));
            }
            uploadModel.setParams(params);

            uploadQueue.addUpload(uploadModel);
            // The queue's user id and instance type are refreshed on every add, so they always
            // reflect the latest queued upload.
            uploadQueue.userId = userId;
            uploadQueue.instanceType = instanceType;
        }

        // The list cannot be empty at this point, so submit is always enabled.
        enableSubmit();

        if(uploadCallback != null){
            uploadCallback.onAttachmentListChanged(attachmentModels);
        }
    }

    /**
     * Uploaded attachments with server data have to be deleted on the server first; removal from
     * the screen happens only when that call succeeds. Others are removed at once and taken off
     * the upload queue.
     */
    private void deleteAttachment(AttachmentModel model){
        if(model.isUploaded() && model.getAttachment() != null) { // 删除已成功上传的附件
            deleteRemoteAttachment(model.getAttachment().getAttachmentId(), model);

        }else { // 删除本地附件
            removeAttachmentModel(model, true);
        }
    }

    /**
     * Removes an attachment from the list and the view, drops it from any picker selection,
     * recomputes the submit state, optionally removes it from the queue, and notifies
     * uploadCallback.
     */
    private void removeAttachmentModel(AttachmentModel model, boolean removeFromQueue) {
        attachmentModels.remove(model);

        if (attachmentModels.size() > 20) {
            showTipHeader();
        } else {
            hideTipHeader();
        }

        attachmentViewGroup.removeAttachment(model);


        UploadBaseModel uploadModel = model.getUploadModel();

        // Clearing the matching photo, video or cloud-file selection means the picker reopens
        // without that item, so choosing it again counts as new. Photos and videos match by media
        // id, cloud files by file id.
        if (uploadModel != null) {
            Photo removePhoto = null;
            for (Photo photo : selectedPhotos) {
                if (photo.mediaId == uploadModel.mediaId) {
                    removePhoto = photo;
                    break;
                }
            }

            if (removePhoto != null) {
                selectedPhotos.remove(removePhoto);
            }
            Video removeVideo = null;
            for (Video video : selectedVideos) {
                if (video.mediaId == uploadModel.mediaId) {
                    removeVideo = video;
                    break;
                }
            }
            if (removeVideo != null) {
                selectedVideos.remove(removeVideo);
            }
            FileInfo removeCloudFile = null;
            for (FileInfo fileInfo : selectedFiles) {
                if (fileInfo.getId() == uploadModel.getFileId()) {
                    removeCloudFile = fileInfo;
                    break;
                }
            }
            if (removeCloudFile != null) {
                selectedFiles.remove(removeCloudFile);
            }
        }

        // Same rule as the text watcher: submit stays enabled while text or an attachment remains.
        if((descriptionEdit.getText() != null && descriptionEdit.getText().length() > 0) ||
                attachmentModels.size() > 0){
            enableSubmit();
        }else{
            disableSubmit();
        }

        if(removeFromQueue) {
            uploadQueue.removeUpload(uploadModel);
        }

        if(uploadCallback != null){
            uploadCallback.onAttachmentListChanged(attachmentModels);
        }
    }

    /**
     * Returns the focused title or description field, or null when neither has focus. In that case
     * voice text is dropped and hideKeyboard does nothing.
     */
    private EditText getFocusedEditText() {
        if (taskTitleEdit.isFocused()) {
            return taskTitleEdit;
        } else if (descriptionEdit.isFocused()) {
            return descriptionEdit;
        } else {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The keyboard is requested on every resume, including a return from the album, cloud or
        // camera screens.
        showKeyboard(descriptionEdit);
    }

    /**
     * Handles results by request code: 2 camera photo, 3 cropped OCR image, 4 picked local file, 5
     * OCR camera shot. Cancelled results are ignored, and the superclass is always called
     * afterwards.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 2: // From camera.
                {
                    try {
                        // A null intent or a missing extra throws inside the try, so any failure
                        // ends in the toast without adding a photo.
                        final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        // When the camera returns no URI, the thumbnail bitmap is inserted into
                        // the media store to get a URI that FilePathResolver can map to a path.
                        Uri uri = data.getData() != null ? data.getData() : Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));

                        Photo photo = new Photo();
                        // Camera photos have no media id, so the object's hash code is used. It
                        // gives later removal by media id something to match, and keeps the photo
                        // distinct from album items.
                        photo.mediaId = photo.hashCode();
                        photo.filePath = FilePathResolver.getPath(activity, uri);
                        photo.contentUri = uri;
                        addPhotoAttachment(photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.show(activity, "获取拍照图片失败");

                    }
                }
                break;
                case 3: // From OCR crop.
                {
                    // Prefers the crop output written to ocr_crop_temp.jpg. If it is missing, the
                    // code falls back, in order, to the result URI, then a returned bitmap saved
                    // to the image directory, then a URI carried in the intent action.
                    try {
                        String bitmapPath = null;

                        String path = AppPaths.imageDir + "ocr_crop_temp.jpg";
                        File file = new File(path);
                        if (file.exists()) {
                            bitmapPath = path;
                        }

                        if (bitmapPath == null) {
                            Bundle bundle = data.getExtras();
                            Bitmap bitmap = null;
                            if (bundle != null) {
                                bitmap = (Bitmap) bundle.get("data");
                            }
                            Uri uri;
                            if (data.getData() != null) {
                                uri = data.getData();
                                bitmapPath = FilePathResolver.getPath(activity, uri);
                            } else if (bitmap != null) {
                                bitmapPath = BitmapSaver.save(bitmap, AppPaths.imageDir);
                            } else if (data.getAction() != null) {
                                uri = Uri.parse(data.getAction());
                                bitmapPath = FilePathResolver.getPath(activity, uri);
                            }
                        }

                        if (bitmapPath == null) {
                            // Throwing here sends the missing-path case to the same toast as any
                            // other failure.
                            throw new Exception("Cant get bitmap file path.");
                        }

                        // The OCR screen receives the path and does the recognition; the image is
                        // not attached here.
                        Intent album = new Intent(this, PhotoRecognitionResultActivity.class);
                        album.putExtra("intent_extra_image_path", bitmapPath);
                        startActivity(album);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.show(activity, "获取识别图片失败");
                    }

                }
                break;
                case 4: // From local file selected.
                {
                    // A null intent or a path that cannot be resolved makes the substring call
                    // throw, which the catch turns into a toast.
                    final Uri uri = data.getData();
                    try {
                        String path = FilePathResolver.getPath(activity, uri);
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        addFileAttachment(path, fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.show(activity, "获取文件失败");
                    }

                }
                break;
                case 5: // From OCR camera.
                {
                    try {
                        Uri uri = null;
                        Bitmap bitmap = null;

                        // The camera was told to write the full image here in onClick, so the file
                        // is preferred. The result URI and the thumbnail bitmap are used only when
                        // the file is missing.
                        String path = AppPaths.imageDir + "ocr_camera_temp.jpg";
                        File file = new File(path);
                        if (file.exists()) {
                            uri = Uri.fromFile(file);
                        }

                        if (uri == null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                bitmap = (Bitmap) bundle.get("data");
                            }
                            if (data.getData() != null) {
                                uri = data.getData();
                            } else if (bitmap != null) {
                                String path1 = BitmapSaver.save(bitmap, AppPaths.imageDir);
                                File file1 = new File(path1);
                                uri = Uri.fromFile(file1);
                            }
                        }

                        // The shot goes on to cropping, with request code 3, whose result is
                        // handled by the OCR crop branch above.
                        startCrop(uri, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.show(activity, "获取拍照图片失败");
                    }
                }
                break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches the crop activity for the given image and asks it to write into ocr_crop_temp.jpg.
     * Any older file is deleted first, so an existing file in the result branch comes from this
     * crop.
     */
    private void startCrop(Uri uri, int from) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        String path = AppPaths.imageDir + "ocr_crop_temp.jpg";
        File file = new File(path);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        if (file.exists()) {
            file.delete();
        }
        startActivityForResult(intent, from);
    }

    private void openFilePicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted; the chooser result arrives as request code 4.
        intent.setType("*/*");

        try {
            startActivityForResult(Intent.createChooser(intent, "请选择要添加的文件附件"), 4);
        } catch (ActivityNotFoundException e1) {
            Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The keyboard request runs 300 ms later on a Timer thread, and any exception there is
     * ignored. It is skipped when the window's soft input mode already asks for a visible
     * keyboard. The input select bar is made visible in either case.
     */
    private void showKeyboard(final EditText editText) {
        if (this != null && !this.isFinishing()) {
            if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(editText, 0);
                        } catch (Exception e) {
                        }
                    }
                }, 300); // ms
            }

            inputSelectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the keyboard using the focused field's window token; it does nothing when no field has
     * focus.
     */
    private void hideKeyboard() {
        EditText editText = getFocusedEditText();
        if (editText == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Input-bar clicks. The two voice buttons toggle their board and stop the other board's audio
     * first. The other buttons close any board through switchBar and start a picker or the camera.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_voice_recognize_rl) {

            if (voiceRecordFragment != null) {
                voiceRecordFragment.stopRecord();
            }

            // Tapping the voice-recognition button while its board is open closes it.
            if (currentBarType == 0) {
                switchBar(0, false);
            } else {
                switchBar(0, true);
            }
            PageTracker.trackVoiceRecognizeClick(this);
        } else if (v.getId() == R.id.input_record_rl) {

            if (voiceRecognizerFragment != null) {
                voiceRecognizerFragment.stop();
            }

            if (currentBarType == 2) {
                switchBar(2, false);
            } else {
                switchBar(2, true);
            }
            PageTracker.trackVoiceRecordClick(this);
        } else if (v.getId() == R.id.input_picture_rl) {
            switchBar(3, true);

            // The current selections go to the album so it opens with them ticked. Its result
            // comes back through the static listener registered on the next lines, in
            // onAlbumSelected.
            Intent album = new Intent(this, AlbumActivity.class);
            album.putParcelableArrayListExtra("album_photos_extra", selectedPhotos);
            album.putParcelableArrayListExtra("album_videos_extra", selectedVideos);
            startActivity(album);
            AlbumActivity.setAlbumSelectListener(this);
            overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);

            PageTracker.trackPictureClick(this);
        } else if (v.getId() == R.id.input_camera_rl) {
            switchBar(6, true);

            // Without the camera permission only a toast is shown and the camera is not started.
            boolean denied = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;
            if (!denied) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 2);
            } else {
                ToastHelper.show(activity, "无法开启相机，请检查权限");
            }

            PageTracker.trackCameraClick(this);
        } else if (v.getId() == R.id.input_ocr_rl) {
            switchBar(1, true);
            PageTracker.trackOcrClick(this);

            boolean denied = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;
            if (!denied) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                try {
                    // Without mounted external storage the camera is not launched at all.
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        ToastUtils.show(this, "SD卡不可用~");
                        return;
                    }

                    String path = AppPaths.imageDir + "ocr_camera_temp.jpg";
                    File file = new File(path);
                    Uri uri = Uri.fromFile(file);
                    // A stale file is deleted so that, after the shot, an existing file means the
                    // camera wrote a new image.
                    if (file.exists()) {
                        file.delete();
                    }

                    // Any exception while preparing the output path is ignored. The camera is
                    // still launched, and the result branch then falls back to the returned data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("orientation", 0);
                } catch (Exception e) {
                }

                startActivityForResult(intent, 5);
            } else {
                ToastHelper.show(activity, "无法开启相机，请检查权限");
            }
        } else if (v.getId() == R.id.input_cloudfile_rl) {
            switchBar(4, true);

            Intent album = new Intent(this, CloudFileSelectActivity.class);
            // The cloud picker keeps its selection in a static list, so it is reset to this
            // screen's selection before opening.
            CloudFileSelectActivity.selectedFiles.clear();
            CloudFileSelectActivity.selectedFiles.addAll(selectedFiles);
            startActivity(album);
            CloudFileSelectActivity.setSelectionListener(this);

            PageTracker.trackCloudFileClick(this);
        } else if (v.getId() == R.id.input_localfile_rl) {
            switchBar(5, true);

            openFilePicker();
            PageTracker.trackLocalFileClick(this);
        }
    }

    /**
     * The keyboard takes over the panel area. Recognition stops, the keyboard height becomes the
     * board height, both boards hide, and the container grows to the keyboard height. The scroll
     * view shrinks to the rest, and the state becomes 100.
     */
    @Override
    public void onKeyboardShow(int keyboardHeight) {
        if (voiceRecognizerFragment != null) {
            voiceRecognizerFragment.stop();
        }

        voiceBoardHeight = keyboardHeight;

        if (inputSectionContainer != null) {
            inputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));
        }

        if (voiceSectionLayout != null) {
            voiceSectionLayout.setVisibility(View.GONE);
        }

        if (voiceRecognizeSectionLayout != null) {
            voiceRecognizeSectionLayout.setVisibility(View.GONE);
        }

        if (scrollView != null) {
            // Scroll height is the root minus the title, the panel and the input bar; for example
            // 1920 - 144 - 800 - 120 = 856 px.
            final int height = rootLayout.getHeight() - titleLayout.getHeight()
                    - voiceBoardHeight - inputSelectLayout.getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            params.height = height;
            scrollView.setLayoutParams(params);
        }

        currentBarType = 100;
        updateVoiceIcons();
    }

    /**
     * Only acts when the keyboard owned the panel. When a voice board opens, switchBar sets the
     * new state before hiding the keyboard, so this hide event leaves the board alone.
     */
    @Override
    public void onKeyboardHide(int keyboardHeight) {
        if (currentBarType == 100) {
            currentBarType = -1;

            if (inputSectionContainer != null) {
                inputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            }

            if (scrollView != null) {
                final int height = rootLayout.getHeight() - titleLayout.getHeight()
                        - inputSelectLayout.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                params.height = height;
                scrollView.setLayoutParams(params);
            }

            updateVoiceIcons();
        }
    }

    /**
     * Sets currentBarType and sizes the panel container and scroll view for it. With isShow false
     * it collapses to no panel whatever barType is, which is how a second tap on a voice button
     * closes its board.
     */
    private void switchBar(int barType, boolean isShow) {
        if (!isShow) {
            currentBarType = -1;

            if (inputSectionContainer != null) {
                inputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            }

            if (scrollView != null) {
                // With no panel the scroll view takes all space under the title except the input
                // bar; for example 1920 - 144 - 120 = 1656 px.
                final int height = rootLayout.getHeight() - titleLayout.getHeight()
                        - inputSelectLayout.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                params.height = height;
                scrollView.setLayoutParams(params);
            }
            updateVoiceIcons();
            return;
        }

        currentBarType = barType;
        switch (currentBarType) {
            // Explicit no-panel state: it hides the keyboard and collapses the container.
            case -1: {// no panel
                hideKeyboard();

                currentBarType = -1;

                if (inputSectionContainer != null) {
                    inputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                }

                if (scrollView != null) {
                    final int height = rootLayout.getHeight() - titleLayout.getHeight()
                            - inputSelectLayout.getHeight();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    params.height = height;
                    scrollView.setLayoutParams(params);
                }
            }
            updateVoiceIcons();
            break;
            // Voice recognition: the keyboard hides, the container takes voiceBoardHeight, and
            // only the recognition board is shown.
            case 0: {// voice recognize
                hideKeyboard();

                if (inputSectionContainer != null) {
                    inputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, voiceBoardHeight));
                }

                if (scrollView != null) {
                    final int height = rootLayout.getHeight() - titleLayout.getHeight() - voiceBoardHeight
                            - inputSelectLayout.getHeight();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    params.height = height;
                    scrollView.setLayoutParams(params);
                }

                if (voiceSectionLayout != null) {
                    voiceSectionLayout.setVisibility(View.GONE);
                }

                if (voiceRecognizeSectionLayout != null) {
                    voiceRecognizeSectionLayout.setVisibility(View.VISIBLE);
                }
            }
            updateVoiceIcons();
            break;
            // These states open another screen or the camera, so the panel collapses and both
            // voice boards hide.
            case 1: // OCR
            case 4: // CLOUD
            case 5: // LOCAL
            case 3: // PHOTO
            case 6: {// camera

                hideKeyboard();

                if (inputSectionContainer != null) {
                    inputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                }

                if (scrollView != null) {
                    final int height = rootLayout.getHeight() - titleLayout.getHeight()
                            - inputSelectLayout.getHeight();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    params.height = height;
                    scrollView.setLayoutParams(params);
                }

                if (voiceSectionLayout != null) {
                    voiceSectionLayout.setVisibility(View.GONE);
                }

                if (voiceRecognizeSectionLayout != null) {
                    voiceRecognizeSectionLayout.setVisibility(View.GONE);
                }
            }
            updateVoiceIcons();
            break;
            // Recorder: same layout as voice recognition, but only the recorder board is shown.
            case 2: {// record
                hideKeyboard();

                if (inputSectionContainer != null) {
                    inputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, voiceBoardHeight));
                }

                if (scrollView != null) {
                    final int height = rootLayout.getHeight() - titleLayout.getHeight()
                            - voiceBoardHeight - inputSelectLayout.getHeight();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    params.height = height;
                    scrollView.setLayoutParams(params);
                }

                if (voiceSectionLayout != null) {
                    voiceSectionLayout.setVisibility(View.VISIBLE);
                }

                if (voiceRecognizeSectionLayout != null) {
                    voiceRecognizeSectionLayout.setVisibility(View.GONE);
                }
            }
            updateVoiceIcons();
            break;
            // Keyboard state only resizes the scroll view; onKeyboardShow has already set the
            // container and the boards.
            case 100: {// keyboard shown
                if (scrollView != null) {
                    final int height = rootLayout.getHeight() - titleLayout.getHeight()
                            - voiceBoardHeight - inputSelectLayout.getHeight();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    params.height = height;
                    scrollView.setLayoutParams(params);
                }

            }
            updateVoiceIcons();
            break;
        }
    }

    /**
     * Both icons are reset first, so at most one is highlighted, and only for states 0 or 2.
     */
    private void updateVoiceIcons() {
        ImageView voice_recognize = (ImageView) findViewById(R.id.input_voice_recognize_iv);
        ImageView record = (ImageView) findViewById(R.id.input_record_iv);

        voice_recognize.setImageResource(R.drawable.more_icon_voice_recognize);
        record.setImageResource(R.drawable.more_icon_voice);

        switch (currentBarType) {
            case 0:
                voice_recognize.setImageResource(R.drawable.more_icon_voice_recognize_pressed);
                break;
            case 2:
                record.setImageResource(R.drawable.more_icon_voice_pressed);
                break;
        }
    }

    /**
     * Takes a snapshot of the focused field's text when a session starts. Partial and final
     * results are added to it instead of to one another.
     */
    @Override
    public void onRecognizeResultStart() {
        EditText currentEditv = getFocusedEditText();
        if (currentEditv != null) {
            if (currentEditv.getText() != null) {
                recognizedText = currentEditv.getText().toString();
            }
        }
    }

    @Override
    public void onRecognizeResultSpelling(String string) {
        EditText currentEditv = getFocusedEditText();
        if (currentEditv != null) {
            // Each partial result replaces the previous one; for example, snapshot "Hi " with
            // partial "wor" shows "Hi wor", and the cursor moves to the end.
            currentEditv.setText(recognizedText + string);
            Selection.setSelection(currentEditv.getText(), currentEditv.getText().length());
        }
    }

    /**
     * The final text is appended to the snapshot and becomes the new snapshot. For example, "Hi "
     * plus "world" sets the field to "Hi world", and if no new session starts, a further final
     * result is appended after it.
     */
    @Override
    public void onRecognizeResultEnd(String string) {
        if (recognizedText == null) {
            recognizedText = string;
        } else {
            recognizedText += string;
        }
        EditText currentEditv = getFocusedEditText();
        if (currentEditv != null) {
            if (recognizedText != null) {
                currentEditv.setText(recognizedText);
                Selection.setSelection(currentEditv.getText(), currentEditv.getText().length());
            }
        }
    }

    @Override
    public void onRecognizeResultFailed(String reason) {
    }

    @Override
    public void onRecordStart(String fileName, String filepath) {

    }

    @Override
    public void onRecordComplete(String fileName, String filepath) {
        // Each completed recording becomes a new attachment and is queued for upload.
        addRecordAttachment(fileName, filepath);
    }

    @Override
    public void onRecordError(String reason) {
    }

    @Override
    public void onRecordData(byte[] data) {
    }

    @Override
    public void onAttachmentDeleted(AttachmentModel model) {
        // Deletion from the attachment view goes through the same path as picker removals,
        // including the server delete for uploaded items.
        deleteAttachment(model);
    }

    /**
     * Compares the album's new selection with the previous one by media id. Items only in the new
     * selection are added, items only in the old one are removed, and the new selection then
     * replaces the old. For example, old {A, B} and new {B, C} adds C and removes A.
     */
    @Override
    public void onAlbumSelected(ArrayList<Photo> photos, ArrayList<Video> videos) {
        ArrayList<Photo> newAddPhotos = new ArrayList<>();

        for (Photo photo : photos) {
            boolean isNew = true;
            for (Photo p : selectedPhotos) {
                if (p.mediaId == photo.mediaId) {
                    isNew = false;
                }
            }
            if (isNew) {
                newAddPhotos.add(photo);
            }
        }

        ArrayList<Photo> newRemovedPhotos = new ArrayList<>();

        for (Photo photo : selectedPhotos) {
            boolean isRemoved = true;
            for (Photo p : photos) {
                if (p.mediaId == photo.mediaId) {
                    isRemoved = false;
                }
            }
            if (isRemoved) {
                newRemovedPhotos.add(photo);
            }
        }

        for (Photo photo : newAddPhotos) {
            addPhotoAttachment(photo);
        }

        for (Photo photo : newRemovedPhotos) {
            removePhotoAttachment(photo);
        }

        ArrayList<Video> newAddVideos = new ArrayList<>();

        for (Video video : videos) {
            boolean isNew = true;
            for (Video p : selectedVideos) {
                if (p.mediaId == video.mediaId) {
                    isNew = false;
                }
            }
            if (isNew) {
                newAddVideos.add(video);
            }
        }

        ArrayList<Video> newRemovedVideos = new ArrayList<>();

        for (Video video : selectedVideos) {
            boolean isRemoved = true;
            for (Video p : videos) {
                if (p.mediaId == video.mediaId) {
                    isRemoved = false;
                }
            }
            if (isRemoved) {
                newRemovedVideos.add(video);
            }
        }

        for (Video video : newAddVideos) {
            addVideoAttachment(video);
        }

        for (Video video : newRemovedVideos) {
            removeVideoAttachment(video);
        }

        // The stored selection becomes exactly what the album returned, ready for the next diff
        // and the next album launch.
        selectedPhotos.clear();
        selectedPhotos.addAll(photos);

        selectedVideos.clear();
        selectedVideos.addAll(videos);
    }

    /**
     * Same add/remove diff as onAlbumSelected, keyed by cloud file id. For example, old {1, 2} and
     * new {2, 3} adds file 3 and removes file 1.
     */
    @Override
    public void onCloudFilesSelected(ArrayList<FileInfo> files) {
        ArrayList<FileInfo> newAddFiles = new ArrayList<>();

        for (FileInfo file : files) {
            boolean isNew = true;
            for (FileInfo p : selectedFiles) {
                if (p.getId() == file.getId()) {
                    isNew = false;
                }
            }
            if (isNew) {
                newAddFiles.add(file);
            }
        }

        ArrayList<FileInfo> newRemovedFileInfos = new ArrayList<>();

        for (FileInfo file : selectedFiles) {
            boolean isRemoved = true;
            for (FileInfo p : files) {
                if (p.getId() == file.getId()) {
                    isRemoved = false;
                }
            }
            if (isRemoved) {
                newRemovedFileInfos.add(file);
            }
        }

        for (FileInfo file : newAddFiles) {
            addCloudFileAttachment(file);
        }

        for (FileInfo file : newRemovedFileInfos) {
            removeCloudFileAttachment(file);
        }

        selectedFiles.clear();
        selectedFiles.addAll(files);
    }

    /**
     * Upload events from the queue are passed on unchanged to uploadCallback when one is set.
     */
    @Override
    public void onUploadProgress(ArrayList<UploadBaseModel> uploading,
                                 ArrayList<UploadBaseModel> successed, ArrayList<UploadBaseModel> failed) {
        if(uploadCallback != null){
            uploadCallback.onUploadProgress(uploading, successed, failed);
        }
    }

    @Override
    public void onUploadAdded(UploadBaseModel model) {
        if(uploadCallback != null){
            uploadCallback.onUploadAdded(model);
        }
    }

    @Override
    public void onUploadRemoved(UploadBaseModel model) {
        if(uploadCallback != null){
            uploadCallback.onUploadRemoved(model);
        }
    }

    /**
     * The queue has dropped this upload, so the screen's attachment is removed before the event is
     * passed on.
     */
    @Override
    public void onUploadRemovedFromList(UploadBaseModel model) {
        removeUploadedAttachment(model);
        if(uploadCallback != null){
            uploadCallback.onUploadRemovedFromList(model);
        }
    }

    @Override
    public void onUploadCleared() {
        if(uploadCallback != null){
            uploadCallback.onUploadCleared();
        }
    }

    /**
     * Back is consumed only when the discard menu appears; otherwise the default handling closes
     * the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showDiscardMenu()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a one-item bottom menu when there is text or an attachment, and returns true if it
     * did. Choosing the item dismisses the menu and closes the screen through finishIfRunning.
     */
    private boolean showDiscardMenu() {
        boolean ret = false;

        if (!TextUtils.isEmpty(descriptionEdit.getText()) || attachmentModels.size() > 0) {
            ArrayList<BottomListMenu.MenuItem> menus = new ArrayList<BottomListMenu.MenuItem>();

            BottomListMenu.MenuItem menu = new BottomListMenu.MenuItem();
            menu.text = "放弃编辑";
            // ARGB colour: fully opaque red.
            menu.textColor = 0xFFFF0000;
            menu.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomListMenu.dismiss();
                    finishIfRunning();
                }
            };

            menus.add(menu);

            BottomListMenu.show(activity, menus);

            ret = true;
        }
        return ret;
    }

    /**
     * Fetches the saved result for this user, task map and task while a loading view covers the
     * root layout. The response fills taskResultId, the attachments and the description, and the
     * loading view is hidden when the call ends.
     */
    private void loadDraft() {
        String userId = "";
        if (UserSession.getInstance().getUserId() != null) {
            userId = UserSession.getInstance().getUserId();
        }

        LoadingHelper.show(activity, rootLayout);
        try {
            ClassroomApi.getService().getTaskResult(userId, taskMapId, taskId)
                    .enqueue(new ApiCallback<ApiResponse<TaskResult>>() {
                        @Override
                        public void onSuccess(Call<ApiResponse<TaskResult>> call, Response<ApiResponse<TaskResult>> response) {
                            // Only a non-null data payload is applied; otherwise the screen stays
                            // empty apart from hiding the loading view.
                            if(response.body().data != null) {
                                TaskResult taskResultInfo = response.body().data;
                                if (taskResultInfo != null) {
                                    taskResultId = taskResultInfo.getTaskResultId();
                                    taskAttachments = taskResultInfo.getAttachments();
                                    if (taskAttachments != null) {
                                        for (Attachments attach : taskAttachments) {
                                            AttachmentModel model = AttachmentConverter.toAttachmentModel(attach);
                                            addAttachmentModel(model);
                                        }
                                    }

                                    // The draft text replaces any task_content set earlier in
                                    // initFromIntent, and the cursor moves to the end.
                                    if (!TextUtils.isEmpty(taskResultInfo.getContent())) {
                                        descriptionEdit.setText(taskResultInfo.getContent());
                                        if(descriptionEdit.getText() != null) {
                                            Selection.setSelection(descriptionEdit.getText(), descriptionEdit.getText().length());
                                        }
                                    }

                                }
                            }

                            LoadingHelper.hide(rootLayout);
                        }

                        @Override
                        public void onError(Call<ApiResponse<TaskResult>> call, Throwable t) {
                            // RequestException failures get no toast from this callback; all other
                            // errors show the generic request-failure text.
                            if (!(t instanceof RequestErrors.RequestException)) {
                                String tip = NewTaskActivity.this.getResources().getString(R.string.reqeust_failure_tip);
                                ToastHelper.show(activity, tip);
                            }

                            LoadingHelper.hide(rootLayout);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            String tip = "获取草稿信息异常~";
            ToastHelper.show(activity, tip);
            LoadingHelper.hide(rootLayout);
        }
    }

    /**
     * Deletes an uploaded attachment on the server using taskResultId and instanceType, with a
     * loading view shown meanwhile. Only on success is it removed locally, including from the
     * upload queue; on failure it stays listed and a toast is shown.
     */
    public void deleteRemoteAttachment(String attachmentId, final AttachmentModel model) {
        String userId = "";
        if (UserSession.getInstance().getUserId() != null) {
            userId = UserSession.getInstance().getUserId();
        }

        LoadingHelper.show(activity, rootLayout);

        try {
            final Call deleteAttachmentCall = ClassroomApi.getService().deleteAttachment(userId, (int)taskResultId,
                    instanceType, attachmentId);
            deleteAttachmentCall.enqueue(new ApiCallback<ApiResponse<String>>() {
                @Override
                public void onSuccess(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                    removeAttachmentModel(model, true);
                    LoadingHelper.hide(rootLayout);
                }

                @Override
                public void onError(Call<ApiResponse<String>> call, Throwable t) {
                    if(activity != null) {
                        // A RequestException shows its own message, or an empty string if it has
                        // none; any other error shows the generic request-failure text.
                        String tip = t.getMessage() == null ? "" : t.getMessage();
                        if (!(t instanceof RequestErrors.RequestException)) {
                            tip = activity.getResources().getString(R.string.reqeust_failure_tip);
                        }
                        ToastHelper.show(activity, tip);
                        LoadingHelper.hide(rootLayout);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if(activity != null) {
                ToastHelper.show(activity, "删除附件失败");
            }
            LoadingHelper.hide(rootLayout);
        }
    }
}
