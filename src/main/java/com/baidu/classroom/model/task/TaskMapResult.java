package com.baidu.classroom.model.task;

/**
 * Reply of taking on a task: the id of the student's new task map.
 */
public class TaskMapResult {

    private long task_map_id;

    public long getTaskMapId() {
        return task_map_id;
    }
}
