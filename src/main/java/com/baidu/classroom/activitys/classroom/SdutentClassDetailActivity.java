/*
 * Shows a classroom's detail as two swipeable pages, the task list and the learning-situation
 * page, tied to a segmented tab bar. onCreate reads the classroom id; after a restore it finds the
 * existing fragments and gives them the id, then initViews builds the pager and the tabs. The
 * inner adapter creates each fragment on first request, gives it the id and caches it in a field.
 * Selecting a tab moves the pager, and swiping the pager moves the selected tab.
 */
package com.baidu.classroom.activitys.classroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.baidu.classroom.fragment.classroom.StudentClassroomInfoFragment;
import com.baidu.classroom.fragment.task.StudtentTaskListAllFragement;
import com.baidu.skeleton.widget.tablayout.SegmentTabLayout;
import com.baidu.skeleton.widget.tablayout.listener.OnTabSelectListener;

public class SdutentClassDetailActivity extends SuperActivity {

    /**
     * Cached page fragments that getItem reuses, or that onCreate fills from the fragment manager
     * after a restore.
     */
    private StudtentTaskListAllFragement taskFragment;
    private StudentClassroomInfoFragment infoFragment;
    private ViewPager viewPager;

    private SegmentTabLayout tabLayout;
    private ClassDetailPagerAdapter pagerAdapter;
    private String[] tabTitles = new String[] {"任务", "学情"};
    /**
     * Read from the "classroom_id" extra (0 when absent) and handed to each fragment when it is
     * first created or restored.
     */
    private long classroomId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            classroomId = intent.getLongExtra("classroom_id", 0);
        }
        // Restored pages are found by tag and never passed to getItem, so they get the id here.
        if(savedInstanceState != null) {
            // The tags follow FragmentPagerAdapter's "android:switcher:" + pager view id + ":" +
            // position naming, so they only match while the pager keeps the id R.id.content_layout
            // and the task and info pages stay at positions 0 and 1; the fragment manager has
            // already restored them during super.onCreate.
            taskFragment = (StudtentTaskListAllFragement) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content_layout + ":0");
            infoFragment = (StudentClassroomInfoFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content_layout + ":1");
            if(taskFragment != null) taskFragment.setClassroomId(classroomId);
            if(infoFragment != null) infoFragment.setClassroomId(classroomId);
        }
        setContentView(R.layout.activity_student_class_detail);
        initViews();
        // Makes the pager re-read the adapter's count; it must come after initViews, where
        // pagerAdapter is created.
        pagerAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        tabLayout = (SegmentTabLayout) findViewById(R.id.title_center_tab);
        viewPager = (ViewPager) findViewById(R.id.content_layout);
        pagerAdapter = new ClassDetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setTabData(tabTitles);
        // Tab positions match page positions one to one, because both come from tabTitles.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {}
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes between pages instead of tapping
                // a tab.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);
    }

    private class ClassDetailPagerAdapter extends FragmentPagerAdapter {

        public ClassDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is the length of tabTitles, so each added title also needs a case in
            // getItem.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Each case builds its fragment only if none is cached, so a fragment restored in
            // onCreate is reused rather than replaced.
            SuperFragment fragment = null;
            switch (position) {
                case 0:
                    if(taskFragment == null) {
                        taskFragment = new StudtentTaskListAllFragement();
                        taskFragment.setClassroomId(classroomId);
                    }
                    fragment = taskFragment;
                    break;
                case 1:
                    if(infoFragment == null) {
                        infoFragment = new StudentClassroomInfoFragment();
                        infoFragment.setClassroomId(classroomId);
                    }
                    fragment = infoFragment;
                    break;
                // Positions beyond 1 return null; with the count at 2, the pager only asks for 0
                // and 1.
                default:
                    break;
            }
            return fragment;
        }
    }
}
