/*
 * Deserialized snapshot of one result, with snake_case fields behind getters. Only the praise and
 * store counters and their flags have setters, so they can be changed in place, for example to the
 * count from a PraiseResult or ReserveResult. Several getter pairs read one field:
 * getTeacherAdvice and getTeacherRemark both return advice, getGradeType and getCheckType return
 * evaluate_type, and getGradeValue and getCheckValue return evaluate_value.
 */
package com.baidu.classroom.model.task;

import com.evrira.doyao.skeleton.attachment.Attachments;

import java.io.Serializable;
import java.util.List;

/**
 * A submitted result of a task (mine or a classmate's), with the task it answers, the grade and
 * the praise, store and comment counters as the requesting user sees them.
 */
public class TaskResult implements Serializable {

    private long task_result_id;
    private long task_id;
    private long task_map_id;
    private String task_title;
    private String task_type_name;
    private String task_type_subject_name;
    private long task_release_at;
    private long task_deadline_at;
    private int task_result_public_tag;
    private String user_name;
    private String user_avatar;
    private long duration_num;
    private long first_submited_at;
    private long admired_num;
    private long stored_num;
    private long comments_num;
    /**
     * Flags are kept as ints, as the reply sends them, and the getters return them unchanged.
     */
    private int is_admired;
    private int is_stored;
    private String content;
    private int map_status;
    private int can_cancel;
    private String advice;
    private int evaluate_type;
    private int evaluate_value;
    private int is_late;
    private List<Attachments> attachments;

    public long getResultId() {
        return task_result_id;
    }


    public long getTaskId() {
        return task_id;
    }

    public long getTaskMapId() {
        return task_map_id;
    }

    public String getTitle() {
        return task_title;
    }

    public String getTypeName() {
        return task_type_name;
    }

    /**
     * Returns task_type_subject_name, a string, not a numeric index.
     */
    public String getTypeIndex() {
        return task_type_subject_name;
    }

    /**
     * This is the task's release time, not the result's; the result's own time is getSubmitTime,
     * read from first_submited_at.
     */
    public long getCreateTime() {
        return task_release_at;
    }

    public long getExpiryTime() {
        return task_deadline_at;
    }

    public int getPrivacy() {
        return task_result_public_tag;
    }

    public String getUserName() {
        return user_name;
    }

    public String getUserPortrait() {
        return user_avatar;
    }

    public long getUseTime() {
        return duration_num;
    }

    public long getSubmitTime() {
        return first_submited_at;
    }

    public long getPraiseCount() {
        return admired_num;
    }

    /**
     * The count and its flag have separate setters, so a caller updating after a praise must set
     * both.
     */
    public void setPraiseCount(long count) {
        admired_num = count;
    }

    public long getReserveCount() {
        return stored_num;
    }

    /**
     * Like setPraiseCount, this changes only this object; setIsReserved must be called separately
     * to keep the flag in step.
     */
    public void setReserveCount(long count) {
        stored_num = count;
    }

    public long getCommentCount() {
        return comments_num;
    }

    public int getIsPraised() {
        return is_admired;
    }

    public void setIsPraised(int praised) {
        is_admired = praised;
    }

    public int getIsReserved() {
        return is_stored;
    }

    public void setIsReserved(int reserved) {
        is_stored = reserved;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return map_status;
    }

    public int getCanCancel() {
        return can_cancel;
    }

    public String getTeacherAdvice() {
        return advice;
    }

    public String getTeacherRemark() {
        return advice;
    }

    public int getGradeType() {
        return evaluate_type;
    }

    public int getCheckType() {
        return evaluate_type;
    }

    public int getGradeValue() {
        return evaluate_value;
    }

    public int getCheckValue() {
        return evaluate_value;
    }

    public int getIsLate() {
        return is_late;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }
}
