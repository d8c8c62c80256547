/*
 * Holds the files of one upload session and moves them through the status codes listed on the
 * class. Subclasses supply doUpload, and this class decides when to call it. It also cancels
 * running calls, keeps allModels, and notifies one OnUploadingQueueListener when a model is added
 * or removed and when the queue is cleared. Queues register with UploadingCenter so that a page
 * can find them by queueId.
 */
package com.baidu.classroom.upload;

import com.baidu.classroom.upload.uploadModel.UploadModel;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * @Package com.baidu.classroom.upload.BaseUploadingQueue
 * @Description: base上传页面将要上传的文件队列
 *
 * 上传状态: 0 未开始, 1 上传中, 2 上传成功, 3 上传失败
 */
public abstract class BaseUploadingQueue {

    /**
     * The queue's only store of models, kept in insertion order; getAllModels hands out this live
     * list, while the status getters build new filtered lists.
     */
    private ArrayList<UploadModel> allModels = new ArrayList<UploadModel>();

    public long queueId = 0;

    private OnUploadingQueueListener onUploadingQueueListener;

    public BaseUploadingQueue() {
        // The identity hash serves as the id that UploadingCenter lookups and the upload page's
        // intent extra rely on.
        queueId = hashCode();
    }

    public void registerQueue() {
        UploadingCenter.shared().registerQueue(this);
    }

    public void unRegisterQueue() {
        // Clearing first cancels any running calls before the center drops the queue.
        clearAllTasks();
        UploadingCenter.shared().unRegisterQueue(this);
    }

    public abstract void doUpload(UploadModel model);

    public ArrayList<UploadModel> getAllModels() {
        return allModels;
    }

    /**
     * Builds a new list on each call, so changes to the returned list do not affect the queue.
     */
    public ArrayList<UploadModel> getUploadingModelss() {
        ArrayList<UploadModel> uploadingModelss = new ArrayList<UploadModel>();

        for (UploadModel model : allModels) {
            if (model.getUploadStatus() == 1) {
                uploadingModelss.add(model);
            }
        }

        return uploadingModelss;
    }

    public ArrayList<UploadModel> getSuccessedModelss() {
        ArrayList<UploadModel> successedModelss = new ArrayList<UploadModel>();

        for (UploadModel model : allModels) {
            if (model.getUploadStatus() == 2) {
                successedModelss.add(model);
            }
        }

        return successedModelss;
    }

    public ArrayList<UploadModel> getUnstartdModelss() {
        ArrayList<UploadModel> unstartModelss = new ArrayList<UploadModel>();

        for (UploadModel model : allModels) {
            if (model.getUploadStatus() == 0) {
                unstartModelss.add(model);
            }
        }

        return unstartModelss;
    }

    public ArrayList<UploadModel> getFailedModelss() {
        ArrayList<UploadModel> failedModelss = new ArrayList<UploadModel>();

        for (UploadModel model : allModels) {
            if (model.getUploadStatus() == 3) {
                failedModelss.add(model);
            }
        }

        return failedModelss;
    }

    public OnUploadingQueueListener getOnUploadingQueueListener() {
        return onUploadingQueueListener;
    }

    public void setOnUploadingQueueListener(OnUploadingQueueListener onUploadingQueueListener) {
        this.onUploadingQueueListener = onUploadingQueueListener;
    }

    public void putTaskInQueue(UploadModel model) {
        // Models already present by equals are ignored, and the listener hears only about real
        // additions.
        if (!allModels.contains(model)) {
            allModels.add(model);

            if (onUploadingQueueListener != null) {
                onUploadingQueueListener.onAdd(model);
            }
        }
    }

    /**
     * Follows the same steps as removeTaskFromQueue, except the listener gets onRemoveFromListView
     * instead of onRemove; both end with the onRemove hook.
     */
    public void removeTaskFromQueueListView(UploadModel model) {
        stopTask(model);
        allModels.remove(model);

        if (onUploadingQueueListener != null) {
            onUploadingQueueListener.onRemoveFromListView(model);
        }
        onRemove(model);
    }

    public void removeTaskFromQueue(UploadModel model) {
        stopTask(model);
        allModels.remove(model);

        if (onUploadingQueueListener != null) {
            onUploadingQueueListener.onRemove(model);
        }
        onRemove(model);
    }

    /**
     * Hook that runs after a model has left the list and the listener has been told; it does
     * nothing here.
     */
    protected void onRemove(UploadModel model) {

    }

    public void startTask(UploadModel model) {

        // Uploads when the model has no request yet, or when its status is neither uploading (1)
        // nor succeeded (2). For example, a failed model (3) with an old call restarts, an
        // uploading model (1) with a call is skipped, and a succeeded model (2) with no call still
        // uploads.
        if (model != null
                && (
                (model.getUploadRequest() == null)
                        || ((model.getUploadStatus() != 2
                        && model.getUploadStatus() != 1)
                )
        ))
        {
            doUpload(model);
        }
    }

    /**
     * Cancels the stored call if there is one and resets the status to 0 whatever it was,
     * including succeeded.
     */
    public void stopTask(UploadModel model) {
        if (model != null) {
            Call call = model.getUploadRequest();
            if (call != null) {
                call.cancel();
            }
            model.setUploadStatus(0);
        }
    }

    public void startAllTasks() {
        for (UploadModel model : allModels) {
            startTask(model);
        }
    }

    public void stopAllTasks() {
        for (UploadModel model : allModels) {
            stopTask(model);
        }
    }

    public void clearAllTasks(){
        // Stopping before clearing ensures that no running call is left for models that leave the
        // list.
        stopAllTasks();
        allModels.clear();

        if (onUploadingQueueListener != null) {
            onUploadingQueueListener.onClear();
        }
    }
}
