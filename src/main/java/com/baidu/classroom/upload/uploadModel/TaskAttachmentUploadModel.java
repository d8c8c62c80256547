/*
 * Upload queue entry that also carries a TaskAttachmentUploadResult. That field is null until
 * setUploadResult is called.
 */
package com.baidu.classroom.upload.uploadModel;

/**
 * @Package com.baidu.classroom.upload.uploadModel
 * @Description: 任务附件上传model, 保存服务端返回的上传结果
 */
public class TaskAttachmentUploadModel extends UploadModel {

    private TaskAttachmentUploadResult uploadResult;

    public TaskAttachmentUploadResult getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(TaskAttachmentUploadResult uploadResult) {
        this.uploadResult = uploadResult;
    }
}
