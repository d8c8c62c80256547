/*
 * Read-only holder for an attachment upload reply; no code here assigns its fields.
 */
package com.baidu.classroom.upload.uploadModel;

/**
 * @Package com.baidu.classroom.upload.uploadModel
 * @Description: attachment/upload 的返回 {result, description, data:{aid}}
 */
public class TaskAttachmentUploadResult {

    /**
     * A result of 0 marks success. Fields default to 0, so an object whose fields were never set
     * also reads as success.
     */
    public static final int API_RESULT_SUCCESS = 0;

    private int result;
    private String description;
    private TaskAttachmentUploadResultData data;

    public int getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    public TaskAttachmentUploadResultData getData() {
        return data;
    }
}
