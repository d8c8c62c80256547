package com.baidu.classroom.model.task;

import java.io.Serializable;

/**
 * One of my results in a ranking: the task, my map to it, and how often it was praised or stored.
 */
public class TaskModel implements Serializable {

    private long task_id;
    private long task_map_id;
    private String title;
    private int value;

    public long getTaskId() {
        return task_id;
    }

    public long getTaskMapId() {
        return task_map_id;
    }

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }
}
