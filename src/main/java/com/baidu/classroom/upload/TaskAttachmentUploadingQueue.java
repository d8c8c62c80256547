/*
 * Uploads task attachments and deletes them on the server when they leave the queue. doUpload
 * sends each model's file through UploadingCenter and stores the returned Call on the model so the
 * base class can cancel it. It sets the status to 1, and the callbacks then set 2 or 3, with the
 * listener sent status snapshots after each change. When a model is removed, the onRemove hook
 * uses the stored upload result and the userId, taskId and instanceType fields to ask the API to
 * delete the attachment.
 */
package com.baidu.classroom.upload;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.classroom.upload.uploadModel.TaskAttachmentUploadModel;
import com.baidu.classroom.upload.uploadModel.TaskAttachmentUploadResult;
import com.baidu.classroom.upload.uploadModel.UploadModel;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Package com.baidu.classroom.upload
 * @Description: 任务附件上传队列
 */
public class TaskAttachmentUploadingQueue  extends BaseUploadingQueue {

    /**
     * Used only to show toasts when deletion fails; when it is null, no toast is shown.
     */
    public Context context;
    /**
     * userId, taskId and instanceType are sent with every delete request, so they should be set
     * before any model is removed.
     */
    public String userId;
    public long taskId;
    public int instanceType;

    @Override
    protected void onRemove(UploadModel model) {
        super.onRemove(model);
        // Only task attachment models carry an upload result, so other models skip deletion.
        if(model instanceof TaskAttachmentUploadModel) {
            TaskAttachmentUploadModel taskAttachmentUploadModel = (TaskAttachmentUploadModel) model;
            doRemoveAttachment(taskAttachmentUploadModel);
        }
    }

    @Override
    public void doUpload(UploadModel model) {
        if (model != null) {
            File file = null;
            // An empty or missing path leaves file null, and the upload proceeds without a file.
            if (!TextUtils.isEmpty(model.getFilePath())) {
                file = new File(model.getFilePath());
            }
            String key = null;
            // The key is "content" only when params exist and their file_id is empty; otherwise it
            // stays null. For example, params with file_id "" give "content", while null params or
            // a set file_id leave null.
            if (model.getParams() != null && TextUtils.isEmpty((CharSequence)model.getParams().get("file_id"))) {
                key = "content";
            }

            try{
                Call call = UploadingCenter.shared().uploadFile(
                        model.getUploadUrl(),
                        new UploadingCenter.ResultCallback<TaskAttachmentUploadResult>() {

                            @Override
                            public void onError(Call call, Exception e) {
                                // A transport error marks the model failed (3) and reports the new
                                // snapshot.
                                model.setUploadStatus(3);
                                if (getOnUploadingQueueListener() != null) {
                                    getOnUploadingQueueListener().onUpload(
                                            getUploadingModelss(),
                                            getSuccessedModelss(),
                                            getFailedModelss());
                                }
                            }

                            @Override
                            public void onResponse(TaskAttachmentUploadResult response, Call call) {

                                // The raw response is kept even when it reports failure, so
                                // doRemoveAttachment can read it later.
                                if(model instanceof TaskAttachmentUploadModel) {
                                    TaskAttachmentUploadModel taskAttachmentUploadModel = (TaskAttachmentUploadModel) model;
                                    taskAttachmentUploadModel.setUploadResult(response);
                                }
                                // Success needs a non-null response whose result code equals
                                // API_RESULT_SUCCESS; anything else counts as failed (3).
                                if (response != null && response.getResult() == TaskAttachmentUploadResult.API_RESULT_SUCCESS) {
                                    model.setUploadStatus(2);
                                    if (getOnUploadingQueueListener() != null) {
                                        getOnUploadingQueueListener().onUpload(
                                                getUploadingModelss(),
                                                getSuccessedModelss(),
                                                getFailedModelss());
                                    }
                                } else {
                                    model.setUploadStatus(3);
                                    if (getOnUploadingQueueListener() != null) {
                                        getOnUploadingQueueListener().onUpload(
                                                getUploadingModelss(),
                                                getSuccessedModelss(),
                                                getFailedModelss());
                                    }
                                }
                            }

                            @Override
                            public void onProgress(long val, long total, boolean done) {
                                // Progress only updates the byte counts on the model; the listener
                                // is not called here, so views must read these fields themselves.
                                model.setSendByte(val);
                                model.setTotalByte(total);
                            }
                        },
                        file,
                        key,
                        model.getParams());
                // Storing the call lets stopTask cancel it and lets startTask see that an upload
                // already exists.
                model.setUploadRequest(call);
            } catch (Exception e) {
                e.printStackTrace();
                // A setup failure stores no call, marks the model failed, and returns before the
                // uploading status below is set.
                model.setUploadStatus(3);
                if (getOnUploadingQueueListener() != null) {
                    getOnUploadingQueueListener().onUpload(
                            getUploadingModelss(),
                            getSuccessedModelss(),
                            getFailedModelss());
                }
                return;
            }

            // The status becomes uploading only after the call has been created.
            model.setUploadStatus(1);
            if (getOnUploadingQueueListener() != null) {
                getOnUploadingQueueListener().onUpload(
                        getUploadingModelss(),
                        getSuccessedModelss(),
                        getFailedModelss());
            }
        }
    }

    public void doRemoveAttachment(TaskAttachmentUploadModel model) {
        // Skips models that were never uploaded, that have no data, or whose attachment id is 0,
        // since there is nothing to delete.
        if(model.getUploadResult() != null && model.getUploadResult().getData()!=null && model.getUploadResult().getData().getAid()!=0) {
            Map<String, Object> requestparam = new HashMap<>();

            // The id is narrowed to int, as taskId is below, to match the delete call's int
            // parameters.
            int attachmentId = (int)model.getUploadResult().getData().getAid();

            // These map entries are signed by singParams and sent alongside the same values passed
            // as direct arguments.
            requestparam.put("user_id", userId);
            requestparam.put("attachment_id", attachmentId);
            requestparam.put("instance_id", taskId);
            requestparam.put("instance_type", instanceType);

            try {
                retrofit2.Call<ApiResponse> delAttachmentCall = Skeleton.component().interactorApiService()
                        .delAttachment(userId, (int) taskId, instanceType, attachmentId,ApiConstants.ApiClientHelper.singParams(requestparam));

                // Runs asynchronously, and a successful response is ignored.
                delAttachmentCall.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {

                    }

                    @Override
                    public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                        // Shows the failure message, or a fixed fallback text when the throwable
                        // has no message.
                        if (context != null)
                            Toasts.show(context, t.getMessage() == null ? "请求失败" : t.getMessage());
                    }
                });
            } catch (ApiException e) {
                // Thrown by the signing or call building above; it is reported with a toast and
                // not retried.
                e.printStackTrace();
                if (context != null)
                    Toasts.show(context, "删除附件失败");
            }
        }
    }
}
