/*
 * Shows a ranking of my results, each as a title with a count on the right. A click opens
 * MyTaskResultSimpleActivity with that result's task id and task map id. The adapter reads from
 * the list it was given, so the owner changes that list and calls notifyDataSetChanged to refresh.
 */
package com.baidu.classroom.adapter.task;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.user.MyTaskResultSimpleActivity;
import com.baidu.classroom.model.task.TaskModel;

import java.util.ArrayList;

/**
 * My results ranked by how often they were praised or stored: title and count; a row opens my
 * result of that task.
 */
public class TaskListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<TaskModel> tasks;
    private final LayoutInflater inflater;

    public TaskListAdapter(Context context, ArrayList<TaskModel> tasks) {
        this.context = context;
        this.tasks = tasks;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public TaskModel getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they identify a row only for the list's current order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the shared left/right text row layout: the title goes on the left and the count on
        // the right.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.common_view_leftright_simple_text_list_item, parent, false);
        final TaskModel model = tasks.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(model.getTitle());
        ((TextView) view.findViewById(R.id.right_tv)).setText(String.valueOf(model.getValue()));
        // The listener is replaced on every bind, so a recycled row always opens the task of the
        // model it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyTaskResultSimpleActivity.class);
                intent.putExtra("task_id", model.getTaskId());
                intent.putExtra("task_map_id", model.getTaskMapId());
                context.startActivity(intent);
            }
        });
        return view;
    }
}
