/*
 * Holds one long attachment id behind a plain getter and setter.
 */
package com.baidu.classroom.upload.uploadModel;

public class TaskAttachmentUploadResultData {

    private long aid;

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

}
