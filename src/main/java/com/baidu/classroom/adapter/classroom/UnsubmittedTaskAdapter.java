package com.baidu.classroom.adapter.classroom;

import android.content.Context;

import com.baidu.classroom.task.adapter.StudentTaskListAdapter;
import com.evrira.doyao.skeleton.task.Task;

import java.util.ArrayList;

/**
 * A classroom's tasks still to do (or sent back), drawn and opened like the home task list.
 */
public class UnsubmittedTaskAdapter extends StudentTaskListAdapter {

    public UnsubmittedTaskAdapter(Context context, ArrayList<Task> data) {
        super(context, data);
    }
}
