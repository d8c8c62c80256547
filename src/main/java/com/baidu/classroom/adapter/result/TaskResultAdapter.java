/*
 * Fills rows from a list of TaskResult: author portrait and name, time used, answer text, and the
 * praise, comment and store counts. A click opens SdutentTaskResultSimpleActivity with the
 * result's task id and task map id. The click is ignored while the given content layout is not on
 * screen. When a result carries no task id of its own, the task id given to the adapter is sent
 * instead.
 */
package com.baidu.classroom.adapter.result;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.task.SdutentTaskResultSimpleActivity;
import com.baidu.classroom.model.task.TaskResult;
import com.baidu.skeleton.util.DateFormatter;
import com.baidu.skeleton.util.ImageLoader;

import java.util.ArrayList;

/**
 * Classmates' public results of one task: author, answer and counters; a row opens the result.
 */
public class TaskResultAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<TaskResult> results;
    private final RelativeLayout contentLayout;
    private final long taskId;
    private final LayoutInflater inflater;

    public TaskResultAdapter(Context context, ArrayList<TaskResult> results, RelativeLayout contentLayout,
            long taskId) {
        this.context = context;
        this.results = results;
        this.contentLayout = contentLayout;
        this.taskId = taskId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public TaskResult getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are result ids, so a row keeps its id when the list is reordered.
        return results.get(position).getResultId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are refilled completely, including a new click listener, so a reused row
        // opens the result it now shows.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.view_task_result_list_item, parent, false);
        final TaskResult result = results.get(position);
        // base_portrait_default is the image passed for users whose portrait is missing.
        ImageLoader.displayImage(context, result.getUserPortrait(), R.drawable.base_portrait_default,
                (ImageView) view.findViewById(R.id.headportait_iv));
        ((TextView) view.findViewById(R.id.name_tv)).setText(result.getUserName());
        ((TextView) view.findViewById(R.id.use_time_tv)).setText("用时 " + DateFormatter.formatDuration(result.getUseTime()));
        ((TextView) view.findViewById(R.id.content_tv)).setText(result.getContent());
        ((TextView) view.findViewById(R.id.praise_tv)).setText(String.valueOf(result.getPraiseCount()));
        ((TextView) view.findViewById(R.id.comment_tv)).setText(String.valueOf(result.getCommentCount()));
        ((TextView) view.findViewById(R.id.reserve_tv)).setText(String.valueOf(result.getReserveCount()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is false when the layout or any of its parents is not visible. Clicks
                // are dropped then, for example while a status view covers the list. A null layout
                // never blocks.
                if (contentLayout != null && !contentLayout.isShown()) {
                    return;
                }
                Intent intent = new Intent(context, SdutentTaskResultSimpleActivity.class);
                // Example: a result with task id 0 in an adapter built for task 42 opens with
                // task_id 42. A non-zero task id on the result is used as is.
                intent.putExtra("task_id", result.getTaskId() != 0 ? result.getTaskId() : taskId);
                intent.putExtra("task_map_id", result.getTaskMapId());
                context.startActivity(intent);
            }
        });
        return view;
    }
}
