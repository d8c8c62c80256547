package com.baidu.classroom.model.achievement;

/**
 * A medal a student earned in a classroom, for one of the student's results.
 */
public class Achievement {

    private long id;
    private String title;
    private String icon;
    private long classroom_id;
    private long task_id;
    private long task_map_id;
    private long created_at;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }



    public long getCreateTime() {
        return created_at;
    }
}
