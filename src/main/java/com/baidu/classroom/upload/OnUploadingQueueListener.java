/*
 * Callbacks a queue uses to report list changes and upload progress; onUpload receives
 * status-filtered lists of the queue's models (uploading, succeeded and failed), with unstarted
 * models left out.
 */
package com.baidu.classroom.upload;

import com.baidu.classroom.upload.uploadModel.UploadModel;

import java.util.ArrayList;

/**
 * @Package com.baidu.classroom.upload.OnUploadingQueueListener
 * @Description: 上传文件页面回调
 */
public interface OnUploadingQueueListener {
    void onAdd(UploadModel uploadModel);
    void onRemove(UploadModel uploadModel);
    /**
     * 在UploadingListView中remove model。
     * @param uploadModel
     */
    void onRemoveFromListView(UploadModel uploadModel);
    void onClear();
    void onUpload(ArrayList<UploadModel> uploadingModels,
                  ArrayList<UploadModel> successedModels,
                  ArrayList<UploadModel> failedModels);
}
