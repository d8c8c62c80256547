/*
 * Mutable, Serializable bean for one task result. It holds the task's title, description, times
 * and type, the result's id, author name and avatar, three counters, the content, status,
 * evaluation, three int flags and attachments. Every field has a plain getter and setter with no
 * checks, so unset fields read as 0 or null.
 */
package com.evrira.doyao.skeleton.task.model;

import com.evrira.doyao.skeleton.attachment.Attachments;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so adding or renaming a field changes the derived one and older
 * serialized instances fail to load.
 */
public class TaskResultInfo implements Serializable {

    /**
     * Task details carry a task_ prefix here, unlike the matching fields in TaskInfo, so mapping
     * between the two classes goes by meaning, not by field name.
     */
    private String task_title;
    private String task_desc;
    /**
     * Times are long values, and this class fixes no unit for them.
     */
    private long task_release_at;
    private long task_deadline_at;
    private String task_type_name;
    private String task_type_subject_name;
    private int task_result_public_tag;
    /**
     * A long here while TaskInfo.id is int, so a value above 2147483647 fits here but not there.
     */
    private long task_result_id;
    private String user_name;
    private String user_avatar;
    /**
     * A long whose unit is not set anywhere in this class.
     */
    private long duration_num;
    private long first_submited_at;
    /**
     * The three counters are long, so they pass 2147483647 without wrapping.
     */
    private long admired_num;
    private long stored_num;
    private long comments_num;
    private String content;
    /**
     * An int code, as are evaluate_type and evaluate_value; nothing here ties them to TaskInfo's
     * constants or RESULT_STATE.
     */
    private int map_status;
    private String advice;
    private int evaluate_type;
    private int evaluate_value;
    /**
     * is_late, is_admired and is_stored are ints, not booleans, so any int is accepted: a value of
     * 2 passes a nonzero test but fails a test for 1.
     */
    private int is_late;
    private int is_admired;
    private int is_stored;
    /**
     * Serialization needs this list and every Attachments element to be serializable, or
     * writeObject throws NotSerializableException.
     */
    private List<Attachments> attachments;

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public String getTask_desc() {
        return task_desc;
    }

    public void setTask_desc(String task_desc) {
        this.task_desc = task_desc;
    }

    public long getTask_release_at() {
        return task_release_at;
    }

    public void setTask_release_at(long task_release_at) {
        this.task_release_at = task_release_at;
    }

    public long getTask_deadline_at() {
        return task_deadline_at;
    }

    public void setTask_deadline_at(long task_deadline_at) {
        this.task_deadline_at = task_deadline_at;
    }

    public String getTask_type_name() {
        return task_type_name;
    }

    public void setTask_type_name(String task_type_name) {
        this.task_type_name = task_type_name;
    }

    public String getTask_type_subject_name() {
        return task_type_subject_name;
    }

    public void setTask_type_subject_name(String task_type_subject_name) {
        this.task_type_subject_name = task_type_subject_name;
    }

    public int getTask_result_public_tag() {
        return task_result_public_tag;
    }

    public void setTask_result_public_tag(int task_result_public_tag) {
        this.task_result_public_tag = task_result_public_tag;
    }

    public long getTask_result_id() {
        return task_result_id;
    }

    public void setTask_result_id(long task_result_id) {
        this.task_result_id = task_result_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public long getDuration_num() {
        return duration_num;
    }

    public void setDuration_num(long duration_num) {
        this.duration_num = duration_num;
    }

    public long getFirst_submited_at() {
        return first_submited_at;
    }

    public void setFirst_submited_at(long first_submited_at) {
        this.first_submited_at = first_submited_at;
    }

    public long getAdmired_num() {
        return admired_num;
    }

    public void setAdmired_num(long admired_num) {
        this.admired_num = admired_num;
    }

    public long getStored_num() {
        return stored_num;
    }

    public void setStored_num(long stored_num) {
        this.stored_num = stored_num;
    }

    public long getComments_num() {
        return comments_num;
    }

    public void setComments_num(long comments_num) {
        this.comments_num = comments_num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMap_status() {
        return map_status;
    }

    public void setMap_status(int map_status) {
        this.map_status = map_status;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public int getEvaluate_type() {
        return evaluate_type;
    }

    public void setEvaluate_type(int evaluate_type) {
        this.evaluate_type = evaluate_type;
    }

    public int getEvaluate_value() {
        return evaluate_value;
    }

    public void setEvaluate_value(int evaluate_value) {
        this.evaluate_value = evaluate_value;
    }

    public int getIs_late() {
        return is_late;
    }

    public void setIs_late(int is_late) {
        this.is_late = is_late;
    }

    public int getIs_admired() {
        return is_admired;
    }

    public void setIs_admired(int is_admired) {
        this.is_admired = is_admired;
    }

    public int getIs_stored() {
        return is_stored;
    }

    public void setIs_stored(int is_stored) {
        this.is_stored = is_stored;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list appear in getAttachments and
     * in serialized output.
     */
    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }
}
