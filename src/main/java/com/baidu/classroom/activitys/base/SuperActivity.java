package com.baidu.classroom.activitys.base;

import butterknife.ButterKnife;

import com.evrira.doyao.skeleton.app.BaseActivity;

/**
 * Base of the classroom screens: the program's own activity base (events, account callbacks,
 * transitions), plus Butter Knife binding of the subclass's fields once its layout is set.
 */
public class SuperActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }
}
