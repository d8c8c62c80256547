/*
 * Feeds a grid of Classroom items: each cell shows the class code, name, creator name and avatar
 * plus a badge of unsubmitted and returned task counts, and tapping a cell opens
 * SdutentClassDetailActivity for that class. getView reuses recycled cells through a
 * ChildViewCache kept in the view tag, and bindViews sets every field on each call so nothing from
 * a previously shown class remains.
 */
package com.baidu.classroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.classroom.SdutentClassDetailActivity;
import com.evrira.doyao.common.widget.CircleImageView;
import com.evrira.doyao.skeleton.model.Classroom;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyClassGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Classroom> mClassroomList;


	/**
	 * The list is kept by reference, not copied, so changes to it appear after
	 * notifyDataSetChanged; it must be non-null because getCount calls size() on it.
	 */
	public MyClassGridAdapter(Context context
			, ArrayList<Classroom> module_data_list
	) {
		super();
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mClassroomList = module_data_list;
	}

	@Override
	public int getCount() {
		return mClassroomList.size();
	}

	@Override
	public Classroom getItem(int position) {
		return mClassroomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildViewCache views;
		View view;
		// A recycled view without a tag cannot supply a cache, so it is treated like no view and a
		// fresh cell is inflated.
		if (convertView == null || convertView.getTag() == null) {
			views = new ChildViewCache();
			view = mInflater.inflate(R.layout.view_myclass_grid_item,
					parent, false);
			views.school_name_tv = (TextView) view.findViewById(R.id.school_name_tv);
			views.code_tv = (TextView) view.findViewById(R.id.code_tv);
			views.teacher_name_tv = (TextView) view.findViewById(R.id.teacher_name_tv);
			views.task_state_checked_tv = (TextView) view.findViewById(R.id.task_state_checked_tv);
			views.header_img = (CircleImageView) view.findViewById(R.id.header_img);
			views.itemView = view;
		} else {
			view = convertView;
			views = (ChildViewCache) view.getTag();
		}
		bindViews(views, position);
		view.setTag(views);
		return view;
	}

	private void bindViews(final ChildViewCache views, int childPosition) {
		final Classroom model = mClassroomList.get(childPosition);
		// Missing fields get empty text so a reused cell does not keep the previous class's
		// values.
		if (model.getCode() != null) {
			views.code_tv.setText("代码："+model.getCode());
		} else {
			views.code_tv.setText("");
		}
		if (model.getName() != null){
			views.school_name_tv.setText(model.getName());
		} else {
			views.school_name_tv.setText("");
		}

		if (model.getCreator_user_name() != null){
			views.teacher_name_tv.setText(model.getCreator_user_name());
		} else {
			views.teacher_name_tv.setText("");
		}

		// Counts at or below zero count as none. Example: unsubmitted 2 and returned 1 give orange
		// 未交2/打回1; 2 and 0 give 未交2; 0 and 3 give 打回3; 0 and 0 give the grey no-task text with no
		// background.
		if(model.getUnsubmited_task_num()<=0&&model.getBack_task_num()<=0){
			views.task_state_checked_tv.setBackgroundDrawable(null);
			views.task_state_checked_tv.setText("暂无待提交任务~");
			views.task_state_checked_tv.setTextColor(mContext.getResources().getColor(R.color.text_color_normal));
		}else{
			views.task_state_checked_tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.classroom_button_bg));
			views.task_state_checked_tv.setTextColor(mContext.getResources().getColor(R.color.color_button_orange));
			if(model.getUnsubmited_task_num()>0 && model.getBack_task_num()>0){
				views.task_state_checked_tv.setText("未交"+model.getUnsubmited_task_num()+"/打回"+model.getBack_task_num());
			}else if(model.getUnsubmited_task_num()>0){
				views.task_state_checked_tv.setText("未交"+model.getUnsubmited_task_num());
			}else {
				views.task_state_checked_tv.setText("打回"+model.getBack_task_num());
			}
		}
		// Fixed 200x200 center crop for the round avatar with a placeholder while loading; loading
		// into a reused view replaces any earlier request for it.
		Picasso.with(mContext).load(model.getCreator_avatar()).placeholder(R.drawable.defaultpic).resize(200, 200).centerCrop().into(views.header_img);

		// The listener is reset on every bind and captures this position's model, so a recycled
		// cell opens the class it now shows.
		views.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SdutentClassDetailActivity.class);
				intent.putExtra("classroom_id", model.getId());
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * Holds the looked-up child views of one cell so findViewById runs only when a cell is
	 * inflated.
	 */
	private class ChildViewCache {
		private View itemView;
		private TextView teacher_name_tv;     //  老师名称
		private TextView school_name_tv;      //　班级名称
		private TextView code_tv;             //  班级代码
		private TextView task_state_checked_tv;// 班级作业提交情况
		private CircleImageView header_img;
	}
}
