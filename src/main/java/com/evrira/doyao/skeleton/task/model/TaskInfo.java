/*
 * Mutable, Serializable bean for a task's details (title, type, subject, timestamps, attachment
 * list, status and evaluation), each behind a plain getter and setter with no checks. It also
 * defines the int status codes 1 to 6 and the RESULT_STATE grade enum. Nothing in the class ties
 * those codes to map_status, or the enum to result_evaluate_value.
 */
package com.evrira.doyao.skeleton.task.model;

import com.evrira.doyao.skeleton.attachment.Attachments;

import java.io.Serializable;
import java.util.List;

public class TaskInfo implements Serializable {
    private String title;
    private String type_name;
    private long deadline_at;
    /**
     * An int here, like task_map_id, while Task holds both as long; copying from Task needs a
     * narrowing cast, which drops the high bits of values beyond int range.
     */
    private int id;
    /**
     * Serializing an instance succeeds only if the stored list and every Attachments element are
     * serializable; otherwise writeObject throws NotSerializableException.
     */
    private List<Attachments> attachments;
    private String desc;
    private long release_at;
    private int task_map_id;
    private int evaluate_type;
    private String subject_name;
    private int urged_num;
    private int map_status;
    /**
     * Enum fields serialize by constant name, so renaming a RESULT_STATE constant stops older
     * serialized instances from loading.
     */
    private RESULT_STATE result_state;
    private int result_evaluate_value;

    /**
     * Codes start at 1, while Task.Task_Status ordinals start at 0, so the codes line up with
     * ordinal plus one by name except at 5, which is HASKCHECK_NOUPLOAD here and UNKNOW there.
     */
    public final static int UNUPLOAD=1;
    public final static int HASBACK=2;
    public final static int SUBMIT=3;
    public final static int HASCHECK=4;
    public final static int HASKCHECK_NOUPLOAD=5;
    public final static int SETSUBMIT = 6;    //交作业了

    /**
     * Twelve grades declared from 优+ to 差-, three per level, so ordinal() and compareTo give 优+
     * the value 0 and 差- the value 11.
     */
    public enum RESULT_STATE{
        YOUJIA("优+"), YOU("优"), YOUJIAN("优-"),
        LIANGJIA("良+"), LIANG("良"), LIANGJIAN("良-"),
        ZHONGJIA("中+"), ZHONG("中"), ZHONGJIAN("中-"),
        CHAJIA("差+"), CHA("差"), CHAJIAN("差-");
        private final String staeName;
        /**
         * Runs once per constant when the enum loads, storing that constant's display label.
         */
        RESULT_STATE(String staeName) {
            this.staeName=staeName;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public long getDeadline_at() {
        return deadline_at;
    }

    public void setDeadline_at(long deadline_at) {
        this.deadline_at = deadline_at;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getAttachments.
     */
    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getRelease_at() {
        return release_at;
    }

    public void setRelease_at(long release_at) {
        this.release_at = release_at;
    }

    public int getTask_map_id() {
        return task_map_id;
    }

    public void setTask_map_id(int task_map_id) {
        this.task_map_id = task_map_id;
    }

    public int getEvaluate_type() {
        return evaluate_type;
    }

    public void setEvaluate_type(int evaluate_type) {
        this.evaluate_type = evaluate_type;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public int getUrged_num() {
        return urged_num;
    }

    public void setUrged_num(int urged_num) {
        this.urged_num = urged_num;
    }

    public int getMap_status() {
        return map_status;
    }

    public void setMap_status(int map_status) {
        this.map_status = map_status;
    }

    public RESULT_STATE getResult_state() {
        return result_state;
    }

    public void setResult_state(RESULT_STATE result_state) {
        this.result_state = result_state;
    }

    public int getResult_evaluate_value() {
        return result_evaluate_value;
    }

    public void setResult_evaluate_value(int result_evaluate_value) {
        this.result_evaluate_value = result_evaluate_value;
    }
}
