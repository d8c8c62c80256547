package com.baidu.classroom.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.classroom.R;

/**
 * Base of the teacher-side screens. Their layouts carry a title bar with title_left_tv,
 * title_center_tv and title_right_tv; setTitle writes the centre text, and setting a side text
 * shows that view and routes its clicks to the subclass's onClick.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected TextView mLeftTv;
    protected TextView mTitleTv;
    protected TextView mRightTv;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitleView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleView();
    }

    /**
     * A layout may lack any of these ids, and then that field stays null and its setter does
     * nothing.
     */
    private void initTitleView() {
        mLeftTv = (TextView) findViewById(R.id.title_left_tv);
        mTitleTv = (TextView) findViewById(R.id.title_center_tv);
        mRightTv = (TextView) findViewById(R.id.title_right_tv);
        if (mTitleTv != null && getTitle() != null) {
            mTitleTv.setText(getTitle());
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    protected void setLeftText(String leftText) {
        if (mLeftTv != null) {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setText(leftText);
            mLeftTv.setOnClickListener(this);
        }
    }

    protected void setRightText(String rightText) {
        if (mRightTv != null) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText(rightText);
            mRightTv.setOnClickListener(this);
        }
    }
}
