/*
 * Two-page screen for a task's results: the first page shows the user's own result and the second
 * shows everyone's. onCreate reads the task id, map id and result status from the intent, each
 * defaulting to 0, and initViews wires the tab bar and ViewPager so that selecting either one
 * moves the other. The adapter builds each fragment once and passes these values to it before
 * returning it.
 */
package com.baidu.classroom.activitys.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.baidu.classroom.fragment.task.MyTaskResultFragment;
import com.baidu.classroom.fragment.task.StudentTaskResultListFragment;
import com.baidu.skeleton.widget.tablayout.SegmentTabLayout;
import com.baidu.skeleton.widget.tablayout.listener.OnTabSelectListener;

public class SdutentTaskResultActivity extends SuperActivity {
	private MyTaskResultFragment myResultFragment;
	private StudentTaskResultListFragment listFragment;
	private ViewPager viewPager;
	private String[] tabTitles = { "我的成果", "大家的成果" };
	private SegmentTabLayout tabLayout;
	private TaskResultPagerAdapter pagerAdapter;
	private long taskId; // 任务id
	private long taskMapId;
	private int resultStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			taskId = intent.getLongExtra("task_id", 0);
			taskMapId = intent.getLongExtra("task_map_id", 0);
			resultStatus = intent.getIntExtra("task_result_status_id", 0);
		}
		setContentView(R.layout.activity_student_task_result);
		initViews();
		pagerAdapter.notifyDataSetChanged();
	}

	private void initViews() {
		tabLayout = (SegmentTabLayout) findViewById(R.id.title_center_tab);
		viewPager = (ViewPager) findViewById(R.id.content_layout);
		pagerAdapter = new TaskResultPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setTabData(tabTitles);
		// Tab selection moves the pager, and page changes move the tab back, keeping the two in
		// step whichever one the user uses.
		tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				viewPager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				tabLayout.setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setCurrentItem(0);
	}

	/**
	 * Page count and titles both come from tabTitles, so its two entries fix the positions handled
	 * in getItem.
	 */
	private class TaskResultPagerAdapter extends FragmentPagerAdapter {
		public TaskResultPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is created on first request and cached in its field, so a later call
			// for the same position returns the same instance with its settings intact. The second
			// page receives taskMapId as its classroom id and no status.
			SuperFragment fragment = null;
			switch (position) {
			case 0:
				if (myResultFragment == null) {
					myResultFragment = new MyTaskResultFragment();
					myResultFragment.setTaskId(taskId);
					myResultFragment.setTaskMapId(taskMapId);
					myResultFragment.setTaskStatus(resultStatus);
				}
				fragment = myResultFragment;
				break;
			case 1:
				if (listFragment == null) {
					listFragment = new StudentTaskResultListFragment();
					listFragment.setTaskId(taskId);
					listFragment.setClassroomId(taskMapId);
				}
				fragment = listFragment;
				break;
			}
			return fragment;
		}
	}
}
