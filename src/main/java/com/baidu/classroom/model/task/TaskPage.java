package com.baidu.classroom.model.task;

import com.baidu.skeleton.net.PageData;

/**
 * A page of tasks; {@code history_num} counts the tasks released before the student joined.
 */
public class TaskPage<T> extends PageData<T> {

    public int history_num;
}
