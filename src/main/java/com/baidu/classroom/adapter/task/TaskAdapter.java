package com.baidu.classroom.adapter.task;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.classroom.task.activity.StudentTaskDetailActivity;
import com.baidu.classroom.task.adapter.StudentTaskListAdapter;
import com.evrira.doyao.skeleton.task.Task;

import java.util.ArrayList;

/**
 * A classroom's task rows, drawn and opened like the home task list. After {@link #init()} the
 * rows are missed tasks (released before the student joined, so without a state of their own):
 * each opens the task detail as missed, where the student confirms, takes the task on and does it.
 */
public class TaskAdapter extends StudentTaskListAdapter {

    private final Context context;
    private final ArrayList<Task> tasks;
    private boolean missed;

    public TaskAdapter(Context context, ArrayList<Task> data) {
        super(context, data);
        this.context = context;
        this.tasks = data;
    }

    public void init() {
        missed = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (missed) {
            final Task task = tasks.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudentTaskDetailActivity.class);
                    intent.putExtra("task_id", task.getId());
                    intent.putExtra("task_map_id", task.getTask_map_id());
                    intent.putExtra("task_status", 1);
                    intent.putExtra("task_is_missed", 1);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }
}
