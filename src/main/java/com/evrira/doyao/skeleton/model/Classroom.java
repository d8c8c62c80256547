/*
 * Holds one class as it is read from the server's JSON. The field names are the JSON keys as
 * Gson's default naming binds them, so renaming a field breaks binding. Only getters are offered.
 */
package com.evrira.doyao.skeleton.model;

/**
 * A class the student belongs to, as student/classroom/list answers it.
 */
public class Classroom extends BaseModel {
    private static final long serialVersionUID = 1L;

    private long id;
    /** join code */
    private String code;
    private String name;
    private String creator_user_name;
    private String creator_avatar;
    /**
     * Task counts come as the server sends them; nothing here keeps them non-negative.
     */
    private int unsubmited_task_num;
    private int back_task_num;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCreator_user_name() {
        return creator_user_name;
    }

    public String getCreator_avatar() {
        return creator_avatar;
    }

    public int getUnsubmited_task_num() {
        return unsubmited_task_num;
    }

    public int getBack_task_num() {
        return back_task_num;
    }
}
