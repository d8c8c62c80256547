/*
 * Builds a vertical list of task rows as a LinearLayout: a header with two texts, up to maxShowing
 * task rows and, when the list reaches maxShowing, a footer. Everything is created in
 * populateTasks, which stores the listener in a field. Row clicks report their own task with more
 * set to false; a footer click reports null with more set to true.
 */
package com.baidu.classroom.blocks.classroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.model.task.TaskModel;

import java.util.ArrayList;

public class SimpleTaskHeaderMoreListBlock extends LinearLayout {
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<TaskModel> tasks = new ArrayList<TaskModel>();
	private OnTaskClickListener clickListener;

	public SimpleTaskHeaderMoreListBlock(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public SimpleTaskHeaderMoreListBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	

	/**
	 * A null tasks list keeps the previous tasks and does not remove the existing child views
	 * before the new header and rows are added.
	 */
	public void populateTasks(ArrayList<TaskModel> tasks, String title, String titleRight, int maxShowing, OnTaskClickListener clickListener) {
		
		if (tasks != null) {
			this.tasks.clear();
			this.removeAllViews();
			this.tasks.addAll(tasks);
		}
		
		// Click handlers read this field when a click happens, so they use the most recent
		// listener, which may be null.
		this.clickListener = clickListener;
		
		//Title
		View v = inflater.inflate(R.layout.common_view_double_text_header, this, false);
		TextView titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText(title);
		TextView rightView = (TextView) v.findViewById(R.id.right_tv);
		rightView.setText(titleRight);
		this.addView(v);
		
		// Both bounds apply: with maxShowing 3, five tasks give three rows and two tasks give two.
		for (int i=0; i<maxShowing && i<this.tasks.size(); i++) {
			View itemView = inflater.inflate(R.layout.common_view_leftright_simple_text_list_item, this, false);
			TextView itemTitle = (TextView) itemView.findViewById(R.id.title);
			TextView right_tv = (TextView) itemView.findViewById(R.id.right_tv);
			
			// Each row captures its own final task, so a click reports the task for that row.
			final TaskModel task = this.tasks.get(i);
			itemTitle.setText(task.getTitle());
			right_tv.setText("" + task.getValue());
			this.addView(itemView);

			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SimpleTaskHeaderMoreListBlock.this.clickListener != null) {
						SimpleTaskHeaderMoreListBlock.this.clickListener.onTaskClick(task, false);
					}
				}
			});
		}
		
		// The check is >=, so exactly maxShowing tasks still get the footer, and a maxShowing of 0
		// shows the footer with no rows.
		if (this.tasks.size()>=maxShowing) {
			View footerv = inflater.inflate(R.layout.common_view_simple_text_footer, this, false);
			TextView footerTitle = (TextView) footerv.findViewById(R.id.title);
			footerTitle.setText("查看更多");
			this.addView(footerv);
			footerv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SimpleTaskHeaderMoreListBlock.this.clickListener != null) {
						SimpleTaskHeaderMoreListBlock.this.clickListener.onTaskClick(null, true);
					}
				}
			});
		}
	}
	
	public interface OnTaskClickListener {
         /**
          * more is true only for the footer click, in which case task is null.
          */
         void onTaskClick(TaskModel task, boolean more);
	}

}
