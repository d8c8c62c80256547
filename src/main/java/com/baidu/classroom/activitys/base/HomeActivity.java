/*
 * Main screen that hosts four tab fragments in one container and switches among them with hide and
 * show rather than replace. The tag of the visible fragment lives in currentTag, which drives
 * switchFragment, updateTabSelection and the back-key handling; it is saved in the state bundle
 * and read back in initView. Intent extras steer the activity: a true "quit" flag finishes it, and
 * a "sub_intent" Intent is started on top of it. Back on a non-task tab returns to the task tab,
 * while back on the task tab sends the whole task to the background instead of finishing.
 */
package com.baidu.classroom.activitys.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.classroom.R;
import com.baidu.classroom.fragment.tabs.MyClassFragment;
import com.baidu.classroom.fragment.tabs.MyClouldFileFragment;
import com.baidu.classroom.fragment.tabs.MyselfFragment;
import com.baidu.classroom.fragment.tabs.TaskListFragment;
import com.baidu.classroom.moudles.usercenter.logic.UserCenterManager;
import com.baidu.skeleton.AppHolder;
import com.baidu.skeleton.utils.Logger;
import com.baidu.skeleton.utils.PackageUtil;

public class HomeActivity extends SuperActivity {
    @BindView(R.id.index_rg_tab)
    protected Button rbTask;
    @BindView(R.id.rb_personal)
    protected Button rbPersonal;
    @BindView(R.id.rb_file)
    protected Button rbFile;
    @BindView(R.id.rb_class)
    protected Button rbClass;

    private TaskListFragment taskFragment;
    private MyselfFragment myselfFragment;
    private MyClouldFileFragment fileFragment;
    private MyClassFragment classFragment;
    /**
     * Tag of the visible fragment, one of the four "app:fragment:..." tags once initView has run;
     * after that only switchFragment changes it.
     */
    private String currentTag;

    /**
     * With SINGLE_TOP and CLEAR_TOP, the activities above an existing HomeActivity are cleared and
     * it receives the intent in onNewIntent instead of being recreated.
     */
    public static Intent createIntent(Context ctx) {
        Intent intent = new Intent(ctx, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }



    private void setTabIcon(Context context, Button radioButton, int imgRes) {
        Drawable drawable = context.getResources().getDrawable(imgRes);
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
            // 26 dp square converted to pixels.
            drawable.setBounds(0, 0,
                    PackageUtil.dip2px(AppHolder.getContext(), 26.0F),
                    PackageUtil.dip2px(AppHolder.getContext(), 26.0F));
        }
        radioButton.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("HomeActivity", "HomeActivity onCreate..");
        setContentView(R.layout.app_activity_home);
        // A quit request finishes the activity before any view setup.
        if (isQuitRequested()) {
            finish();
        } else {
            Intent subActivityIntent = getIntent().getParcelableExtra("sub_intent");
            // The sub-intent is forwarded only on a fresh start, so a recreation after a state
            // restore does not launch it a second time.
            if (savedInstanceState == null && subActivityIntent != null) {
                startActivity(subActivityIntent);

            }
            initView(savedInstanceState);
            UserCenterManager.refresh();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i("HomeActivity", "HomeActivity onDestroy..");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i("HomeActivity", "HomeActivity onNewIntent..");
        // setIntent is needed so isQuitRequested and the sub_intent lookup read this new intent
        // rather than the one the activity was created with.
        setIntent(intent);
        if (isQuitRequested()) {
            finish();
        }
        Intent subActivityIntent = getIntent().getParcelableExtra("sub_intent");
        if (subActivityIntent != null) {
            startActivity(subActivityIntent);
        }
        UserCenterManager.refresh();
    }

    private boolean isQuitRequested() {
        return getIntent().getBooleanExtra("quit", false);
    }


    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so this activity stays
        // alive.
        moveTaskToBack(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On any tab other than task, back is consumed and switches to the task tab. Only on
            // the task tab does the key reach the default handling and onBackPressed.
            if (!TextUtils.equals(currentTag, "app:fragment:task")) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment currentFragment = fm.findFragmentByTag(currentTag);
                switchFragment(currentFragment, taskFragment, "app:fragment:task");
                ret = true;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.i("HomeActivity", "HomeActivity onSaveInstanceState..");
        outState.putString("current_tag", currentTag);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.i("HomeActivity", "HomeActivity onRestoreInstanceState..");
    }


    //加载view
    private void initView(Bundle savedInstanceState) {

        Logger.i("HomeActivity", "HomeActivity initView savedInstanceState :" + savedInstanceState);

        setTabIcon(this, rbTask, R.drawable.app_main_tab_icon_home_page);
        setTabIcon(this, rbPersonal, R.drawable.app_main_tab_icon_personal_center);
        setTabIcon(this, rbFile, R.drawable.app_main_tab_icon_my_file);
        setTabIcon(this, rbClass, R.drawable.app_main_tab_icon_myclass);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are looked up by tag first, so ones the FragmentManager restored after
        // recreation are reused instead of duplicated. New instances are created only when none
        // exists.
        taskFragment = (TaskListFragment) fragmentManager.findFragmentByTag("app:fragment:task");
        if (null == taskFragment) {
            taskFragment = new TaskListFragment();
        }
        myselfFragment = (MyselfFragment) fragmentManager.findFragmentByTag("app:fragment:myself");
        if (null == myselfFragment) {
            myselfFragment = new MyselfFragment();
        }
        classFragment = (MyClassFragment) fragmentManager.findFragmentByTag("app:fragment:class");
        if (null == classFragment) {
            classFragment = new MyClassFragment();
        }
        fileFragment = (MyClouldFileFragment) fragmentManager.findFragmentByTag("app:fragment:file");
        if (null == fileFragment) {
            fileFragment = new MyClouldFileFragment();
        }

        currentTag = "app:fragment:task";
        // A restored tag overrides the task default, so the selected tab survives recreation.
        if (savedInstanceState != null) {
            currentTag = savedInstanceState.getString("current_tag", currentTag);
        }

        // Only the task fragment is added up front; each of the others is added by switchFragment
        // the first time its tab is chosen.
        if (!taskFragment.isAdded()) {
            fragmentManager.beginTransaction().add(getContainerId(), taskFragment, "app:fragment:task").commit();
        }

        updateTabSelection();

    }



    /**
     * Clears all four tabs, then selects the one whose tag matches currentTag. Any other tag
     * leaves no tab selected.
     */
    private void updateTabSelection() {
        rbTask.setSelected(false);
        rbPersonal.setSelected(false);
        rbFile.setSelected(false);
        rbClass.setSelected(false);

        if (TextUtils.equals(currentTag, "app:fragment:task")) {
            rbTask.setSelected(true);
        } else if (TextUtils.equals(currentTag, "app:fragment:myself")) {
            rbPersonal.setSelected(true);
        } else if (TextUtils.equals(currentTag, "app:fragment:class")) {
            rbClass.setSelected(true);
        } else if (TextUtils.equals(currentTag, "app:fragment:file")) {
            rbFile.setSelected(true);
        }

    }

    /**
     * 切换fragment
     */
    private void switchFragment(Fragment currentFragment, Fragment targetFragment, String targetTag) {
        // Only switch fragment if it doesn't currently show.
        if (!TextUtils.equals(currentTag, targetTag)) {
            // currentTag is updated before the transaction, so the updateTabSelection call
            // afterwards highlights the new tab. The target is added under its own tag on first
            // use, which later findFragmentByTag calls rely on.
            currentTag = targetTag;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (targetFragment.isAdded()) {
                fragmentTransaction.hide(currentFragment).show(targetFragment).commit();
            } else {
                fragmentTransaction.hide(currentFragment).add(getContainerId(), targetFragment, targetTag).show(targetFragment).commit();
            }
            updateTabSelection();
        }
    }

    private int getContainerId() {
        return R.id.fragment_container;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("HomeActivity", "HomeActivity onResume..");
        if (isQuitRequested()) {
            return;
        }
    }


    @Override
    @OnClick({2131427561, 2131427564, 2131427563, 2131427562})
    public void onClick(View v) {
        Logger.i("HomeActivity", v.getId() + "checkedId:" + currentTag);
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag(currentTag);
        switch (v.getId()) {
            case R.id.index_rg_tab://首页
                switchFragment(currentFragment, taskFragment, "app:fragment:task");
                break;
            case R.id.rb_personal:
                switchFragment(currentFragment, myselfFragment, "app:fragment:myself");
                break;
            case R.id.rb_file:
                switchFragment(currentFragment, fileFragment, "app:fragment:file");
                break;
            case R.id.rb_class:
                switchFragment(currentFragment, classFragment, "app:fragment:class");
                break;
        }
    }
}
