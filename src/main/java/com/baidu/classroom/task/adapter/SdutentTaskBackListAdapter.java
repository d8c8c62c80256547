/*
 * Adapts a list of TaskBack records into view_task_back_list_item rows for a list widget. getView
 * reuses a recycled row when it carries a ChildViewCache tag, and otherwise inflates a new row and
 * looks up its child views once. bindViews then fills those children from the record at that
 * position. The adapter reads the caller's list directly, so the caller owns it, and changes
 * appear only when the widget next asks for views.
 */
package com.baidu.classroom.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.classroom.task.DateTimeHelper;
import com.baidu.classroom.task.R;
import com.baidu.classroom.task.activity.HttpAttachmentUtil;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.evrira.doyao.skeleton.task.model.TaskBack;

import java.util.ArrayList;
import java.util.Date;

public class SdutentTaskBackListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<TaskBack> mTaskBackList;
	private Context mContext;

	public SdutentTaskBackListAdapter(Context context,
			ArrayList<TaskBack> data) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference and read by getCount, getItem and bindViews, so a null
		// list fails on the first getCount call.
		mTaskBackList = data;
	}

	@Override
	public int getCount() {
		return mTaskBackList.size();
	}

	@Override
	public TaskBack getItem(int position) {
		return mTaskBackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id shifts whenever earlier items are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildViewCache views = null;
		// A recycled row without a tag is treated like no row and replaced by a fresh inflation.
		if (convertView != null && convertView.getTag() != null) {
			views = (ChildViewCache) convertView.getTag();
		} else {
			views = new ChildViewCache();
			convertView = mInflater.inflate(
					R.layout.view_task_back_list_item, parent, false);

			views.back_use_time_tv = (TextView) convertView
					.findViewById(R.id.back_use_time_tv);

			views.back_create_time_tv = (TextView) convertView
					.findViewById(R.id.back_create_time_tv);
			views.back_is_late = (TextView) convertView
					.findViewById(R.id.back_is_late);
			views.back_content_tv = (TextView) convertView
					.findViewById(R.id.back_content_tv);
			views.teacher_advice = (TextView) convertView
					.findViewById(R.id.teacher_advice);
			views.attachment_view_group = (AttachmentViewGroup) convertView
					.findViewById(R.id.attachment_view_group);

			views.v = convertView;
		}

		bindViews(views, position);
		// Tagging the row lets its next recycled use skip the findViewById lookups.
		convertView.setTag(views);
		return convertView;
	}

	private void bindViews(final ChildViewCache views, final int childPosition) {

		// Every view is set in both branches below because a recycled row still shows the previous
		// record's text and visibility.
		final TaskBack model = mTaskBackList.get(childPosition);

		// A duration of 0 or below leaves the use-time text empty rather than showing a zero time.
		if (model.getDuration_num() > 0)
			views.back_use_time_tv.setText("用时"
					+ DateTimeHelper.useTime(model.getDuration_num()));
		else
			views.back_use_time_tv.setText("");

		// submited_at is in seconds and Date wants milliseconds, so 3600 becomes 3,600,000. Values
		// of 0 or below clear the text.
		if (model.getSubmited_at() > 0)
			views.back_create_time_tv.setText(DateTimeHelper
					.parseYMDHM(new Date(model.getSubmited_at() * 1000)));
		else
			views.back_create_time_tv.setText("");

		// Only an is_late value of exactly 1 shows the late marker; any other value hides it.
		if (model.getIs_late() == 1) {
			views.back_is_late.setVisibility(View.VISIBLE);
		} else {
			views.back_is_late.setVisibility(View.GONE);
		}

		if (model.getContent() != null)
			views.back_content_tv.setText(model.getContent());
		else
			views.back_content_tv.setText("");

		// A null attachment field hides the group but leaves its earlier list in place. A non-null
		// field is converted by HttpAttachmentUtil before it is handed to the group.
		if (model.getAttachments() != null) {
			views.attachment_view_group.setVisibility(View.VISIBLE);
			views.attachment_view_group.setAttachmentList(HttpAttachmentUtil
					.parseHttpAttachment(model.getAttachments()));
		} else {
			views.attachment_view_group.setVisibility(View.GONE);
		}
		if (model.getAdvice() != null)
			views.teacher_advice.setText(model.getAdvice());
		else
			views.teacher_advice.setText("");

	}

	private class ChildViewCache {

		private TextView back_use_time_tv;
		private TextView back_create_time_tv;
		private TextView back_is_late;
		private TextView back_content_tv;
		private AttachmentViewGroup attachment_view_group;
		private TextView teacher_advice;
		private View v;
	}
}
