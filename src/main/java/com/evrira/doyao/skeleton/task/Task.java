/*
 * Mutable, Serializable bean for one task: each private field has a plain getter and setter with
 * no checks, so unset fields read as 0 or null. No serialVersionUID is declared, so the JVM
 * derives one from the class shape, and any field change stops older serialized instances from
 * loading.
 */
package com.evrira.doyao.skeleton.task;

import java.io.Serializable;

public class Task implements Serializable {

    /**
     * Ordinals run from 0 to 5 in declaration order. Ordinal plus one matches TaskInfo's int code
     * of the same name for every constant except UNKNOW: its 4 + 1 = 5 lands on HASKCHECK_NOUPLOAD
     * there, while SETSUBMIT gives 5 + 1 = 6, the same as TaskInfo.SETSUBMIT.
     */
    public enum Task_Status{UNUPLOAD, HASBACK, SUBMIT, HASCHECK,UNKNOW,SETSUBMIT};

    /**
     * Kept as long, as is id, while TaskInfo holds both as int; copying back into TaskInfo needs a
     * narrowing cast.
     */
    private long task_map_id;
    private String title;
    private long id;
    private String subject_name;
    private String type_name;
    private int urged_num;
    private long deadline_at;
    private int evaluate_type;
    private int map_status;
    private int result_evaluate_value;

    public long getTask_map_id() {
        return task_map_id;
    }

    public void setTask_map_id(long task_map_id) {
        this.task_map_id = task_map_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getUrged_num() {
        return urged_num;
    }

    public void setUrged_num(int urged_num) {
        this.urged_num = urged_num;
    }

    public long getDeadline_at() {
        return deadline_at;
    }

    public void setDeadline_at(long deadline_at) {
        this.deadline_at = deadline_at;
    }

    public int getEvaluate_type() {
        return evaluate_type;
    }

    public void setEvaluate_type(int evaluate_type) {
        this.evaluate_type = evaluate_type;
    }

    public int getMap_status() {
        return map_status;
    }

    public void setMap_status(int map_status) {
        this.map_status = map_status;
    }

    public int getResult_evaluate_value() {
        return result_evaluate_value;
    }

    public void setResult_evaluate_value(int result_evaluate_value) {
        this.result_evaluate_value = result_evaluate_value;
    }
}
