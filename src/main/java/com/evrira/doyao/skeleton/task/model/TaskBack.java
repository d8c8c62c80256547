/*
 * Describes one returned submission as read from JSON into these fields, exposed through getters
 * only. The id field has no getter, and is_late is an int flag rather than a boolean.
 */
package com.evrira.doyao.skeleton.task.model;

import com.evrira.doyao.skeleton.attachment.Attachments;
import com.evrira.doyao.skeleton.model.BaseModel;

import java.util.List;

/**
 * A submission the teacher sent back, as student/taskResult/backList answers it.
 */
public class TaskBack extends BaseModel {
    private static final long serialVersionUID = 1L;

    private long id;
    private String content;
    private long duration_num;
    /** seconds since the epoch */
    private long submited_at;
    private int is_late;
    private String advice;
    /**
     * Stays null when the JSON has no attachments key, so readers of getAttachments must allow for
     * null.
     */
    private List<Attachments> attachments;

    public String getContent() {
        return content;
    }

    public long getDuration_num() {
        return duration_num;
    }

    public long getSubmited_at() {
        return submited_at;
    }

    public int getIs_late() {
        return is_late;
    }

    public String getAdvice() {
        return advice;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }
}
