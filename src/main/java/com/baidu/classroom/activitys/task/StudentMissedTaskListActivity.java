/*
 * Hosts the missed-task list fragment on a titled page and passes it the classroom id from the
 * launching intent. When the fragment manager already holds a fragment under the tag, that
 * fragment is reused and only given the id again, instead of a second one being added.
 */
package com.baidu.classroom.activitys.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.fragment.task.StudtentMissedTaskListFragement;

/**
 * 学生错过的任务列表
 */
public class StudentMissedTaskListActivity extends SuperActivity{
	
	private TextView titleText;
	private long classroomId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get data from intent
		Intent intent = getIntent();
		if (null != intent) {
			// Defaults to 0 when the extra is absent.
			classroomId = intent.getLongExtra("classroom_id", 0);
		}
		
		setContentView(R.layout.common_activity_page_with_title);
		
		titleText = (TextView) findViewById(R.id.title_center_tv);
		titleText.setText("错过的任务");
		
		FragmentManager fm = getSupportFragmentManager();
		missedTaskFragment = (StudtentMissedTaskListFragement) fm.findFragmentByTag("my_missed_task_list");
		if (null != missedTaskFragment) {
			missedTaskFragment.setClassroomId(classroomId);
			return;
		}
		missedTaskFragment = new StudtentMissedTaskListFragement();
		missedTaskFragment.setClassroomId(classroomId);
		FragmentTransaction tx = fm.beginTransaction();
		tx.add(R.id.page, missedTaskFragment, "my_missed_task_list");
		tx.commit();
	}
	
	/**
	 * Kept only so the classroom id can be set on either the found or the newly created fragment.
	 */
	private StudtentMissedTaskListFragement missedTaskFragment;

}
