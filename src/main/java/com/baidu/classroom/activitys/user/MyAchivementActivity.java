/*
 * Shows the student's achievement list in a fragment placed under a title bar, with the fragment's
 * summary header turned off, and records the page visit.
 */
package com.baidu.classroom.activitys.user;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.classroom.fragment.classroom.StudentMyAchivementFragment;

/**
 * 我的成就
 */
public class MyAchivementActivity extends SuperActivity {

	private TextView titleText;
	private StudentMyAchivementFragment achivementFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getIntent();
        
        this.setContentView(R.layout.common_activity_page_with_title);
        
        titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setText("我的成就");

        FragmentManager fm = this.getSupportFragmentManager();
        // Looks the fragment up by tag first, so a recreated activity reuses the fragment the
        // manager restored instead of adding a second copy.
        achivementFragment = (StudentMyAchivementFragment) fm.findFragmentByTag("my_achivement_list");
        if (achivementFragment == null) {
            achivementFragment = new StudentMyAchivementFragment();
			FragmentTransaction tx = fm.beginTransaction();
			// The tag used here must match the lookup above for the reuse to work.
			tx.add(R.id.page, achivementFragment,"my_achivement_list");
			tx.commit();
        }
        // The header flag is set on a new or restored fragment before it creates its view; commit
        // runs the transaction later.
        achivementFragment.setShowSummaryHeader(false);
		PageTracker.trackAchievementPage(this);
	}

}
