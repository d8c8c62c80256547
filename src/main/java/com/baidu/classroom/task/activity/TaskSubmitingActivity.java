/*
 * Final step of submitting a student's answer to a task: it shows the answer text, the attachments
 * and the upload progress, then submits. Content, duration, both task ids and an upload queue id
 * come from the intent, and the queue itself is looked up in UploadingCenter. Submitting is a
 * chain. If the queue has no result id yet, getTaskResultId fetches one and writes it into every
 * upload's params. Unstarted uploads are then started, and saveTaskResult runs at once when
 * nothing is pending, or later from onUpload once every model has succeeded. Attachment and upload
 * events arrive through the overridden listener methods, and each re-renders the button and upload
 * bar via refreshUploadUI.
 */
package com.baidu.classroom.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.activitys.task.SdutentTaskResultActivity;
import com.baidu.classroom.task.R;
import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.baidu.classroom.upload.BaseUploadingActivity;
import com.baidu.classroom.upload.TaskAttachmentUploadingActivity;
import com.baidu.classroom.upload.TaskAttachmentUploadingQueue;
import com.baidu.classroom.upload.UploadingCenter;
import com.baidu.classroom.upload.uploadModel.UploadModel;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.task.ApiIdResponse;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskSubmitingActivity extends BaseActivity implements OnTaskAttachmentChangeListener {
    public final static String DOTASK_USE_TIME_EXTRA = "do_task_use_time";
    public final static String TASK_CONTENT_EXTRA = "do_task_content";
    public final static String TASK_ID_EXTRA = "task_id";
    public final static String TASK_MAP_ID_EXTRA = "task_map_id";
    public final static String UPLOADING_QUEUE_ID = "uploading_queue_id";

    private BaseActivity mContext;
    private RelativeLayout mCloseButton;
    private AttachmentViewGroup mAttachmentViewGroup;
    private TextView mContentTv;

    private long mTaskId;
    private long mTaskMapId;
    private long mDuration;
    private String mContent;

    private TaskAttachmentUploadingQueue mUploadingQueue;

    private RelativeLayout mUploadRl;
    private TextView mUpoadStatusTv;
    private ImageView mUpoadErrorIcon;
    private ProgressBar mLoadingHint;
    private TextView mSubmitBtnTv;

    /**
     * Set in onCreate and cleared in onDestroy, so close() can finish the current instance from
     * elsewhere, as saveTaskResult does.
     */
    private static TaskSubmitingActivity sMe;
    public static void close() {
        if(sMe != null && !sMe.isFinishing()) {
            sMe.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance, registered in its own onCreate, from being
        // cleared when an older one is destroyed.
        if (sMe == this) {
            sMe = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        sMe = this;
        setContentView(R.layout.activity_task_submiting);

        mUploadRl = (RelativeLayout) findViewById(R.id.upload_layout);
        mUpoadStatusTv = (TextView) findViewById(R.id.attachment_status_tv);
        mUpoadErrorIcon = (ImageView) findViewById(R.id.error_icon);
        mLoadingHint = (ProgressBar) findViewById(R.id.loading);
        mSubmitBtnTv = (TextView) findViewById(R.id.submit_btn_tv);
        mSubmitBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        mUploadRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskAttachmentUploadingActivity.class);
                // Passes the queue id so the uploading screen can look up the same queue;
                // mUploadingQueue must already be set.
                intent.putExtra(BaseUploadingActivity.UPLOADING_QUEUE_ID, mUploadingQueue.queueId);
                startActivity(intent);
                mContext.overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
            }
        });
        mCloseButton = (RelativeLayout) findViewById(R.id.title_left_lv);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    finish();
            }
        });
        Intent intent = getIntent();
        if(intent != null) {
            mDuration = intent.getLongExtra(DOTASK_USE_TIME_EXTRA,  0);
            mContent = intent.getStringExtra(TASK_CONTENT_EXTRA);
            mTaskId = intent.getLongExtra(TASK_ID_EXTRA, 0);
            mTaskMapId = intent.getLongExtra(TASK_MAP_ID_EXTRA, 0);
            // A missing extra gives id 0. The result is cast to TaskAttachmentUploadingQueue, and
            // later methods use mUploadingQueue without null checks, so the intent must carry the
            // id of an existing queue.
            long queueId = intent.getLongExtra(UPLOADING_QUEUE_ID, 0);
            mUploadingQueue = (TaskAttachmentUploadingQueue) UploadingCenter.shared().findQueueById(queueId);
        }
        mContentTv = (TextView) findViewById(R.id.task_description_et);
        if (mContent != null){
            mContentTv.setText(mContent);
        }
        mAttachmentViewGroup = (AttachmentViewGroup) findViewById(R.id.attachment_view_group);
        // Registers this screen for attachment-list changes, then copies the current list once so
        // the view starts in sync.
        NewTaskActivity.setOnTaskAttachmentChangeListener(this);
        mAttachmentViewGroup.setAttachmentList(NewTaskActivity.getAttachmentList());
        // Must run after the views and mUploadingQueue are set, since refreshUploadUI reads both.
        refreshUploadUI();
    }

    @Override
    public void onAttachmentChange(List<AttachmentModel> newList) {
        mAttachmentViewGroup.setAttachmentList(newList);
    }

    @Override
    public void onUpload(ArrayList<UploadModel> uploading, ArrayList<UploadModel> successed, ArrayList<UploadModel> failed) {
        L.d("submitting", "onUpload uploading:" + uploading.size() + "successed: " + successed.size() + " failed: " + failed.size());
        // Saves only when the success count equals the queue size, for example 3 of 3. The nonzero
        // check stops an empty queue (0 == 0) from saving here; onSubmit handles that case
        // instead.
        if(successed.size() == mUploadingQueue.getAllModels().size() && successed.size() != 0) {//上传全部完成
            saveTaskResult();
        }
        refreshUploadUI();
    }

    @Override
    public void onAdd(UploadModel model) {
        L.d("submitting", "onAdd :" + model);
        refreshUploadUI();
    }

    @Override
    public void onRemove(UploadModel model) {
        L.d("submitting", "onRemove :" + model);
        refreshUploadUI();
    }

    @Override
    public void onRemoveFromListView(UploadModel model) {
        L.d("submitting", "onRemoveFromListView :" + model);
        refreshUploadUI();
    }

    @Override
    public void onClear() {
        L.d("submitting", "onClear");
        refreshUploadUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the result id and stores it on the queue. It then writes that id as instance_id into
     * every upload model's params before the callback runs. The callback runs only when the body
     * and its data are present. Otherwise a failure message is shown and nothing further happens.
     */
    private void getTaskResultId(long taskId, final Runnable callback) {
        Map<String, Object> requestparam = new HashMap<String, Object>();
        String userId = "";
        if (UserCenter.shared().getUserId() != null) {
            userId = UserCenter.shared().getUserId();
        }
        requestparam.put("user_id", userId);
        requestparam.put("task_id", taskId);
        // Blocks repeat taps while the id request is in flight; every outcome re-enables the
        // button.
        mSubmitBtnTv.setEnabled(false);
        try {
            Call<ApiResponse<ApiIdResponse>> taskIdCall = Skeleton.component().interactorApiService().getTaskID(userId, taskId, ApiConstants.ApiClientHelper.singParams(requestparam));
            taskIdCall.enqueue(new Callback<ApiResponse<ApiIdResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<ApiIdResponse>> call, Response<ApiResponse<ApiIdResponse>> response) {
                    mSubmitBtnTv.setEnabled(true);
                    if(response.body() == null || response.body().data == null) {
                        Toasts.show(mContext, "获取任务成果id失败");
                        return;
                    }
                    // Storing the id on the queue makes later onSubmit calls skip this request,
                    // because taskId is then nonzero.
                    mUploadingQueue.taskId = response.body().data.getId();
                    // Every model gets instance_id, whether or not it has started, so uploads
                    // started afterwards carry the result id.
                    for(UploadModel queue: mUploadingQueue.getAllModels()) {
                        HashMap<String, String> params = queue.getParams();
                        params.put("instance_id", String.valueOf(mUploadingQueue.taskId));
                    }
                    L.d("submitting", "get task result id success..");
                    if(callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<ApiIdResponse>> call, Throwable t) {
                    mSubmitBtnTv.setEnabled(true);
                    Toasts.show(mContext, t.getMessage() == null ? "请求失败" : t.getMessage());
                }
            });
        } catch (ApiException e) {
            e.printStackTrace();
            Toasts.show(mContext, "获取任务成果id失败");
            mSubmitBtnTv.setEnabled(true);
        }
    }

    /**
     * Sends the answer with user id, task id, duration and content; mContent is null when the
     * intent lacked it.
     */
    private void saveTaskResult() {
        L.d("submitting", "saveTaskResult....");
        Map<String, Object> requestparam = new HashMap<String, Object>();
        String userId = "";
        if (UserCenter.shared().getUserId() != null) {
            userId = UserCenter.shared().getUserId();
        }
        requestparam.put("user_id", userId);
        requestparam.put("task_id", mTaskId);
        requestparam.put("duration", String.valueOf(mDuration));
        requestparam.put("content", mContent);
        mSubmitBtnTv.setEnabled(false);
        try {
            // Duration is passed to the call as an int, and as a decimal string in the signed map.
            Call<ApiResponse> submitCall = Skeleton.component().interactorApiService().submitTaskResult(userId, mTaskId, (int)mDuration, mContent, ApiConstants.ApiClientHelper.singParams(requestparam));
            submitCall.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A non-2xx status or an empty body counts as failure, and the button text
                    // returns to the initial submit label.
                    if(!response.isSuccessful() || response.body() == null) {
                        Toasts.show(mContext, "提交任务成果失败");
                        mSubmitBtnTv.setText("立即提交");
                        mSubmitBtnTv.setEnabled(true);
                        return;
                    }
                    // On success the button stays disabled, since this screen is about to close
                    // behind the result screen.
                    Intent intent = new Intent(mContext, SdutentTaskResultActivity.class);
                    intent.putExtra(TASK_ID_EXTRA, mTaskId);
                    intent.putExtra(TASK_MAP_ID_EXTRA, mTaskMapId);
                    mContext.startActivity(intent);

                    // Closes this screen and the earlier screens of the flow through their static
                    // close methods, leaving the newly started result screen on top.
                    NewTaskActivity.close();
                    TaskSubmitingActivity.close();
                    StudentTaskDetailActivity.close();
                    TaskAttachmentUploadingActivity.close();

                    // Sends the task_related_refresh event after the result has been saved.
                    sendEvent("task_related_refresh");
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Toasts.show(mContext, t.getMessage() == null ? "请求失败" : t.getMessage());
                    mSubmitBtnTv.setText("立即提交");
                    mSubmitBtnTv.setEnabled(true);
                }
            });
        } catch (ApiException e) {
            e.printStackTrace();
            Toasts.show(mContext, "提交任务成果失败");
            // A failure to build or sign the call only re-enables the button.
            mSubmitBtnTv.setEnabled(true);
        }
    }

    private void refreshUploadUI() {
        // Label priority is uploading, then unstarted, then failed. When none match, as when every
        // upload succeeded, the label keeps its current text.
        if(mUploadingQueue.getUploadingModelss().size() > 0) {
            mSubmitBtnTv.setText("提交中（等待上传）");
        } else if(mUploadingQueue.getUnstartdModelss().size() > 0) {
            mSubmitBtnTv.setText("立即提交");
        } else if(mUploadingQueue.getFailedModelss().size() > 0) {
            mSubmitBtnTv.setText("继续提交");
        }
        if(mUploadingQueue.getFailedModelss().size() > 0) {
            mUpoadErrorIcon.setVisibility(View.VISIBLE);
            // For example, 2 successes out of 5 with 1 failure shows the counts 2/5 and 1 failed,
            // plus the error icon.
            mUpoadStatusTv.setText("上传附件" + mUploadingQueue.getSuccessedModelss().size() + "/" + mUploadingQueue.getAllModels().size() + "（失败" + mUploadingQueue.getFailedModelss().size() + "个)");
        } else {
            mUpoadErrorIcon.setVisibility(View.GONE);
            mUpoadStatusTv.setText("上传附件" + mUploadingQueue.getSuccessedModelss().size() + "/" + mUploadingQueue.getAllModels().size());
        }
        // Hides the bar when there are no attachments or none has started, for example 3 models
        // that are all unstarted; the spinner shows only while something is uploading.
        if(mUploadingQueue.getAllModels().size() == 0 || mUploadingQueue.getUnstartdModelss().size() == mUploadingQueue.getAllModels().size()) {//无附件或附件均未开始上传
            mUploadRl.setVisibility(View.GONE);
        } else {
            mUploadRl.setVisibility(View.VISIBLE);
            if(mUploadingQueue.getUploadingModelss().size() > 0) {
                mLoadingHint.setVisibility(View.VISIBLE);
            } else {
                mLoadingHint.setVisibility(View.GONE);
            }
        }
    }

    private void onSubmit() {
        // Starts any unstarted uploads, leaving the save to onUpload. When nothing is unstarted or
        // uploading, it saves at once; this includes an empty queue.
        Runnable submmitRunnable = new Runnable() {
            @Override
            public void run() {
                L.d("submitting", "onSubmit ruanable, mUploadingQueue.getUnstartdModelss().size():" + mUploadingQueue.getUnstartdModelss().size());
                if (mUploadingQueue.getUnstartdModelss().size() > 0) {//有未上传的任务
                    L.d("submitting", "=================startAllTasks====================");
                    mUploadingQueue.startAllTasks();
                } else if (mUploadingQueue.getUploadingModelss().size() == 0) {//不在上传状态
                    saveTaskResult();
                }
                refreshUploadUI();
            }
        };
        // A taskId of 0 means no result id has been fetched yet, so the runnable runs only from
        // getTaskResultId's success callback.
        if(mUploadingQueue.taskId == 0) {//尚未获取任务成果id
            getTaskResultId(mTaskId, submmitRunnable);
        } else {
            submmitRunnable.run();
        }
    }
}
