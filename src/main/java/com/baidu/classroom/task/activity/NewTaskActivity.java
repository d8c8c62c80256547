/*
 * Runs the screen where a user writes a task answer: a title field, a description field and
 * attachments from voice recordings, album photos and videos, the camera, cloud files and local
 * files. Each attachment goes into a static list that other classes can read, is shown in an
 * AttachmentViewGroup and is queued in a TaskAttachmentUploadingQueue, whose events are passed on
 * to a static listener. A bottom tool bar switches between the soft keyboard and two embedded
 * boards, speech recognition and voice recording, and each switch resizes the scroll view so the
 * board and bar fit. Submitting sends the description, elapsed seconds, task ids and queue id to
 * TaskSubmitingActivity. onCreate must run initView before initData, because initData creates the
 * upload queue and applies preset text after the text watcher exists.
 */
package com.baidu.classroom.task.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.classroom.album.AlbumActivity;
import com.baidu.classroom.album.AlbumOnSelectListener;
import com.baidu.classroom.albummodel.Photo;
import com.baidu.classroom.albummodel.Video;
import com.baidu.classroom.task.R;
import com.baidu.classroom.task.attachment.OnAttachmentChangeListener;
import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.baidu.classroom.moudles.ocr.PhotoRecognitionResultActivity;
import com.baidu.classroom.task.cloudfileselect.CloudFileSelectActivity;
import com.baidu.classroom.task.cloudfileselect.OnCloudFileSelectListener;
import com.baidu.classroom.upload.OnUploadingQueueListener;
import com.baidu.classroom.upload.TaskAttachmentUploadingQueue;
import com.baidu.classroom.upload.uploadModel.TaskAttachmentUploadModel;
import com.baidu.classroom.upload.uploadModel.UploadModel;
import com.baidu.classroom.voiceRecord.OnVoiceRecorderListener;
import com.baidu.classroom.voiceRecord.VoiceRecoderFragment;
import com.baidu.speech.classroom.BDLVoiceRecognizerBoardFragment;
import com.baidu.speech.classroom.OnBDLVoiceRecognizeListener;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.attachment.FileInfo;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.BottomListMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for keyboard state, tool icon clicks, speech recognition, voice recording,
 * attachment view changes, album and cloud file selection, and upload queue events, so all of
 * these meet in one shared state.
 */
public class NewTaskActivity extends BaseActivity implements KeyboardListener.KeyboardStateChangedCallBack,
		View.OnClickListener, OnBDLVoiceRecognizeListener, OnVoiceRecorderListener, OnAttachmentChangeListener,AlbumOnSelectListener, OnCloudFileSelectListener
		,OnUploadingQueueListener{
	
	/**
	 * Global layout listener on the decor view; it is given this activity as its callback, and it
	 * reports through onKeyboardShowing and onKeyboardHidden.
	 */
	private KeyboardListener mKeyboardListener;
	/**
	 * Values held in mCurrentSelectedToolIcon: 0 to 6 name the tool icons, KEYBOARD means the soft
	 * keyboard is up and NONE means nothing is open; showToolBar, the keyboard callbacks and
	 * refreshToolBarIconState switch on them.
	 */
	private static final int CURRENT_SELECTED_TOOL_ICON_VOICE_RECOGNIZE = 0;//语音识别
	private static final int CURRENT_SELECTED_TOOL_ICON_OCR = 1;//图片识别
	private static final int CURRENT_SELECTED_TOOL_ICON_VOICE = 2;//语音
	private static final int CURRENT_SELECTED_TOOL_ICON_PICTURE = 3;//图库
	private static final int CURRENT_SELECTED_TOOL_ICON_CLOUD_FILE = 4;//云笔记
	private static final int CURRENT_SELECTED_TOOL_ICON_LOCAL_FILE = 5;//本地文件
	private static final int CURRENT_SELECTED_TOOL_ICON_TAKE_PHOTO = 6;//拍照
	private static final int CURRENT_SELECTED_TOOL_ICON_KEYBOARD = 100;
	private static final int CURRENT_SELECTED_TOOL_ICON_NONE = -1;
	
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 2;// 相机
	private static final int FILE_CHOOSER_REQUEST_CODE = 4;// 文件选择
	private static final int OCR_CAMERA_REQUEST_CODE = 5;// 图片识别拍照
	
	/**
	 * Tool or keyboard state now open; onKeyboardHidden acts only while it is KEYBOARD, and clicks
	 * on the two voice icons use it to toggle their boards.
	 */
	private int mCurrentSelectedToolIcon = CURRENT_SELECTED_TOOL_ICON_NONE;// 当前状态
	/**
	 * Height in pixels reserved for a voice board. It starts from a dimension resource and is
	 * replaced by the measured keyboard height whenever the keyboard shows, so a board then takes
	 * the same height the keyboard had.
	 */
	private int mToolbarBoardVoiceHeight = 0;
	
	private BDLVoiceRecognizerBoardFragment mVoiceRecognizerBoardFragment;
	private VoiceRecoderFragment mVoiceRecordBoardFragment;
	
	/**
	 * The tool bar, then the containers of the voice recording and speech recognition fragments;
	 * the fragments stay attached and only these containers are shown or hidden.
	 */
	private View mInputSelecteView,mVoiceRecognizeSectionView,mVoiceSectionView;
	private RelativeLayout mRootView;
	private RelativeLayout mTitleLayout;
	
	private RelativeLayout mSubmitButton;
	private RelativeLayout mCloseButton;
	
	private ScrollView mScrollViewContainer;
	
	/**
	 * Space reserved under the tool bar; its height is set to 0, to the keyboard height or to
	 * mToolbarBoardVoiceHeight, depending on what is open.
	 */
	private RelativeLayout mInputSectionContainer;
	
	private EditText mTaskTitleEt;
	private EditText mTaskDescEt;
	
	private ImageView mVoiceIv;
	
	private TextView mSubmitTv;
	
	public static final String TASK_ID_EXTRA = "task_id";
	/**
	 * Task id read from the intent extra TASK_ID_EXTRA, 0 when absent, and sent on when
	 * submitting.
	 */
	private long mTaskId;
	
	public static final String TASK_MAP_ID_EXTRA = "task_map_id";
	public static final String INTENT_TASK_CONTENT ="task_content";

	private AttachmentViewGroup mAttachmentViewGroup;
	
	
	/**
	 * Last created instance, used by close() and checked in onDestroy so an older instance does
	 * not reset statics owned by a newer one.
	 */
	private static NewTaskActivity sMe;
	
	private Activity mContext;
	
	/**
	 * Time in ms at which onCreate ran; submitting turns the time since then into whole seconds in
	 * mDuration.
	 */
	private long mStartTimeCounter;
	private long mDuration;
	
	private long mTaskMapId;
	
	/**
	 * Text of the focused field when speech recognition started, extended by each final result;
	 * partial results are shown appended to it without being stored.
	 */
	private String mCurrentRecognizedString = "";
	
	/**
	 * What the album and cloud pickers last returned. Each new selection is compared with these
	 * lists, and they are passed back to the pickers so earlier choices show as selected.
	 */
	private ArrayList<Photo> mSelectedAlubmPhotoList = new ArrayList<Photo>();
	private ArrayList<Video> mSelectedAlubmVideoList = new ArrayList<Video>();
	private ArrayList<FileInfo> mSelectedCloudFileList = new ArrayList<FileInfo>();
	
	/**
	 * Static so other classes read the current attachments through getAttachmentList; it outlives
	 * the instance until onDestroy of the owning instance clears it.
	 */
	private static List<AttachmentModel> mAttachmentList = new ArrayList<AttachmentModel>();
	
	private TaskAttachmentUploadingQueue mUploadingQueue;
	
	public static List<AttachmentModel> getAttachmentList(){
		return mAttachmentList;
	}
	
	
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private static final int RESULT_REQUEST_CODE_GALLERY = 3;
	
	/**
	 * Static receiver of attachment list changes and upload queue events; set from outside and
	 * cleared in onDestroy.
	 */
	private static OnTaskAttachmentChangeListener mOnTaskAttachmentChangeListener;
	
	public static void setOnTaskAttachmentChangeListener(OnTaskAttachmentChangeListener listener){
		mOnTaskAttachmentChangeListener = listener;
	}
	
	/**
	 * Finishes the last created instance; does nothing when there is none or it is already
	 * finishing.
	 */
	public static void close(){
		if(sMe == null || sMe.isFinishing()){
			return;
		}
		sMe.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mVoiceRecordBoardFragment != null)
			mVoiceRecordBoardFragment.stop();
		// Stopping both boards here ends any recording or recognition when the screen goes away.
		if(mVoiceRecognizerBoardFragment != null){
			mVoiceRecognizerBoardFragment.stop();
		}
		// Statics are reset so a later screen does not reuse this instance, its listener or its
		// attachments, unless a newer screen has taken them over.
		if (sMe == this) {
			sMe = null;
			mOnTaskAttachmentChangeListener = null;
			mAttachmentList.clear();
			CloudFileSelectActivity.clear();
		}
		// The queue created in initData is unregistered on every destroy, whether or not the
		// statics were reset.
		if(mUploadingQueue != null){
			mUploadingQueue.unRegisterQueue();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// Registers this instance for close() and for the static reset in onDestroy.
		sMe = this;
		
		Intent intent = getIntent();
		if (intent != null) {
			mTaskId = intent.getLongExtra(TASK_ID_EXTRA, 0);
		}
		setContentView(R.layout.activity_task_create);
		// Default board height until the keyboard has been measured.
		mToolbarBoardVoiceHeight = getResources().getDimensionPixelSize(R.dimen.dotask_input_voice_board_height);
		// Starting point for the time spent, sent as do_task_use_time on submit.
		mStartTimeCounter = System.currentTimeMillis();
		// initView must come first: initData sets the description text, and only the watcher added
		// in initView turns that text into an enabled submit button.
		initView();
		
		initData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The OCR screen comes back here with the recognized text, which is added to the answer.
		String text = intent.getStringExtra(INTENT_TASK_CONTENT);
		if (!TextUtils.isEmpty(text)) {
			mTaskDescEt.append(text);
		}
	}

	/**
	 * mTaskId is read again here, as in onCreate; the map id and any preset description come only
	 * from here.
	 */
	private void initData(){
		Intent intent = getIntent();
		if(intent != null){
			String desc = intent.getStringExtra(INTENT_TASK_CONTENT);
			mTaskId = intent.getLongExtra(TASK_ID_EXTRA, 0);
			mTaskMapId = intent.getLongExtra(TASK_MAP_ID_EXTRA,0);
			// setText fires the watcher added in initView, so a non-empty preset description
			// enables submit.
			if(!TextUtils.isEmpty(desc)){
				mTaskDescEt.setText(desc);

			}
		}
		// Every addAttachment call uses this queue, so attachments can only be added after
		// initData has run.
		mUploadingQueue = new TaskAttachmentUploadingQueue();
		mUploadingQueue.registerQueue();
		mUploadingQueue.setOnUploadingQueueListener(this);
	}
		
	private void initView() {
		
		mRootView = (RelativeLayout)findViewById(R.id.root_layout);
		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		mSubmitButton = (RelativeLayout)findViewById(R.id.title_right_rl);
		mSubmitTv = (TextView)findViewById(R.id.title_right_tv);
		mSubmitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Up to 20 attachments pass; with 21 a toast is shown and the screen stays.
				if(mAttachmentList.size()>20){
					Toasts.show(mContext, "附件个数不可以超出20个");
				}else{
					// Both boards are stopped before leaving, so audio does not keep running
					// behind the next screen.
					if(mVoiceRecordBoardFragment != null)
						mVoiceRecordBoardFragment.stop();
					if(mVoiceRecognizerBoardFragment != null){
						mVoiceRecognizerBoardFragment.stop();
					}
					// Whole seconds since onCreate; for example 125,400 ms gives 125 after integer
					// division.
					mDuration = (System.currentTimeMillis() - mStartTimeCounter) / 1000;
					Intent intent = new Intent(mContext, TaskSubmitingActivity.class);
					intent.putExtra("do_task_use_time", mDuration);
					intent.putExtra(TASK_ID_EXTRA, mTaskId);
					intent.putExtra(TASK_MAP_ID_EXTRA, mTaskMapId);
					if(mTaskDescEt != null && mTaskDescEt.getText() != null)
						intent.putExtra("do_task_content", mTaskDescEt.getText().toString());
					if(mUploadingQueue != null){
						// Hands over the id of the queue that holds this screen's uploads.
						intent.putExtra("uploading_queue_id", mUploadingQueue.queueId);
					}
					startActivity(intent);
					mContext.overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
				}
			}
		});
		mCloseButton = (RelativeLayout)findViewById(R.id.title_left_lv);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// quiteConfirm returns true when it showed the discard menu, and then the screen
				// stays open; otherwise the screen finishes unless it is already finishing.
				if(!quiteConfirm()){
					if(NewTaskActivity.this.isFinishing()) {
					}else{
						NewTaskActivity.this.finish();
					}
				}
			}
		});
		
		mTaskTitleEt = (EditText)findViewById(R.id.task_title_et);
		
		mTaskDescEt = (EditText)findViewById(R.id.task_description_et);

		// Enables submit while the description has text or at least one attachment exists.
		mTaskDescEt.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void beforeTextChanged(CharSequence s, int start,
	                                      int count, int after) {
	        }
	        @Override
	        public void onTextChanged(CharSequence s, int start,
	                                  int before, int count) {
				// Enabled state follows both the live text and the shared attachment list;
				// removeAttachment applies the same rule.
				if((s != null && s.length()>0) || mAttachmentList.size() > 0){
					enableSumbmit();
				}else {
					disableSubmit();
				}
	        }
	        @Override
	        public void afterTextChanged(Editable s) {
	        }
	    });
		
		mInputSelecteView = findViewById(R.id.task_input_select_ll);
		mVoiceSectionView = findViewById(R.id.input_voice_section_rl);
		mVoiceRecognizeSectionView = findViewById(R.id.input_voice_recognize_section_rl);
		mScrollViewContainer = (ScrollView) findViewById(R.id.task_scrollview);
		
		mAttachmentViewGroup = (AttachmentViewGroup) findViewById(R.id.attachment_view_group);
	
		mInputSectionContainer = (RelativeLayout)findViewById(R.id.input_section_container);
	
		//语音识别图标
		findViewById(R.id.input_voice_recognize_rl).setOnClickListener(this);
		findViewById(R.id.input_record_rl).setOnClickListener(this);
		
		//ocr
		findViewById(R.id.input_ocr_rl).setOnClickListener(this);;
		
		//图片
		findViewById(R.id.input_picture_rl).setOnClickListener(this);
		//云笔记
		findViewById(R.id.input_cloudfile_rl).setOnClickListener(this);
		//本地文件
		findViewById(R.id.input_localfile_rl).setOnClickListener(this);
	
		findViewById(R.id.input_camera_rl).setOnClickListener(this);

		//监听软键盘状态改变
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		// The listener gets the display metrics and the decor view and calls back into this
		// activity.
		mKeyboardListener = new KeyboardListener(getWindow().getDecorView(), displaysMetrics, this);
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardListener);
		
		FragmentManager fm = getSupportFragmentManager();
		// Both fragments are added once; a recreated screen takes back the restored ones.
		// showToolBar only toggles the visibility of their containers.
		mVoiceRecognizerBoardFragment = (BDLVoiceRecognizerBoardFragment) fm.findFragmentByTag("vr_board_container");
		if (mVoiceRecognizerBoardFragment == null) {
			mVoiceRecognizerBoardFragment = new BDLVoiceRecognizerBoardFragment();
			FragmentTransaction tx = fm.beginTransaction();
			tx.add(R.id.input_voice_recognize_section_rl, mVoiceRecognizerBoardFragment,"vr_board_container");
			tx.commit();
		}
		mVoiceRecognizerBoardFragment.setOnBDLVoiceRecognizeListener(this);

		mVoiceRecordBoardFragment = (VoiceRecoderFragment) fm.findFragmentByTag("voice_record_board_container");
		if (mVoiceRecordBoardFragment == null) {
			mVoiceRecordBoardFragment = new VoiceRecoderFragment();
			FragmentTransaction tx = fm.beginTransaction();
			tx.add(R.id.input_voice_section_rl, mVoiceRecordBoardFragment,"voice_record_board_container");
			tx.commit();
		}
		mVoiceRecordBoardFragment.setOnVoiceRecorderListener(this);
		
		// Removals made in the view come back through onAttachmentRemove.
		mAttachmentViewGroup.setOnAttachmentChangeListener(this);
		mAttachmentViewGroup.setCanEdit(true);
		
		// Submit starts disabled; initData may enable it again through the watcher.
		disableSubmit();
	}

	/**
	 * Disabling makes the button unclickable and sets its text colour to text_color_input; the
	 * button stays visible.
	 */
	private void disableSubmit(){
		mSubmitButton.setClickable(false);
		mSubmitTv.setTextColor(getResources().getColor(R.color.text_color_input));
	}
	
	/**
	 * Makes submit clickable and sets its text white.
	 */
	private void enableSumbmit(){
		mSubmitButton.setClickable(true);
		mSubmitTv.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Rejects files over the size limit, then rejects a path already attached as a local file, and
	 * otherwise queues a type 2 attachment.
	 */
	private void addLocalFileAttachment(String filePath,String fileName){
		
		if(filePath != null){
			File file = new File(filePath);
			// files over 500M are rejected
			if (file.length() > (long) (500 * 1024 * 1024)) {
				Toasts.show(mContext, "文件大小超过500M，已自动删除");
				return;
			}
		}
		
		// Duplicates are detected by path only, so the same file chosen twice shows a toast
		// instead of a second upload.
		boolean isLocalFileExist = isLocalFileAttachmentExist(filePath);
		if(isLocalFileExist){
			Toasts.show(mContext, "文件("+fileName+")重复添加");
		}else{
			AttachmentModel modl = new AttachmentModel();
			modl.setAttachType(2);
			TaskAttachmentUploadModel model = new TaskAttachmentUploadModel();
			model.setFilePath(filePath);
			model.setFileName(fileName);
			modl.setModel(model);
			addAttachment(modl);
		}
	}
	
	/**
	 * Only type 2 (local file) attachments are compared, ignoring case; a null path on either side
	 * never matches, so a null path never counts as a duplicate.
	 */
	private boolean isLocalFileAttachmentExist(String filePath){
		boolean isLocalFileExist = false;
		for(AttachmentModel model:mAttachmentList){
			UploadModel uModel = model.getModel();
			if(model.getAttachType() == 2){
				if(uModel != null && uModel.getFilePath() != null && filePath != null && uModel.getFilePath().equalsIgnoreCase(filePath)){
					isLocalFileExist = true;
					break;
				}
			}
		}
		return isLocalFileExist;
	}
	
	/**
	 * Matches the first attachment of any type whose path equals filePath, ignoring case, and
	 * removes it with upload cancelling.
	 */
	private void removeLocalFileAttachment(String filePath){
		AttachmentModel findModel = null;
		for(AttachmentModel model:mAttachmentList){
			UploadModel uModel = model.getModel();
			if(uModel != null){
				if(filePath!= null && uModel.getFilePath().equalsIgnoreCase(filePath)){
					findModel = model;
					break;
				}
			}
		}
		if(findModel != null){
			removeAttachment(findModel);
		}
	}
	
	/**
	 * Type 1 attachment carrying the cloud file id, name and URL as its path; there is no
	 * duplicate check here because onCloudFileSelected passes only files not selected before.
	 */
	private void addCloudFileAttachment(FileInfo fileInfo){

		AttachmentModel modl = new AttachmentModel();
		modl.setAttachType(1);
		TaskAttachmentUploadModel model = new TaskAttachmentUploadModel();
		model.setCloudFileId(fileInfo.getId());
		model.setFileName(fileInfo.getName());
		model.setFilePath(fileInfo.getUrl());
		modl.setModel(model);
		addAttachment(modl);
	}
	
	/**
	 * Matches by cloud file id across all attachments and removes the first match, cancelling its
	 * upload.
	 */
	private void removeCloudFileAttachment(FileInfo fileInfo){
		AttachmentModel findModel = null;
		for(AttachmentModel model:mAttachmentList){
			UploadModel uModel = model.getModel();
			if(uModel != null){
				if(uModel.getCloudFileId() == fileInfo.getId()){
					findModel = model;
					break;
				}
			}
		}
		if(findModel != null){
			removeAttachment(findModel);
		}
	}
	
	/**
	 * Type 4 attachment for an album video, rejected over 500M like local files; a null path skips
	 * the size check and leaves the name unset.
	 */
	private void addVideoAttachment(Video video){

		if(video.filePath != null){
			File file = new File(video.filePath);
			// files over 500M are rejected
			if (file.length() > (long) (500 * 1024 * 1024)) {
				Toasts.show(mContext, "视频大小超过500M，已自动删除");
				return;
			}
		}
		
		AttachmentModel modl = new AttachmentModel();
		modl.setAttachType(4);
		TaskAttachmentUploadModel model = new TaskAttachmentUploadModel();
		model.setFilePath(video.filePath);
		model.setMediaId(video.mediaId);
		model.setIconContentUri(video.contentUri);
		String fileName = null;
		if(video.filePath!= null){
			// Name is the part after the last slash, so "/sdcard/a/b.mp4" gives "b.mp4"; with no
			// slash, -1 + 1 = 0 keeps the whole path.
			fileName = video.filePath.substring(video.filePath.lastIndexOf("/")+1);
			model.setFileName(fileName);
		}
		modl.setModel(model);
		addAttachment(modl);
	}
	
	/**
	 * Matches by mediaId against every attachment and removes the first match, cancelling its
	 * upload.
	 */
	private void removeVideoAttachment(Video video){
		AttachmentModel findModel = null;
		for(AttachmentModel model:mAttachmentList){
			UploadModel uModel = model.getModel();
			if(uModel != null){
				if(uModel.getMediaId() == video.mediaId){
					findModel = model;
					break;
				}
			}
		}
		if(findModel != null){
			removeAttachment(findModel);
		}
	}
	
	/**
	 * Type 3 attachment for a photo, with the same name rule as videos; photos have no size check.
	 */
	private void addPhotoAttachment(Photo photo){
		AttachmentModel modl = new AttachmentModel();
		modl.setAttachType(3);
		TaskAttachmentUploadModel model = new TaskAttachmentUploadModel();
		model.setFilePath(photo.filePath);
		model.setMediaId(photo.mediaId);
		String fileName = null;
		if(photo.filePath!= null){
			fileName = photo.filePath.substring(photo.filePath.lastIndexOf("/")+1);
			model.setFileName(fileName);
		}
		model.setIconContentUri(photo.contentUri);
		modl.setModel(model);
		addAttachment(modl);
	}
	
	/**
	 * Same mediaId match as for videos, used when a photo is deselected in the album.
	 */
	private void removePhotoAttachment(Photo photo){
		AttachmentModel findModel = null;
		for(AttachmentModel model:mAttachmentList){
			UploadModel uModel = model.getModel();
			if(uModel != null){
				if(uModel.getMediaId() == photo.mediaId){
					findModel = model;
					break;
				}
			}
		}
		if(findModel != null){
			removeAttachment(findModel);
		}
	}
	
	/**
	 * Type 0 attachment for a finished voice recording, using the recorder's name and path.
	 */
	private void addVoiceAttachment(String fileName,String filepath){
		AttachmentModel modl = new AttachmentModel();
		modl.setAttachType(0);
		TaskAttachmentUploadModel model = new TaskAttachmentUploadModel();
		model.setFileName(fileName);
		model.setFilePath(filepath);
		modl.setModel(model);
		addAttachment(modl);
	}
	
	/**
	 * Matches by upload model id and removes without cancelling, because the queue itself reported
	 * the removal through onRemoveFromListView.
	 */
	private void removeUploadingAttachment(UploadModel upModel){
		AttachmentModel findModel = null;
		for(AttachmentModel model:mAttachmentList){
			UploadModel uModel = model.getModel();
			if(uModel != null){
				if(uModel.getId() == upModel.getId()){
					findModel = model;
					break;
				}
			}
		}
		if(findModel != null){
			removeAttachment(findModel,false);
		}
	}
	
	/**
	 * Adds to the shared list and the view, fills in upload url and form params, puts the model in
	 * the queue, enables submit and notifies the static listener; the model must be a
	 * TaskAttachmentUploadModel.
	 */
	private void addAttachment(AttachmentModel model){
		mAttachmentList.add(model);
		mAttachmentViewGroup.addAttachment(model);
		
		// user_id is sent as an empty string when the user center has no id.
		String userId = "";
		if(UserCenter.shared().getUserId()!= null)
			userId = UserCenter.shared().getUserId();
		TaskAttachmentUploadModel uploadModel = (TaskAttachmentUploadModel)model.getModel();
		uploadModel.setUploadUrl("https://api.classroom-app.example/attachment/upload");
		HashMap<String,String> params = new HashMap<String, String>();
		
		params.put("user_id",userId);
		// instance_id comes from the queue's taskId field, not from mTaskId.
		params.put("instance_id", String.valueOf(mUploadingQueue.taskId));

		params.put("instance_type", "2");
		params.put("type", "1");
		// Only cloud files (type 1) send file_id.
		if(model.getAttachType() == 1){
			params.put("file_id", String.valueOf(uploadModel.getCloudFileId()));
		}
		uploadModel.setParams(params);
		mUploadingQueue.putTaskInQueue(uploadModel);
		mUploadingQueue.userId = userId;
		mUploadingQueue.instanceType = 2;
		// The list now has at least one entry, so submit is always enabled here.
		enableSumbmit();
		
		if(mOnTaskAttachmentChangeListener != null)
			mOnTaskAttachmentChangeListener.onAttachmentChange(mAttachmentList);
	}
	
	private void removeAttachment(AttachmentModel model){
		removeAttachment(model,true);
	}
	
	/**
	 * Removes from the shared list and the view, drops the matching entry from each picker
	 * selection list, recomputes submit, cancels the upload when asked and notifies the listener.
	 */
	private void removeAttachment(AttachmentModel model,boolean cancel){
		mAttachmentList.remove(model);
		mAttachmentViewGroup.removeAttachment(model);
		
		UploadModel uModel = model.getModel();
		
		if(uModel != null){
			// Pruning the selection lists by mediaId and cloud id keeps the pickers from showing a
			// removed item as still selected.
			Photo removePhoto = null;
			for(Photo photo:mSelectedAlubmPhotoList){
				if(photo.mediaId == uModel.mediaId){
					removePhoto = photo;
					break;
				}
			}
			if(removePhoto != null){
				mSelectedAlubmPhotoList.remove(removePhoto);
			}
			
			Video removeVideo = null;
			for(Video video:mSelectedAlubmVideoList){
				if(video.mediaId == uModel.mediaId){
					removeVideo = video;
					break;
				}
			}
			if(removeVideo != null){
				mSelectedAlubmVideoList.remove(removeVideo);
			}
			
			FileInfo removeFileInfo = null;
			for(FileInfo fileInfo:mSelectedCloudFileList){
				if(fileInfo.getId() == uModel.getCloudFileId()){
					removeFileInfo = fileInfo;
					break;
				}
			}
			if(removeFileInfo!=null){
				mSelectedCloudFileList.remove(removeFileInfo);
			}
		}
		
		// Submit stays enabled while any description text or any attachment remains.
		if((mTaskDescEt.getText() != null && mTaskDescEt.getText().length() > 0) || mAttachmentList.size() > 0){
			enableSumbmit();
		}else{
			disableSubmit();
		}
		
		// With cancel false the queue is left alone, because the removal started in the queue.
		if(cancel)
			mUploadingQueue.removeTaskFromQueue(uModel);
		
		if(mOnTaskAttachmentChangeListener != null)
			mOnTaskAttachmentChangeListener.onAttachmentChange(mAttachmentList);
	}
	
	/**
	 * Returns the title or description field, whichever has focus, or null when neither does;
	 * recognition text and hideSoftInput use it.
	 */
	private EditText getFocusEditText(){
		EditText edt = null;
		if(mTaskTitleEt.isFocused()){
			edt = mTaskTitleEt;
		}else if(mTaskDescEt.isFocused()){
			edt = mTaskDescEt;
		}
		return edt;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Every resume asks for the keyboard on the description field, including returns from
		// pickers and the camera.
		popKeyBoard(mTaskDescEt);
	}
	@Override 
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		
		// Every result except RESULT_CANCELED is handled; super is called in all cases.
		if(resultCode != RESULT_CANCELED){
			switch(requestCode){
			//拍照
			case CAMERA_REQUEST_CODE:
				try{
					// The camera's "data" extra holds a Bitmap, which is only used when the result
					// carries no Uri.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					Uri uri = null;
					if(data.getData() != null){
						uri = data.getData();
					}else{
						// Without a returned Uri the bitmap is inserted into MediaStore and the
						// Uri it returns is used instead.
						uri = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, null, null));
					}
					Photo photo = new Photo();
					// A camera photo has no album id, so its own hash code becomes the mediaId
					// that the removal and selection lookups match on.
					photo.mediaId = photo.hashCode();
					photo.filePath = FileUriUtil.getPath(mContext, uri);
					Log.d("cc","filepath: "+photo.filePath +" uri: "+uri);
					photo.contentUri = uri;
					addPhotoAttachment(photo);
				}catch(Exception e){
					e.printStackTrace();
					Toasts.show(mContext, "获取拍照图片失败");
				}
				break;
			//文件选取
			case FILE_CHOOSER_REQUEST_CODE:
				Uri uri = data.getData();
				try{
					// Resolves the chosen Uri to a path and takes the name after the last slash,
					// then applies the size and duplicate checks of addLocalFileAttachment.
					String url = FileUriUtil.getPath(mContext, uri);
					String fileName = url.substring(url.lastIndexOf("/")+1);
					Log.i("cc", "url: "+ url +" fileName: "+ fileName);
					addLocalFileAttachment(url, fileName);
				}catch(Exception e){
					e.printStackTrace();
					Toasts.show(mContext, "获取文件失败");
				}
				break;
			case OCR_CAMERA_REQUEST_CODE:
				// The OCR result data is handed to the recognition screen; recognized text comes
				// back through onNewIntent.
				PhotoRecognitionResultActivity.recognize(this, data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds a crop intent for image Uris that writes a JPEG named IMAGE_FILE_NAME into the folder
	 * from FileOperateUtil and returns no bitmap data, then starts it with the given request code.
	 */
	private void cropCameraUri(Uri uri,int from){
		Intent intent = new Intent("com.android.camera.action.CROP"); //剪裁
		String picPath = "file://"+FileOperateUtil.getFolderPath(this, 1) + File.separator + IMAGE_FILE_NAME;
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(picPath));  
		intent.putExtra("return-data", false);  
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
		intent.putExtra("noFaceDetection", true);  
		startActivityForResult(intent, from);
	}
	
	/**
	 * Offers every content type through a chooser; when no app can handle it, a toast is shown
	 * instead.
	 */
	private void showFileChooser() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		try {
			startActivityForResult(Intent.createChooser(intent, "请选择要添加的文件附件"), FILE_CHOOSER_REQUEST_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressWarnings("unused")
	private void popKeyBoard(final EditText editText) {
		if(this == null || isFinishing()) return;

		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
			final Timer timer = new Timer();
			
			timer.schedule(new TimerTask() {
				public void run() {
					// The timer is cancelled inside its only task, so its thread ends after this
					// single run.
					timer.cancel();
				    try {
					    InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(editText, 0);
					}catch (Exception e){
						
					}
				}
			}, 300);
		}
		mInputSelecteView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Does nothing when neither field has focus, since there is no window token to hide from.
	 */
	private void hideSoftInput(){
		EditText editText = getFocusEditText();
		if(editText == null) return;
		InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	@Override
	public void onClick(View v) {
		//语音识别
		if(v.getId() == R.id.input_voice_recognize_rl){
			// The recorder is stopped before opening recognition so only one audio board is
			// active; a second tap on the same icon closes the board.
			if(mVoiceRecordBoardFragment != null)
				mVoiceRecordBoardFragment.stop();
			if(mCurrentSelectedToolIcon == CURRENT_SELECTED_TOOL_ICON_VOICE_RECOGNIZE){
				showToolBar(CURRENT_SELECTED_TOOL_ICON_VOICE_RECOGNIZE, false);
			}else{
				showToolBar(CURRENT_SELECTED_TOOL_ICON_VOICE_RECOGNIZE, true);
			}
		//语音
		}else if(v.getId() == R.id.input_record_rl){
			// Same toggle for the voice recording board, stopping recognition first.
			if(mVoiceRecognizerBoardFragment != null){
				mVoiceRecognizerBoardFragment.stop();
			}
			if(mCurrentSelectedToolIcon  == CURRENT_SELECTED_TOOL_ICON_VOICE){
				showToolBar(CURRENT_SELECTED_TOOL_ICON_VOICE, false);
			}else{
				showToolBar(CURRENT_SELECTED_TOOL_ICON_VOICE, true);
			}
		//图片文件
		}else if(v.getId() == R.id.input_picture_rl){
			// The state is set and the keyboard hidden before the album opens; the current
			// selection goes along so the album shows it as chosen.
			showToolBar(CURRENT_SELECTED_TOOL_ICON_PICTURE, true);
			
			Intent intent = new Intent(this,AlbumActivity.class);
			intent.putParcelableArrayListExtra("album_photos_extra",mSelectedAlubmPhotoList);
			intent.putParcelableArrayListExtra("album_videos_extra",mSelectedAlubmVideoList);
			startActivity(intent);
			// The album reports back through the static listener set here, into onAlbumSelect.
			AlbumActivity.setAlbumOnSelectListener(this);
			overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
		//拍照文件
		}else if(v.getId() == R.id.input_camera_rl){
			showToolBar(CURRENT_SELECTED_TOOL_ICON_TAKE_PHOTO, true);
	        // isSdcardExist is true when the camera permission is denied, so the camera opens only
	        // when the permission is not denied.
	        boolean isSdcardExist = ContextCompat.checkSelfPermission(mContext,
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;
	        if(!isSdcardExist){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
	        }else{
	        	Toasts.show(mContext, "无法开启相机，请检查权限");
	        }
		}
		//OCR
		else if(v.getId() == R.id.input_ocr_rl){
			showToolBar(CURRENT_SELECTED_TOOL_ICON_OCR, true);
			PhotoRecognitionResultActivity.takePhoto(this, OCR_CAMERA_REQUEST_CODE);
		}
		//云笔记文件
		else if(v.getId() == R.id.input_cloudfile_rl){
			showToolBar(CURRENT_SELECTED_TOOL_ICON_CLOUD_FILE, true);
			
			Intent intent = new Intent(this,CloudFileSelectActivity.class);
			// The cloud picker's static selection list is refilled with this screen's selection
			// before the picker starts.
			CloudFileSelectActivity.sSelectedFileInfoList.clear();
			CloudFileSelectActivity.sSelectedFileInfoList.addAll(mSelectedCloudFileList);
			startActivity(intent);
			CloudFileSelectActivity.setOnCloudFileSelectListener(this);
		}
		//本地文件
		else if(v.getId() == R.id.input_localfile_rl){
			showToolBar(CURRENT_SELECTED_TOOL_ICON_LOCAL_FILE, true);
			// The picked file returns through onActivityResult with FILE_CHOOSER_REQUEST_CODE.
			showFileChooser();
		}
	}

	/**
	 * 软键盘打开回调
	 */
	@Override
	public void onKeyboardShowing(int keyboardHeight) {
		// Speech recognition stops as soon as typing begins.
		if(mVoiceRecognizerBoardFragment != null){
			mVoiceRecognizerBoardFragment.stop();
		}
		// Remembered so a voice board opened later takes the same height as the keyboard.
		mToolbarBoardVoiceHeight = keyboardHeight;
		if(mInputSectionContainer != null)
			mInputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,keyboardHeight));
		
		if(mVoiceSectionView != null){
			mVoiceSectionView.setVisibility(View.GONE);
		}
		
		if(mVoiceRecognizeSectionView != null){
			mVoiceRecognizeSectionView.setVisibility(View.GONE);
		}
				
		// Scroll view gets what is left, e.g. 1920 - 150 title - 600 keyboard - 120 bar = 1050 px.
		if (mScrollViewContainer != null) {
			int rootHeight = mRootView.getHeight();
			int titleHeight = mTitleLayout.getHeight();
			int descHeight = mToolbarBoardVoiceHeight;
			int barHeight = mInputSelecteView.getHeight();
			int mScrollViewHeight = rootHeight - titleHeight - descHeight - barHeight;
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mScrollViewContainer.getLayoutParams();
			params.height=mScrollViewHeight;
			mScrollViewContainer.setLayoutParams(params);
		}
		// Marks keyboard mode so onKeyboardHidden will collapse the reserved space later.
		mCurrentSelectedToolIcon = CURRENT_SELECTED_TOOL_ICON_KEYBOARD;
		refreshToolBarIconState();
	}

	/**
	 * 软键盘关闭回调
	 */
	@Override
	public void onKeyboardHidden(int keyboardHeight) {
		//正在编辑状态下才处理
		if(mCurrentSelectedToolIcon == CURRENT_SELECTED_TOOL_ICON_KEYBOARD){
			// Tool boards set their own state before hiding the keyboard, so this branch does not
			// collapse a board that just opened.
			mCurrentSelectedToolIcon = CURRENT_SELECTED_TOOL_ICON_NONE;	
			if(mInputSectionContainer != null)
				mInputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
					
			if (mScrollViewContainer != null) {
				int rootHeight = mRootView.getHeight();
				int titleHeight = mTitleLayout.getHeight();
				int barHeight = mInputSelecteView.getHeight();
				int mScrollViewHeight = rootHeight - titleHeight - barHeight;
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mScrollViewContainer.getLayoutParams();
				params.height=mScrollViewHeight;
				mScrollViewContainer.setLayoutParams(params);
			}
			refreshToolBarIconState();
		}
	}
	
	/**
	 * With isShow false any open board closes and the scroll view regains the board's height;
	 * otherwise the state becomes barType and the keyboard, containers and scroll view are set up
	 * for it.
	 */
	private void showToolBar(int barType,boolean isShow){
		if(!isShow){
			mCurrentSelectedToolIcon = CURRENT_SELECTED_TOOL_ICON_NONE;	
			if(mInputSectionContainer != null)
				mInputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
					
			if (mScrollViewContainer != null) {
				int rootHeight = mRootView.getHeight();
				int titleHeight = mTitleLayout.getHeight();
				int barHeight = mInputSelecteView.getHeight();
				int mScrollViewHeight = rootHeight - titleHeight - barHeight;
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mScrollViewContainer.getLayoutParams();
				params.height=mScrollViewHeight;
				mScrollViewContainer.setLayoutParams(params);
			}
			refreshToolBarIconState();
			return;
		}
		// The state is stored before hideSoftInput, so the keyboard-hidden callback that follows
		// sees a non-keyboard state and leaves the new layout alone.
		mCurrentSelectedToolIcon = barType;
		switch(mCurrentSelectedToolIcon){
				// Full collapse: keyboard hidden, no reserved space, scroll view sized to root
				// minus title and bar.
				case CURRENT_SELECTED_TOOL_ICON_NONE:
					hideSoftInput();
					mCurrentSelectedToolIcon = CURRENT_SELECTED_TOOL_ICON_NONE;
					if(mInputSectionContainer != null)
						mInputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
					
					if (mScrollViewContainer != null) {
						int rootHeight = mRootView.getHeight();
						int titleHeight = mTitleLayout.getHeight();
						int barHeight = mInputSelecteView.getHeight();
						int mScrollViewHeight = rootHeight - titleHeight - barHeight;
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mScrollViewContainer.getLayoutParams();
						params.height=mScrollViewHeight;
						mScrollViewContainer.setLayoutParams(params);
					}
					refreshToolBarIconState();
					break;
				// Recognition board: space of mToolbarBoardVoiceHeight reserved, recognition
				// container shown, recording container hidden.
				case CURRENT_SELECTED_TOOL_ICON_VOICE_RECOGNIZE:
					hideSoftInput();
					if(mInputSectionContainer != null)
						mInputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mToolbarBoardVoiceHeight));
					
					if(mScrollViewContainer != null){
						int rootHeight = mRootView.getHeight();
						int titleHeight = mTitleLayout.getHeight();
						int descHeight = mToolbarBoardVoiceHeight;
						int barHeight = mInputSelecteView.getHeight();
						int mScrollViewHeight = rootHeight - titleHeight - descHeight - barHeight;
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) mScrollViewContainer.getLayoutParams();
						params.height=mScrollViewHeight;
						mScrollViewContainer.setLayoutParams(params);
					}
					
					if(mVoiceSectionView != null)
						mVoiceSectionView.setVisibility(View.GONE);
					
					if(mVoiceRecognizeSectionView != null)
						mVoiceRecognizeSectionView.setVisibility(View.VISIBLE);
					refreshToolBarIconState();
					break;
				// Tools that open another screen reserve no space and hide both voice containers.
				case CURRENT_SELECTED_TOOL_ICON_OCR:
				case CURRENT_SELECTED_TOOL_ICON_PICTURE:
				case CURRENT_SELECTED_TOOL_ICON_TAKE_PHOTO:
				case CURRENT_SELECTED_TOOL_ICON_CLOUD_FILE:
				case CURRENT_SELECTED_TOOL_ICON_LOCAL_FILE:
					hideSoftInput();
					if(mInputSectionContainer != null)
						mInputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
					
					if (mScrollViewContainer != null) {
						int rootHeight = mRootView.getHeight();
						int titleHeight = mTitleLayout.getHeight();
						int barHeight = mInputSelecteView.getHeight();
						int mScrollViewHeight = rootHeight - titleHeight - barHeight;
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mScrollViewContainer.getLayoutParams();
						params.height=mScrollViewHeight;
						mScrollViewContainer.setLayoutParams(params);
					}
					
					if(mVoiceSectionView != null)
						mVoiceSectionView.setVisibility(View.GONE);
					
					if(mVoiceRecognizeSectionView != null)
						mVoiceRecognizeSectionView.setVisibility(View.GONE);
					refreshToolBarIconState();
					break;
				// Recording board: same reserved height as recognition, with the visible container
				// swapped.
				case CURRENT_SELECTED_TOOL_ICON_VOICE:
					hideSoftInput();
					
					if(mInputSectionContainer != null)
						mInputSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mToolbarBoardVoiceHeight));
					
					if (mScrollViewContainer != null) {
						int rootHeight = mRootView.getHeight();
						int titleHeight = mTitleLayout.getHeight();
						int descHeight = mToolbarBoardVoiceHeight;
						int barHeight = mInputSelecteView.getHeight();
						int mScrollViewHeight = rootHeight - titleHeight - descHeight - barHeight;
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mScrollViewContainer.getLayoutParams();
						params.height=mScrollViewHeight;
						mScrollViewContainer.setLayoutParams(params);
					}
					
					if(mVoiceSectionView != null)
						mVoiceSectionView.setVisibility(View.VISIBLE);
					
					if(mVoiceRecognizeSectionView != null)
						mVoiceRecognizeSectionView.setVisibility(View.GONE);
					refreshToolBarIconState();
					break;
				// Keyboard mode only resizes the scroll view; the reserved container height is
				// left as it is.
				case CURRENT_SELECTED_TOOL_ICON_KEYBOARD:
					if (mScrollViewContainer != null) {
						int rootHeight = mRootView.getHeight();
						int titleHeight = mTitleLayout.getHeight();
						int descHeight = mToolbarBoardVoiceHeight;
						int barHeight = mInputSelecteView.getHeight();
						int mScrollViewHeight = rootHeight - titleHeight - descHeight - barHeight;
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mScrollViewContainer.getLayoutParams();
						params.height=mScrollViewHeight;
						mScrollViewContainer.setLayoutParams(params);
					}
					refreshToolBarIconState();
					break;
		}
	}
	
	/**
	 * Both voice icons are reset first, then at most one is shown pressed; other states show no
	 * pressed icon.
	 */
	private void refreshToolBarIconState(){
		ImageView voice_recognize = (ImageView) findViewById(R.id.input_voice_recognize_iv);
		ImageView record = (ImageView) findViewById(R.id.input_record_iv);
		voice_recognize.setImageResource(R.drawable.more_icon_voice_recognize);
		record.setImageResource(R.drawable.more_icon_voice);
		switch(mCurrentSelectedToolIcon){
			case CURRENT_SELECTED_TOOL_ICON_VOICE_RECOGNIZE:
				voice_recognize.setImageResource(R.drawable.more_icon_voice_recognize_pressed);
				break;
			case CURRENT_SELECTED_TOOL_ICON_VOICE:
				record.setImageResource(R.drawable.more_icon_voice_pressed);
				break;
		}
	}
	
	/**
	 * 开始语音识别回调
	 */
	@Override
	public void onRecognizeResultStart() {
		
		// Snapshots the focused field so results are appended to what was already typed; with no
		// focused field the previous snapshot is kept.
		EditText currentEditv = getFocusEditText();
		if(currentEditv != null && currentEditv.getText()!= null)
			mCurrentRecognizedString = currentEditv.getText().toString();
		
	}


	/**
	 * 识别动态返回事件
	 */
	@Override
	public void onRecognizeResultSpelling(String string) {
		// Each partial result replaces the previous one: with snapshot "abc", partials "he" then
		// "hello" show "abche" then "abchello".
		EditText currentEditv = getFocusEditText();
		if(currentEditv != null){
			currentEditv.setText(mCurrentRecognizedString+string);
			Selection.setSelection(currentEditv.getText(),currentEditv.getText().length());
		}
	}
	
	/**
	 * 语音识别失败事件
	 */
	@Override
	public void onRecognizeResultFailed(String reason) {
		
	}
	
	/**
	 * 语音识别完成后信息返回
	 */
	@Override
	public void onRecognizeResultEnd(String string) {
		// The final result is appended to the snapshot and kept, so later partials in the same
		// session are added after it.
		if(mCurrentRecognizedString == null){
			mCurrentRecognizedString = string;
		}else{
			mCurrentRecognizedString = mCurrentRecognizedString + string;
		}
		EditText currentEditv = getFocusEditText();
		if(currentEditv != null && mCurrentRecognizedString != null){
			currentEditv.setText(mCurrentRecognizedString);
			Selection.setSelection(currentEditv.getText(),currentEditv.getText().length());
		}
		
	}
	
	/**
	 * 录音开始事件
	 */
	@Override
	public void oRecordStart(String fileName, String filepath) {
		
	}
	
	/**
	 * 录音结束事件
	 */
	@Override
	public void onRecordEnd(String fileName, String filepath) {
		// Each finished recording becomes a voice attachment and starts uploading.
		addVoiceAttachment(fileName, filepath);
	}
	
	/**
	 * 录音异常中断事件
	 */
	@Override
	public void onRecordFailed(String reason) {
		
	}
	
	/**
	 * 用于图形波动显示
	 */
	@Override
	public void onRecordDbArrayUpdate(byte[] dbs) {
		
	}

	@Override
	public void onAttachmentClick(AttachmentModel model) {
		
	}

	@Override
	public void onAttachmentRemove(AttachmentModel model) {
		// Removal from the view cancels the upload and updates the picker selections.
		removeAttachment(model);
	}

	@Override
	public void onAlbumSelect(ArrayList<Photo> photos,ArrayList<Video> videos) {
		
		// New photos are those whose mediaId is not in the previous selection; removed ones are
		// earlier photos missing from the new list.
		ArrayList<Photo> newAddPhotos = new ArrayList<Photo>();
		for(Photo photo:photos){
			boolean isNew = true;
			for(Photo p:mSelectedAlubmPhotoList){
				if(p.mediaId == photo.mediaId){
					isNew = false;
				}
			}
			if(isNew)newAddPhotos.add(photo);
		}
		
		ArrayList<Photo> newRemovedPhotos = new ArrayList<Photo>();
		for(Photo photo:mSelectedAlubmPhotoList){
			boolean isRemoved = true;
			for(Photo p:photos){
				if(p.mediaId == photo.mediaId){
					isRemoved = false;
				}
			}
			if(isRemoved)newRemovedPhotos.add(photo);
		}
		
		// Both diffs are built before any change, because removeAttachment edits
		// mSelectedAlubmPhotoList while the removals run.
		for(Photo photo:newAddPhotos){
			addPhotoAttachment(photo);
		}
		
		for(Photo photo:newRemovedPhotos){
			removePhotoAttachment(photo);
		}
	
		//视频
		ArrayList<Video> newAddVideos = new ArrayList<Video>();
		for(Video video:videos){
			boolean isNew = true;
			for(Video p:mSelectedAlubmVideoList){
				if(p.mediaId == video.mediaId){
					isNew = false;
				}
			}
			if(isNew)newAddVideos.add(video);
		}
		
		ArrayList<Video> newRemovedVideos = new ArrayList<Video>();
		for(Video video:mSelectedAlubmVideoList){
			boolean isRemoved = true;
			for(Video p:videos){
				if(p.mediaId == video.mediaId){
					isRemoved = false;
				}
			}
			if(isRemoved)newRemovedVideos.add(video);
		}
		
		for(Video video:newAddVideos){
			addVideoAttachment(video);
		}
		
		for(Video video:newRemovedVideos){
			removeVideoAttachment(video);
		}
		
		// After the diffs are applied, the stored selection becomes exactly what the album
		// returned.
		mSelectedAlubmPhotoList.clear();
		mSelectedAlubmPhotoList.addAll(photos);
		
		mSelectedAlubmVideoList.clear();
		mSelectedAlubmVideoList.addAll(videos);
	}

	@Override
	public void onCloudFileSelected(ArrayList<FileInfo> selectedFiles) {
		
		// Same id-based diff as for album items, using the cloud file id.
		ArrayList<FileInfo> newAddFiles = new ArrayList<FileInfo>();
		for(FileInfo file:selectedFiles){
			boolean isNew = true;
			for(FileInfo p:mSelectedCloudFileList){
				if(p.getId() == file.getId()){
					isNew = false;
				}
			}
			if(isNew)newAddFiles.add(file);
		}
		
		ArrayList<FileInfo> newRemovedFileInfos = new ArrayList<FileInfo>();
		for(FileInfo file:mSelectedCloudFileList){
			boolean isRemoved = true;
			for(FileInfo p:selectedFiles){
				if(p.getId() == file.getId()){
					isRemoved = false;
				}
			}
			if(isRemoved)newRemovedFileInfos.add(file);
		}
		
		for(FileInfo file:newAddFiles){
			addCloudFileAttachment(file);
		}
		
		for(FileInfo file:newRemovedFileInfos){
			removeCloudFileAttachment(file);
		}
		
		// Stored selection replaced so the next picker opening starts from it.
		mSelectedCloudFileList.clear();
		mSelectedCloudFileList.addAll(selectedFiles);
	}

	@Override
	public void onUpload(ArrayList<UploadModel> uploadings,
			ArrayList<UploadModel> uploaded, ArrayList<UploadModel> uploadfail) {
		
		// Upload queue events are passed straight on to the static listener when one is set.
		if(mOnTaskAttachmentChangeListener != null)
			mOnTaskAttachmentChangeListener.onUpload(uploadings, uploaded, uploadfail);
	}

	@Override
	public void onAdd(UploadModel model) {
		
		if(mOnTaskAttachmentChangeListener != null)
			mOnTaskAttachmentChangeListener.onAdd(model);

	}

	@Override
	public void onRemove(UploadModel model) {
		
		if(mOnTaskAttachmentChangeListener != null)
			mOnTaskAttachmentChangeListener.onRemove(model);
	}

	@Override
	public void onRemoveFromListView(UploadModel model) {
		// The queue dropped this model from its list, so the matching attachment goes too, without
		// a second cancel.
		removeUploadingAttachment(model);
		if(mOnTaskAttachmentChangeListener != null)
			mOnTaskAttachmentChangeListener.onRemoveFromListView(model);
	}

	@Override
	public void onClear() {
		if(mOnTaskAttachmentChangeListener != null)
			mOnTaskAttachmentChangeListener.onClear();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the discard menu is shown; otherwise default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(quiteConfirm()){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows a single discard option when there is description text or any attachment, and returns
	 * true; returns false when the screen is empty so the caller can leave right away.
	 */
	private boolean quiteConfirm(){
		boolean ret = false;
		if(!TextUtils.isEmpty(mTaskDescEt.getText()) || mAttachmentList.size()>0){
			ArrayList<BottomListMenu.Menu> menus = new ArrayList<BottomListMenu.Menu>();
			BottomListMenu.Menu menu = null;
			menu = new BottomListMenu.Menu();
			menu.name = "放弃编辑";
			menu.color = Color.RED;
			menu.clicklistener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					BottomListMenu.dismiss();
					// Discard closes the screen through the static close(), which finishes the
					// last created instance.
					NewTaskActivity.close();
				}	
			};
			menus.add(menu);
			
			BottomListMenu.show(mContext, menus);
			ret = true;
		}
		return ret;
	}
}
