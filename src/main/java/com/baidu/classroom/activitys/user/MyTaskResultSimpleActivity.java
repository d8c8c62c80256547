/*
 * Hosts a MyTaskResultFragment under a titled page and passes it the task id and task-map id read
 * from the launching intent. The fragment is looked up by tag first, so after recreation the
 * restored fragment is reused and simply receives the ids again.
 */
package com.baidu.classroom.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.fragment.task.MyTaskResultFragment;

public class MyTaskResultSimpleActivity extends SuperActivity{
	
	private TextView titleView;
	private MyTaskResultFragment resultFragment;
	private long taskId ; 
	private long taskMapId ; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(  intent != null   ){
			// Missing extras default to 0, which is then passed to the fragment unchanged.
			taskId = intent.getLongExtra("task_id", 0 );
			taskMapId = intent.getLongExtra("task_map_id", 0 );
		}
		setContentView(R.layout.common_activity_page_with_title);
		titleView = (TextView) findViewById(R.id.title_center_tv);
		titleView.setText("任务成果");
		
		FragmentManager fm = getSupportFragmentManager();
		// A fragment found under this tag was restored by the FragmentManager; only when none
		// exists is a new one added to R.id.page.
		resultFragment = (MyTaskResultFragment) fm.findFragmentByTag("my_task_result_page");
		if (resultFragment == null) {
			resultFragment = new MyTaskResultFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.page, resultFragment, "my_task_result_page");
			ft.commit();
		}
		// Ids are set on a new or restored fragment before it attaches; commit runs the
		// transaction later.
		resultFragment.setTaskId(taskId);
		resultFragment.setTaskMapId(taskMapId);
		
	}
	
}
