/*
 * Hosts the four-tab home screen: four buttons swap a task list, personal center, file and class
 * fragment in one container, and the static builders make the intents that open, reuse or close
 * this activity. Only the task fragment is added at start; the others are added on their first tab
 * click and afterwards only hidden and shown, so each keeps its state. currentFragmentTag records
 * the visible tab and is shared by the click, back-key and highlight code. A sub-intent extra is
 * launched on top of the home, and a quit extra makes the activity finish itself.
 */
package com.baidu.classroom.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.classroom.R;
import com.baidu.classroom.fragment.MyClassFragment;
import com.baidu.classroom.task.fragment.TaskListFragment;
import com.baidu.classroom.ui.fragment.FileFragment;
import com.baidu.classroom.usercenter.center.LoginManger;
import com.baidu.classroom.usercenter.fragment.MyselfFragment;
import com.evrira.doyao.common.util.AppContext;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.app.BaseActivity;

/**
 * 主页面（包含任务、个人中心、文件、我的班级 4个fragment）
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {


	private static final String EXTRA_SUB_INTENT = "sub_intent";
	private static final String EXTRA_QUIT = "quit";
	private static final String EXTRA_OPEN_USER_CENTER = "open_user_center";

	private static final String SAVED_TAG_CURRENT_FRAG = "app:saved:current_fragment";

	/**
	 * Fragment tags double as the tab identity kept in currentFragmentTag; because that field is
	 * only ever assigned these constants, the back-key handler can compare it by reference.
	 */
	private static final String TAG_FRAG_TASK = "app:fragment:task";
	private static final String TAG_FRAG_MYSELF = "app:fragment:myself";
	private static final String TAG_FRAG_CLASS = "app:fragment:class";
	private static final String TAG_FRAG_FILE = "app:fragment:file";


	private String currentFragmentTag;
	private boolean isback=false;
	private Button rbTask;
	private Button rbPersonal;
	private Button rbFile;
	private Button rbClass;

	private TaskListFragment taskFragment;
	private MyselfFragment   myselfFragment;
	private MyClassFragment  classFragment;
	private FileFragment     fileFragment;

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward, removes activities above
	 * it and delivers the intent to onNewIntent instead of creating a second instance.
	 */
	public static Intent actionView(Context context) {
		return new Intent(context, HomeActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	public static Intent actionView(Context context, Intent subIntent) {
		Intent intent = actionView(context);
		if (subIntent != null) {
			intent.putExtra(EXTRA_SUB_INTENT, subIntent);
		}
		return intent;
	}

	public static Intent actionUserCenter(Context context) {
		return new Intent(context, HomeActivity.class)
				.putExtra(EXTRA_OPEN_USER_CENTER, true)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	/**
	 * Reuses the home flags and adds a quit marker; whether the home is created fresh or reused,
	 * onCreate or onNewIntent sees the marker and finishes, and EXCLUDE_FROM_RECENTS keeps the
	 * task out of the recents list.
	 */
	public static Intent actionQuit(Context context) {
		return actionView(context)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
				.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
				.putExtra(EXTRA_QUIT, true);
	}


	/**
	 * 为Button的drawableTop设置位图
	 */
	private void setBtnDrawableTop(Context cotext,
								   Button btn, int dr) {
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so each icon
		// is first sized to a 26dp square; if the resource yields null the button simply gets no
		// top icon.
		Drawable drawable = cotext.getResources().getDrawable(dr);
		if (drawable != null)
			/// 设置边界
			drawable.setBounds(0, 0, AppContext.dip2px(
					Skeleton.app(), 26), AppContext.dip2px(
					Skeleton.app(), 26));
		btn.setCompoundDrawables(null, drawable, null,
				null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app__activity_home);
		if (isActionQuit()) {
			finish();
		} else {
			Intent subIntent = getIntent().getParcelableExtra(EXTRA_SUB_INTENT);
			// A non-null savedInstanceState means the activity is being recreated and the
			// sub-intent was already launched the first time, so it is skipped to avoid opening it
			// twice.
			if (savedInstanceState == null && subIntent != null) {
				startActivity(subIntent);
			}
			initView(savedInstanceState);
			LoginManger.login();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes isActionQuit and the extra lookup below read this new intent rather than
		// the one that created the activity.
		setIntent(intent);
		if (isActionQuit()) {
			finish();
		}
		// Unlike onCreate, every delivered sub-intent is launched, since each new intent is a
		// fresh request; this also runs after finish() on the quit path.
		Intent subIntent = getIntent().getParcelableExtra(EXTRA_SUB_INTENT);
		if (subIntent != null) {
			startActivity(subIntent);
		}
	}

	private boolean isActionQuit() {
		return getIntent().getBooleanExtra(EXTRA_QUIT, false);
	}

	@Override
	public void onBackPressed() {
//		这里返回时，申明决定不销毁它，只是返回桌面。
		moveTaskToBack(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			isback = false;
		}
		// Back on any tab other than tasks returns to the task tab and consumes the key; on the
		// task tab the default handling runs, which ends in onBackPressed and sends the task to
		// the background instead of closing the home.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentFragmentTag != TAG_FRAG_TASK){
				FragmentManager manager = getSupportFragmentManager();
				Fragment currentFragment = manager.findFragmentByTag(currentFragmentTag);
				switchContentFragment(currentFragment, taskFragment, TAG_FRAG_TASK);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Without super, the fragment manager state is not saved, so after recreation no old fragments
	 * are restored next to the fresh task fragment that initView always adds.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存任何状态
	}

	private void initView(Bundle savedInstanceState) {
		rbTask = (Button) findViewById(R.id.index_rg_tab);
		rbPersonal = (Button) findViewById(R.id.rb_personal);
		rbFile = (Button) findViewById(R.id.rb_file);
		rbClass = (Button) findViewById(R.id.rb_class);

		setBtnDrawableTop(this, rbTask,
				R.drawable.app__main_tab_icon_home_page);
		setBtnDrawableTop(this, rbPersonal,
				R.drawable.app__main_tab_icon_personal_center);
		setBtnDrawableTop(this, rbFile, R.drawable.app__main_tab_icon_my_file);
		setBtnDrawableTop(this, rbClass, R.drawable.app__main_tab_icon_myclass);

		rbTask.setOnClickListener(this);
		rbPersonal.setOnClickListener(this);
		rbFile.setOnClickListener(this);
		rbClass.setOnClickListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// All four fragments are created here but only the task fragment is attached;
		// switchContentFragment adds the rest on first use.
		taskFragment = new TaskListFragment();
		myselfFragment = new MyselfFragment();
		classFragment = new MyClassFragment();
		fileFragment  = new FileFragment();
		currentFragmentTag = TAG_FRAG_TASK;
		fragmentManager.beginTransaction().add(fragmentContainerId(), taskFragment, TAG_FRAG_TASK).commit();
		rbTask.setSelected(true);
	}

	/**
	 * Clears all four highlights, then marks the button for currentFragmentTag, which
	 * switchContentFragment has already set to the new tab before calling here.
	 */
	private void switchSelect(String fragmentTag) {
		rbTask.setSelected(false);
		rbPersonal.setSelected(false);
		rbFile.setSelected(false);
		rbClass.setSelected(false);
		if (TextUtils.equals(currentFragmentTag, TAG_FRAG_TASK)){
			rbTask.setSelected(true);
		}
		if (TextUtils.equals(currentFragmentTag, TAG_FRAG_MYSELF)){
			rbPersonal.setSelected(true);
		}
		if (TextUtils.equals(currentFragmentTag, TAG_FRAG_CLASS)){
			rbClass.setSelected(true);
		}
		if (TextUtils.equals(currentFragmentTag, TAG_FRAG_FILE)){
			rbFile.setSelected(true);
		}
	}


	private void switchContentFragment(Fragment currentFragment, Fragment fragment, String tag) {
		// Nothing happens when the requested tab is already current, so repeated clicks cause no
		// transaction.
		if (!TextUtils.equals(currentFragmentTag, tag)) {
			currentFragmentTag = tag;
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Hide and show keep the outgoing fragment alive with its views and state. Example:
			// the first tap on the file tab hides the task fragment and adds fileFragment under
			// TAG_FRAG_FILE; a later tap on tasks only hides the file fragment and shows the task
			// one.
			if (fragment.isAdded()) {
				ft.hide(currentFragment).show(fragment).commit();
			} else {
				ft.hide(currentFragment).add(fragmentContainerId(), fragment, tag).show(fragment).commit();
			}
			switchSelect(currentFragmentTag);
		}
	}

	private int fragmentContainerId() {
		return R.id.fragment_container;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isActionQuit()) {
		}
	}

	@Override
	public void onClick(View view) {
		Log.e("checkedId",view.getId()+"checkedId:"+currentFragmentTag);
		FragmentManager manager = getSupportFragmentManager();
		Fragment currentFragment = manager.findFragmentByTag(currentFragmentTag);
		switch (view.getId()) {
			case R.id.index_rg_tab:
				switchContentFragment(currentFragment, taskFragment, TAG_FRAG_TASK);
				break;
			case R.id.rb_personal:
				switchContentFragment(currentFragment, myselfFragment, TAG_FRAG_MYSELF);
				break;
			case R.id.rb_class:
				switchContentFragment(currentFragment, classFragment, TAG_FRAG_CLASS);
				break;
			case R.id.rb_file:
				switchContentFragment(currentFragment, fileFragment, TAG_FRAG_FILE);
				break;
			default:
				break;
		}
	}
}
