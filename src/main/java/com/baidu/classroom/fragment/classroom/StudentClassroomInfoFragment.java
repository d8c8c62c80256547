package com.baidu.classroom.fragment.classroom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.classroom.R;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.baidu.skeleton.widget.tablayout.CommonTabLayout;
import com.baidu.skeleton.widget.tablayout.entity.TabEntity;
import com.baidu.skeleton.widget.tablayout.listener.OnTabSelectListener;
import com.baidu.skeleton.widget.tablayout.listener.TabItem;

import java.util.ArrayList;

/**
 * 学生课堂综合信息页面
 */
public class StudentClassroomInfoFragment extends SuperFragment {
	// 数据部分
	private long classroomId;
	/**
	 * Tab order, pager position and the getItem switch all follow this array. getCount uses its
	 * length, so a title with no matching case would make getItem return null.
	 */
	private String[] titles = {"任务概况", "我的成就", "未交任务"};
	private ArrayList<TabItem> tabEntities = new ArrayList<TabItem>();
	
    // 展示UI部分  
	private CommonTabLayout tabLayout;
	private ViewPager viewPager;
	private StudentClassroomPagerAdapter pagerAdapter;
	
	// 模块部分
	private StudentClassroomStatisticFragment statisticFragment;
	private StudentMyAchivementFragment achivementFragment;
	private StudentUnsubmittedTaskFragment unsubmittedTaskFragment;

	/**
	 * 类初始化调用，用于初始化务必赋值的参数
	 * @param classroomId
	 */
	public void setClassroomId(long classroomId){
		// Call this before the pager builds its pages. The value lives only in this field and is
		// handed to each child page once, when that page is created.
		this.classroomId = classroomId;
	}
	
    /* (非 Javadoc)
     * <p>标题: onCreate</p>
     * <p>描述: Fragment的生命周期方法</p>
     * @param savedInstanceState
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 指标类库导入数据
		for (int i = 0; i < titles.length; i++) {
			// Builds one tab per title, so tab i matches pager page i.
			tabEntities.add(new TabEntity(titles[i]));
		}

	}

    /* (非 Javadoc)
     * <p>标题: onCreateView</p>
     * <p>描述: Fragment的生命周期方法</p>
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_student_classroom_info, null);
		// Restored pages are found by tag and never passed to getItem, so they get the id here.
		if (savedInstanceState != null) {
			FragmentManager fm = getChildFragmentManager();
			statisticFragment = (StudentClassroomStatisticFragment) fm.findFragmentByTag("android:switcher:" + R.id.content_layout + ":0");
			achivementFragment = (StudentMyAchivementFragment) fm.findFragmentByTag("android:switcher:" + R.id.content_layout + ":1");
			unsubmittedTaskFragment = (StudentUnsubmittedTaskFragment) fm.findFragmentByTag("android:switcher:" + R.id.content_layout + ":2");
			if (statisticFragment != null) statisticFragment.setClassroomId(classroomId);
			if (achivementFragment != null) achivementFragment.setCourseId(classroomId);
			if (unsubmittedTaskFragment != null) unsubmittedTaskFragment.setCourseId(classroomId);
		}

		initViews(view);
		// pagerAdapter exists only after initViews has run, so this call must come after it.
		pagerAdapter.notifyDataSetChanged();
		return view;
	}

	/**
	 * 界面初始化，用于初始化组件
	 */
	private void initViews(View view){
		// 初始化导航条
		tabLayout = (CommonTabLayout) view.findViewById(R.id.title_center_tab);
		// 初始化标签页
		viewPager = (ViewPager) view.findViewById(R.id.content_layout);
		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the hosting activity.
		pagerAdapter = new StudentClassroomPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// 将导航条定向标签页
		tabLayout.setTabData(tabEntities);
		// The tab listener moves the pager, and the page listener below moves the tab, so the two
		// stay in step whichever one the user touches.
		tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			
			@Override
			public void onTabSelect(int position) {
				viewPager.setCurrentItem(position);
			}
			
			@Override
			public void onTabReselect(int position) {

			}
		});
		// 将标签页发生变化时定向导航条
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				tabLayout.setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Opens on the first page, which matches the first tab.
		viewPager.setCurrentItem(0);
	}
	
	/* (非 Javadoc)
	 * <p>标题: onResume</p>
	 * <p>描述: Fragment的生命周期方法</p>
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
	}

	/* (非 Javadoc)
	 * <p>标题: onDestroy</p>
	 * <p>描述: Fragment的生命周期方法</p>
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/* (非 Javadoc)
	 * <p>标题: onDetach</p>
	 * <p>描述: Fragment的生命周期方法</p>
	 * @see android.support.v4.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		
	}

	/* (非 Javadoc)
	 * <p>标题: onDestroyView</p>
	 * <p>描述: Fragment的生命周期方法</p>
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	/* (非 Javadoc)
	 * <p>标题: onAttach</p>
	 * <p>描述: Fragment的生命周期方法</p>
	 * @param activity
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	/**
	 * 学生类统计标签页适配器，为不同的栏目导航加载不同的页面
	 */
	private class StudentClassroomPagerAdapter extends FragmentPagerAdapter {

    	/**
    	 * 构造函数，传入子页面使用的FragmentManager
    	 * @param fm
    	 */
		public StudentClassroomPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/* (非 Javadoc)
		 * <p>标题: getCount</p>
		 * <p>描述: 父类方法</p>
		 * @return
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return titles.length;
		}
		
		/* (非 Javadoc)
		 * <p>标题: getPageTitle</p>
		 * <p>描述: 父类方法</p>
		 * @param position
		 * @return
		 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
		 */
	    @Override
	    public CharSequence getPageTitle(int position)
	    {
	        return titles[position];
	    }

		/* (非 Javadoc)
		 * <p>标题: getItem</p>
		 * <p>描述: 父类方法</p>
		 * @param position
		 * @return
		 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int position) {
			SuperFragment fragment = null;
			switch (position) {
			case 0:
				// Each page is kept in a field, so a repeated getItem for a position returns the
				// same instance. classroomId is copied into the page only when it is created, so
				// later changes do not reach it.
				if (statisticFragment == null) {
					statisticFragment = new StudentClassroomStatisticFragment();
					statisticFragment.setClassroomId(classroomId);
				}
				fragment = statisticFragment;
				break;
			case 1:
				if (achivementFragment == null) {
					achivementFragment = new StudentMyAchivementFragment();
					// Pages 1 and 2 receive the same classroomId as their course id.
					achivementFragment.setCourseId(classroomId);
				}
				fragment = achivementFragment;
				break;
			case 2:
				if (unsubmittedTaskFragment== null) {
					unsubmittedTaskFragment = new StudentUnsubmittedTaskFragment();
					unsubmittedTaskFragment.setCourseId(classroomId);;
				}
				fragment = unsubmittedTaskFragment;
				break;
			default:
				break;
			}
			return fragment;
		}
	}
}
