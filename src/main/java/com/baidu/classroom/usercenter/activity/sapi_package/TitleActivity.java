/*
 * Base activity for screens whose title bar has a text title, an image left button and a text
 * right button. Subclasses set a layout containing those three ids and then call setupViews, which
 * caches the views and routes their clicks through onClick to the onLeftBtnClick and
 * onRightBtnClick hooks. Both hooks do nothing here. The title and visibility setters do nothing
 * until setupViews has run, because the fields stay null before then.
 */
package com.baidu.classroom.usercenter.activity.sapi_package;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.classroom.usercenter.R;

/**
 * 标题栏Activity父类
 * <p/>
 * 子类需要布局文件中需要包含如下三个控件：
 * <ul>
 * <li>标题、id为title</li>
 * <li>左按钮、id为title_btn_left</li>
 * <li>右按钮、id为title_btn_right</li>
 * </ul>
 */
public abstract class TitleActivity extends FragmentActivity implements View.OnClickListener {

    protected TextView mTitle;
    protected ImageView mLeftBtn;
    protected Button mRightBtn;

    /**
     * findViewById returns null for an id missing from the layout, and setOnClickListener then
     * throws NullPointerException, so both button ids must exist.
     */
    protected void setupViews() {
        mTitle = (TextView) findViewById(R.id.title);
        mLeftBtn = (ImageView) findViewById(R.id.title_btn_left);
        mRightBtn = (Button) findViewById(R.id.title_btn_right);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    protected void onLeftBtnClick() {
    }

    protected void onRightBtnClick() {
    }

    @Override
    public void onClick(View v) {
        // Matches by identity against the cached views; a click from any other view using this
        // listener is ignored.
        if (v == mLeftBtn) {
            onLeftBtnClick();
        } else if (v == mRightBtn) {
            onRightBtnClick();
        }
    }

    public void setTitleText(String name) {
        if (mTitle != null) {
            mTitle.setText(name);
        }
    }

    public void setBtnVisibility(int leftVisibility, int rightVisibility) {
        if (mLeftBtn != null) {
            mLeftBtn.setVisibility(leftVisibility);
        }
        if (mRightBtn != null) {
            mRightBtn.setVisibility(rightVisibility);
        }
    }

    public void setTitleText(int label) {
        if (mTitle != null) {
            mTitle.setText(label);
        }
    }
}
