/*
 * Adapts a list of Task records into task__item_task_list rows, recycling rows through a
 * ChildViewCache tag. bindViews fills each row in order: the title, a subject badge whose color
 * cycles with position, the deadline text and expired tag, a clock icon for statuses 1 and 2, and
 * one of two status areas chosen by map_status. Statuses 4 and 5 show an evaluation mark inside an
 * outlined circle. Its text and color depend on evaluate_type and result_evaluate_value. Each bind
 * also sets a click listener that opens a detail or result activity for that task.
 */
package com.baidu.classroom.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.task.DateTimeHelper;
import com.baidu.classroom.task.R;
import com.baidu.classroom.activitys.task.SdutentTaskResultActivity;
import com.baidu.classroom.task.activity.StudentTaskDetailActivity;
import com.evrira.doyao.skeleton.task.Task;

import java.util.ArrayList;
import java.util.Date;

public class StudentTaskListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Task> mTaskList;
	private Context mContext;

	/**
	 * These are the four badge colors. getIconColor cycles through them, so the pattern repeats
	 * every four rows.
	 */
	private int mIconColorList[] = {
			Color.argb(255, 255, 146, 151),
			Color.argb(255, 82, 217, 203),
			Color.argb(255, 139, 194, 248),
			Color.argb(255, 249, 204, 111)
	};

	public StudentTaskListAdapter(Context context,
			ArrayList<Task> data) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTaskList = data;
	}

	@Override
	public int getCount() {
		return mTaskList.size();
	}

	@Override
	public Task getItem(int position) {
		return mTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildViewCache views = null;
		// A recycled row without a tag is treated like no row and is inflated afresh.
		if (convertView != null && convertView.getTag() != null) {
			views = (ChildViewCache) convertView.getTag();
		} else {
			views = new ChildViewCache();
			convertView = mInflater.inflate(
					R.layout.task__item_task_list, parent, false);

			views.task_type_tv = (TextView) convertView
					.findViewById(R.id.task_type_tv);

			views.tvItemName = (TextView) convertView
					.findViewById(R.id.task_title_tv);
			views.status_clock_icon = (ImageView) convertView
					.findViewById(R.id.status_clock_icon);
			views.task_limit_time_tv = (TextView) convertView
					.findViewById(R.id.task_limit_time_tv);
			views.task_expiry_tv = (TextView) convertView
					.findViewById(R.id.task_expiry_tv);
			views.task_state_tv = (TextView) convertView
					.findViewById(R.id.task_state_tv);
			views.task_state_checked_tv = (TextView) convertView
					.findViewById(R.id.task_state_checked_tv);
			views.status_icon = (ImageView) convertView
					.findViewById(R.id.status_icon);
			views.task_state_checked_img = (ImageView) convertView
					.findViewById(R.id.task_state_checked_img);
			views.task_status_ll = (RelativeLayout) convertView
					.findViewById(R.id.task_status_ll);
			views.task_status_checked_ll = (RelativeLayout) convertView
					.findViewById(R.id.task_status_checked_ll);

			views.v = convertView;
		}

		bindViews(views, position);
		// Tagging the row lets its next recycled use skip the findViewById lookups.
		convertView.setTag(views);
		return convertView;
	}

	private class ChildViewCache {

		private TextView task_type_tv;
		private TextView tvItemName;
		private ImageView status_clock_icon;
		private TextView task_limit_time_tv;
		private TextView task_expiry_tv;
		private TextView task_state_tv;
		private TextView task_state_checked_tv;
		private ImageView status_icon;
		private ImageView task_state_checked_img;
		private RelativeLayout task_status_ll;
		private RelativeLayout task_status_checked_ll;
		private View v;
	}

	private void bindViews(final ChildViewCache views, final int childPosition) {

		final Task model = mTaskList.get(childPosition);

		views.tvItemName.setText(model.getTitle());

		views.task_type_tv.setText(model.getSubject_name());

		// The 3dp radius is converted to pixels, so at density 2.0 it is (int)(3*2.0+0.5) = 6.
		float radius = dip2px(mContext, 3);
		// RoundRectShape reads eight radii as x/y pairs, one pair per corner. Repeating one value
		// therefore rounds all corners equally, and the null inset arguments leave the shape
		// solid.
		float[] outerR = new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius };// 左上 右上 右下 左下

		// A new drawable is built on each bind, so each row's badge gets its own paint color.
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR,
				null, null));

		int iconColor = getIconColor(childPosition);

		drawable.getPaint().setColor(iconColor);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		views.task_type_tv.setBackgroundDrawable(drawable);

		// A deadline_at of 0 or below means no deadline. In that case the no-limit text is shown
		// and the expired tag is always hidden.
		if (model.getDeadline_at() > 0) {
			views.task_limit_time_tv.setText("截止时间："
					+ DateTimeHelper.timeShort(model.getDeadline_at() * 1000));

			Date date = new Date();
			// The tag appears once the deadline, scaled by 1000, is earlier than the current clock
			// time, for example one second in the past.
			if (model.getDeadline_at() * 1000 < date.getTime()) {
				views.task_expiry_tv.setVisibility(View.VISIBLE);
			} else {
				views.task_expiry_tv.setVisibility(View.GONE);
			}
		} else {
			views.task_limit_time_tv.setText("截止时间：无限制");
			views.task_expiry_tv.setVisibility(View.GONE);
		}

		// This reads back the visibility set just above, so it must stay after the deadline block.
		// The title's 7dp bottom margin is dropped while the expired tag shows, and the cast
		// expects the title's parent to be a LinearLayout.
		if (views.task_expiry_tv.getVisibility() == View.VISIBLE) {
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) views.tvItemName
					.getLayoutParams();
			params2.setMargins(0, 0, 0, 0);
			views.tvItemName.setLayoutParams(params2);

		} else {
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) views.tvItemName
					.getLayoutParams();
			params2.setMargins(0, 0, 0, dip2px(mContext, 7));
			views.tvItemName.setLayoutParams(params2);
		}

		if (model.getMap_status() == 1
				|| model.getMap_status() == 2) {
			// For example, a deadline 90 minutes ahead leaves 5,400,000 ms, which is under
			// 7,200,000 ms, so the clock shows.
			Date date = new Date();

			// show the clock when less than two hours remain or the task was urged
			if (model.getDeadline_at() * 1000 > date.getTime()
					&& model.getDeadline_at() * 1000 - date.getTime() < 2 * 60 * 60 * 1000) {
				views.status_clock_icon.setVisibility(View.VISIBLE);
			} else {
				// A past deadline, or one of 0, fails the check above, so only a positive
				// urged_num can still show the clock.
				if(model.getUrged_num()>0){
					views.status_clock_icon.setVisibility(View.VISIBLE);
				}else{
					views.status_clock_icon.setVisibility(View.GONE);
				}
				
			}
		} else {
			views.status_clock_icon.setVisibility(View.GONE);
		}

		// Statuses 1, 2, 3 and 6 use the plain area with status text and icon. All other statuses,
		// including 4 and 5, use the checked area that holds the evaluation mark.
		if (model.getMap_status() == 1 || model.getMap_status() == 2
				|| model.getMap_status() == 3 || model.getMap_status() == 6) {
			views.task_status_ll.setVisibility(View.VISIBLE);
			views.task_status_checked_ll.setVisibility(View.GONE);

		} else {
			views.task_status_ll.setVisibility(View.GONE);
			views.task_status_checked_ll.setVisibility(View.VISIBLE);
		}

		switch (model.getMap_status()) {
		case 1:
			views.task_state_tv.setText("做任务");
			views.task_state_tv.setTextColor(Color.argb(255, 234, 116, 12));
			views.status_icon.setImageResource(R.drawable.result_style_do);
			break;

		case 2:
			views.task_state_tv.setText("被打回");
			views.task_state_tv.setTextColor(Color.argb(255, 228, 19, 4));
			views.status_icon.setImageResource(R.drawable.result_style_back);
			break;

		case 3:
			views.task_state_tv.setText("已提交");
			views.task_state_tv.setTextColor(Color.argb(255, 0, 183, 89));
			views.status_icon.setImageResource(R.drawable.result_style_submited);
			break;

		case 4:
		case 5:

			// This builds an outlined oval, stroked 1dp wide and sized from
			// task_state_checked_tv_wh. Its color is set per evaluation type below.
			ShapeDrawable drawable3 = new ShapeDrawable(new OvalShape());
			drawable3.getPaint().setStrokeWidth(dip2px(mContext, 1));

			drawable3.getPaint().setStyle(Paint.Style.STROKE);

			drawable3.setIntrinsicHeight(mContext.getResources()
					.getDimensionPixelOffset(R.dimen.task_state_checked_tv_wh));

			drawable3.setIntrinsicWidth(mContext.getResources()
					.getDimensionPixelOffset(R.dimen.task_state_checked_tv_wh));

			int mColor = Color.RED;
			// Unit 2 is TypedValue's scaled-pixel unit. Resetting to 18sp on each bind undoes the
			// 14sp a recycled row may carry from a score.
			views.task_state_checked_tv.setTextSize(2, 18);

			// Type 1 picks a grade label, type 2 shows the value followed by 分, and type 3 shows a
			// single 阅 mark.
			switch (model.getEvaluate_type()) {
			case 1:
				// Values 1 to 12 form four bands of three labels, each band sharing one color. For
				// example, value 5 is the middle label of the second band, drawn in #ff8b58.
				switch (model.getResult_evaluate_value()) {
				case 1:
					mColor = Color.parseColor("#fe7777");
					views.task_state_checked_tv.setText("优+");
					break;
				case 2:
					mColor = Color.parseColor("#fe7777");
					views.task_state_checked_tv.setText("优");
					break;

				case 3:
					mColor = Color.parseColor("#fe7777");
					views.task_state_checked_tv.setText("优-");
					break;

				case 4:
					mColor = Color.parseColor("#ff8b58");
					views.task_state_checked_tv.setText("良+");
					break;
				case 5:
					mColor = Color.parseColor("#ff8b58");
					views.task_state_checked_tv.setText("良");
					break;

				case 6:
					mColor = Color.parseColor("#ff8b58");
					views.task_state_checked_tv.setText("良-");
					break;
				case 7:
					mColor = Color.parseColor("#fec076");
					views.task_state_checked_tv.setText("中+");
					break;
				case 8:
					mColor = Color.parseColor("#fec076");
					views.task_state_checked_tv.setText("中");
					break;

				case 9:
					mColor = Color.parseColor("#fec076");
					views.task_state_checked_tv.setText("中-");
					break;

				case 10:
					mColor = Color.parseColor("#63d8bb");
					views.task_state_checked_tv.setText("差+");
					break;
				case 11:
					mColor = Color.parseColor("#63d8bb");
					views.task_state_checked_tv.setText("差");
					break;

				case 12:
					mColor = Color.parseColor("#63d8bb");
					views.task_state_checked_tv.setText("差-");
					break;

				default:
					break;
				}

				// The ring and the text take the same color so they match.
				drawable3.getPaint().setColor(mColor);
				views.task_state_checked_tv.setTextColor(mColor);
				views.task_state_checked_img.setImageDrawable(drawable3);

				break;

			case 2:
				views.task_state_checked_tv.setTextSize(2, 14);
				// The value is shown as-is with 分 appended, so 95 becomes "95分".
				String score = model.getResult_evaluate_value() + "分";
				mColor = Color.parseColor("#fe7777");
				views.task_state_checked_tv.setText(score);
				drawable3.getPaint().setColor(mColor);
				views.task_state_checked_tv.setTextColor(mColor);
				views.task_state_checked_img.setImageDrawable(drawable3);

				break;

			case 3:
				// A value of 0 clears both the text and the ring, so a recycled row keeps no old
				// mark.
				if (model.getResult_evaluate_value() != 0) {
					score = "阅";
					mColor = Color.parseColor("#fba6a6");
					views.task_state_checked_tv.setText(score);
					drawable3.getPaint().setColor(mColor);
					views.task_state_checked_tv.setTextColor(mColor);
					views.task_state_checked_img.setImageDrawable(drawable3);
				} else {
					views.task_state_checked_tv.setText("");
					views.task_state_checked_img.setImageDrawable(null);
				}
				break;

			default:
				break;
			}

			break;

		case 6:
			views.task_state_tv.setText("已完成");
			views.task_state_tv.setTextColor(Color.argb(255, 107, 176, 255));
			views.status_icon.setImageResource(R.drawable.done_task_icon);
			break;

		default:
			break;
		}

		// A new listener is set on every bind, so a recycled row opens the task it now shows and
		// not the one it held before.
		views.v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Statuses 1 and 2 open StudentTaskDetailActivity and also pass task_status. Other
				// statuses open SdutentTaskResultActivity with only the two ids.
				if (model.getMap_status() == 1
						|| model.getMap_status() == 2) {
					Intent intent = new Intent(mContext,
							StudentTaskDetailActivity.class);
					intent.putExtra("task_id", model.getId());
					intent.putExtra("task_map_id", model.getTask_map_id());
					intent.putExtra("task_status", model.getMap_status());
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							SdutentTaskResultActivity.class);
					intent.putExtra("task_id", model.getId());
					intent.putExtra("task_map_id", model.getTask_map_id());
					mContext.startActivity(intent);
				}

			}
		});
	}

	/**
	 * Position 0 and negative positions use the first color; other positions use position % 4, so
	 * position 6 gets index 2.
	 */
	private int getIconColor(int position) {
		int color = 0;
		if (position > 0) {
			int child_id = position % 4;
			color = mIconColorList[child_id];
		} else {
			color = mIconColorList[0];
		}

		return color;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel, so 7dp at density 1.5 is
		// 10.5 + 0.5 = 11.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
