/*
 * Final step of doing a task: it shows the student's answer text and attachments, uploads the
 * queued attachments and then saves the task result. The attachment upload queue is found by the
 * id passed in the intent, and every status refresh reads its uploading, unstarted, failed and
 * successful lists. Submitting first gets a task result instance id when the queue has none and
 * stamps it on each queued upload. It then either starts the uploads or saves right away, and the
 * upload callbacks save once every model in a non-empty queue has succeeded. A static reference to
 * the live instance lets other screens close this one, and a successful save opens the result
 * screen and closes the task flow screens.
 */
package com.baidu.classroom.activitys.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.blocks.attachment.views.AttachmentViewGroup;
import com.baidu.classroom.model.TaskResult;
import com.baidu.classroom.moudles.attachupload.AttachmentUploadQueue;
import com.baidu.classroom.moudles.attachupload.TaskAttachmentUploadingActivity;
import com.baidu.classroom.upload.BaseUploadingActivity;
import com.baidu.classroom.upload.UploadManager;
import com.baidu.classroom.upload.model.UploadBaseModel;
import com.baidu.skeleton.net.ApiCallback;
import com.baidu.skeleton.net.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.session.UserSession;
import com.baidu.skeleton.util.Logger;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 提交结果
 */
public class TaskSubmitingActivity extends SuperActivity implements UploadCallback {

    private RelativeLayout uploadLayout;
    private TextView attachmentStatusText;
    private ImageView errorIcon;
    private TextView submitButtonText;
    private ProgressBar loadingBar;

    private SuperActivity activityContext;
    /**
     * Queue shared through UploadManager and found by id; an instanceId of 0 means no task result
     * id has been fetched for it yet, which submit checks.
     */
    private AttachmentUploadQueue uploadingQueue;
    /**
     * Time spent on the task, read from the intent with a default of 0 and narrowed to int when
     * the result is saved.
     */
    private long doTaskUseTime;
    private String doTaskContent;
    private long taskId;
    private long taskMapId;
    private AttachmentViewGroup attachmentViewGroup;

    private TextView descriptionText;

    /**
     * Holds the running instance so finishInstance can close it from other screens; it is set in
     * onCreate and cleared in onDestroy.
     */
    private static TaskSubmitingActivity currentInstance;

    /**
     * Finishes the current instance only if there is one and it is not already finishing, so
     * repeated calls do nothing more.
     */
    public static void finishInstance() {
        if (null != currentInstance && !currentInstance.isFinishing()) {
            currentInstance.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;
        currentInstance = this;

        this.setContentView(R.layout.activity_task_submiting);
        uploadLayout = (RelativeLayout) this.findViewById(R.id.upload_layout);
        attachmentStatusText = (TextView) this.findViewById(R.id.attachment_status_tv);
        errorIcon = (ImageView) this.findViewById(R.id.error_icon);
        loadingBar = (ProgressBar) this.findViewById(R.id.loading);
        submitButtonText = (TextView) this.findViewById(R.id.submit_btn_tv);

        submitButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the upload detail screen for the same queue by passing its id, with a
                // slide-in from the left.
                Intent intent = new Intent(activityContext, TaskAttachmentUploadingActivity.class);
                intent.putExtra(BaseUploadingActivity.EXTRA_QUEUE_ID, uploadingQueue.queueId);
                startActivity(intent);
                activityContext.overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
            }
        });

        final Intent intent = this.getIntent();

        if (intent != null) {
            doTaskUseTime = intent.getLongExtra("do_task_use_time", 0);
            doTaskContent = intent.getStringExtra("do_task_content");
            taskId = intent.getLongExtra("task_id", 0);
            taskMapId = intent.getLongExtra("task_map_id", 0);
            // A missing extra gives queue id 0, which is passed to UploadManager as is.
            long queueId = intent.getLongExtra("uploading_queue_id", 0);

            // Cast to AttachmentUploadQueue because the submit flow reads instanceId and the
            // per-state model lists from it.
            uploadingQueue = (AttachmentUploadQueue) UploadManager.getInstance().getQueue(queueId);

        }
        descriptionText = (TextView) findViewById(R.id.task_description_et);
        // The content is shown only when the intent carried it; otherwise the layout's own text
        // stays.
        if (doTaskContent != null) {
            descriptionText.setText(doTaskContent);
        }

        attachmentViewGroup = (AttachmentViewGroup) findViewById(R.id.attachment_view_group);
        // Registers this screen so later changes to the new-task attachment list reach
        // onAttachmentListChanged, then shows the current list once.
        NewTaskActivity.setAttachmentListener(this);
        attachmentViewGroup.setAttachmentList(NewTaskActivity.getAttachmentList());

        // Draws the button label and upload status from the queue's state at the time the screen
        // opens.
        refreshSubmitState();
    }

    @Override
    public void onAttachmentListChanged(List<com.baidu.classroom.blocks.attachment.model.AttachmentModel> newList) {
        attachmentViewGroup.setAttachmentList(newList);
    }

    @Override
    public void onUploadProgress(ArrayList<UploadBaseModel> uploading, ArrayList<UploadBaseModel> successed, ArrayList<UploadBaseModel> failed) {
        Logger.debug("submitting", "onUpload uploading:" + uploading.size() + "successed: " + successed.size() + " failed: " + failed.size());
        // Saves once every model in the queue has succeeded: with 3 attachments, a successed size
        // of 3 equals all 3 and triggers the save. An empty queue never matches because of the
        // non-zero check, and submit saves directly in that case.
        if (successed.size() == uploadingQueue.getAllModels().size() && successed.size() != 0) {
            saveTaskResult();
        }
        // Runs after a possible save, so the label and counts follow every progress report.
        refreshSubmitState();
    }

    @Override
    public void onUploadAdded(UploadBaseModel model) {
        Logger.debug("submitting", "onAdd :" + model);
        refreshSubmitState();
    }

    @Override
    public void onUploadRemoved(UploadBaseModel model) {
        Logger.debug("submitting", "onRemove :" + model);
        refreshSubmitState();
    }

    @Override
    public void onUploadRemovedFromList(UploadBaseModel model) {
        Logger.debug("submitting", "onRemoveFromListView :" + model);
        refreshSubmitState();
    }

    @Override
    public void onUploadCleared() {
        Logger.debug("submitting", "onClear");
        refreshSubmitState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the server for the task result instance id for this user and task, writes it into the
     * queue and into each queued upload's params, then runs callback. The submit button is
     * disabled while the request runs so it cannot be tapped again, and it is enabled again on
     * every outcome.
     */
    private void fetchTaskResultId(long taskId, Runnable callback) {

        // An absent session user id is sent as an empty string.
        String userId = "";
        if (UserSession.getInstance().getUserId() != null) {
            userId = UserSession.getInstance().getUserId();
        }

        submitButtonText.setEnabled(false);
        try {
            Call<ApiResponse<TaskResult>> taskResultIdCall = ClassroomApi.ApiClientFactory().getTaskResultId(userId, taskId);
            taskResultIdCall.enqueue(new ApiCallback<ApiResponse<TaskResult>>() {
                @Override
                public void onSuccess(Call<ApiResponse<TaskResult>> call, Response<ApiResponse<TaskResult>> response) {
                    // The button is enabled again even when the body lacks data; in that case
                    // nothing is stamped and callback does not run.
                    submitButtonText.setEnabled(true);
                    if (response.body() != null && response.body().data != null) {
                        uploadingQueue.instanceId = response.body().data.getId();

                        // every queued upload has to carry the task result instance id
                        for (UploadBaseModel model : uploadingQueue.getAllModels()) {
                            HashMap<String, String> params = model.getParams();
                            params.put("instance_id", String.valueOf(uploadingQueue.instanceId));
                        }

                        Logger.debug("submitting", "get task result id success..");

                        if (callback != null) {
                            callback.run();
                        }
                    }
                }

                @Override
                public void onError(Call<ApiResponse<TaskResult>> call, Throwable t) {
                    String msg = t.getMessage() == null ? "" : t.getMessage();
                    // Request exceptions keep their own message; any other throwable is replaced
                    // by the generic request-failure string.
                    if (!(t instanceof RequestErrors.RequestException)) {
                        msg = getResources().getString(R.string.reqeust_failure_tip);
                    }
                    ToastHelper.show(activityContext, msg);
                    submitButtonText.setEnabled(true);
                }
            });
        } catch (Exception ex) {
            // Covers failures while building or enqueuing the call, before any callback can run.
            ex.printStackTrace();
            ToastHelper.show(activityContext, "获取任务成果id失败");
            submitButtonText.setEnabled(true);
        }
    }

    /**
     * Saves the answer content and time for the task. On success it opens the result screen for
     * the same task and map id and closes the screens of the task flow; on failure it restores the
     * submit label and button.
     */
    private void saveTaskResult() {
        Logger.debug("submitting", "saveTaskResult....");

        String userId = "";
        if (UserSession.getInstance().getUserId() != null) {
            userId = UserSession.getInstance().getUserId();
        }

        submitButtonText.setEnabled(false);
        try {
            // doTaskUseTime is cast from long to int for the API call.
            Call<ApiResponse> saveCall = ClassroomApi.ApiClientFactory().saveTaskResult(userId, taskId, (int) doTaskUseTime, doTaskContent);
            saveCall.enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {

                    Intent intent = new Intent(activityContext, SdutentTaskResultActivity.class);
                    intent.putExtra("task_id", taskId);
                    intent.putExtra("task_map_id", taskMapId);
                    activityContext.startActivity(intent);
                    // The button is not enabled again on this path, since this screen is finished
                    // here along with the new-task, task detail and upload screens.
                    NewTaskActivity.finishInstance();
                    TaskSubmitingActivity.finishInstance();
                    StudentTaskDetailActivity.finishActivity();
                    TaskAttachmentUploadingActivity.finishInstance();
                    sendEvent("task_related_refresh");

                }

                @Override
                public void onError(Call<ApiResponse> call, Throwable t) {
                    ToastHelper.show(activityContext, t.getMessage() == null ? "请求失败" : t.getMessage());
                    submitButtonText.setText("立即提交");
                    submitButtonText.setEnabled(true);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.show(activityContext, "提交任务成果失败");
            submitButtonText.setEnabled(true);
        }
    }

    /**
     * Derives the button label, the status line and the visibility of the upload area from the
     * queue's lists. The label follows the first match among uploading, unstarted and failed, and
     * it stays as it was when none applies, for example when all uploads have succeeded.
     */
    private void refreshSubmitState() {
        if (uploadingQueue.getUploadingModels().size() > 0) {
            submitButtonText.setText("提交中（等待上传）");
        } else if (uploadingQueue.getUnstartedModels().size() > 0) {
            submitButtonText.setText("立即提交");
        } else if (uploadingQueue.getFailedModels().size() > 0) {
            submitButtonText.setText("继续提交");
        }

        if (uploadingQueue.getFailedModels().size() > 0) {
            errorIcon.setVisibility(View.VISIBLE);
            // With 3 attachments, 2 done and 1 failed, the text reads 上传附件2/3（失败1个).
            attachmentStatusText.setText("上传附件" + uploadingQueue.getSuccessModels().size() + "/" + uploadingQueue.getAllModels().size() + "（失败" + uploadingQueue.getFailedModels().size() + "个)");
        } else {
            errorIcon.setVisibility(View.GONE);
            attachmentStatusText.setText("上传附件" + uploadingQueue.getSuccessModels().size() + "/" + uploadingQueue.getAllModels().size());
        }
        // The upload area stays hidden until at least one upload has left the unstarted state, and
        // the spinner shows only while uploads are running.
        if (uploadingQueue.getAllModels().size() == 0 || uploadingQueue.getUnstartedModels().size() == uploadingQueue.getAllModels().size()) {
            uploadLayout.setVisibility(View.GONE);
        } else {
            uploadLayout.setVisibility(View.VISIBLE);

            if (uploadingQueue.getUploadingModels().size() > 0) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes sure the queue has an instance id, then runs submmitRunnable either right away or
     * after the id arrives.
     */
    private void submit() {
        final Runnable submmitRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.debug("submitting", "onSubmit ruanable, mUploadingQueue.getUnstartdModelss().size():" + uploadingQueue.getUnstartedModels().size());
                // Unstarted uploads are started, and the save then waits for onUploadProgress.
                // With none unstarted and none uploading, for example an empty queue, the result
                // is saved at once.
                if (uploadingQueue.getUnstartedModels().size() > 0) {
                    Logger.debug("submitting", "=================startAllTasks====================");
                    uploadingQueue.startAllTasks();
                } else if (uploadingQueue.getUploadingModels().size() == 0) {
                    saveTaskResult();
                }
                refreshSubmitState();
            }
        };

        // the uploads need a task result instance id before they can start
        if (uploadingQueue.instanceId == 0) {
            // The runnable is passed as the callback, so it runs only after the id has been
            // stamped on the uploads.
            fetchTaskResultId(taskId, submmitRunnable);
        } else {
            submmitRunnable.run();
        }
    }
}
