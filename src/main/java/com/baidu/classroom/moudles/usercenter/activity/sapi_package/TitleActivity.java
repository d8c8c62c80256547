/*
 * Base activity for screens with a title bar. initViews finds the title text, left icon and right
 * button, and onClick routes their clicks to the overridable onLeftButtonClick and
 * onRightButtonClick hooks.
 */
package com.baidu.classroom.moudles.usercenter.activity.sapi_package;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.classroom.R;

/**
 * 带标题栏Activity基类
 */
public abstract class TitleActivity extends FragmentActivity implements View.OnClickListener {

    protected TextView titleView;
    protected ImageView leftIcon;
    protected Button rightButton;

    /**
     * Subclasses call this after setContentView with a layout that has these three ids. If an id
     * is missing, its view is null and setOnClickListener throws.
     */
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        leftIcon = (ImageView) findViewById(R.id.title_btn_left);
        rightButton = (Button) findViewById(R.id.title_btn_right);

        leftIcon.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    protected void onLeftButtonClick() {
    }

    protected void onRightButtonClick() {
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two bound fields. Other views are ignored.
        if (v == leftIcon) {
            onLeftButtonClick();
        } else if (v == rightButton) {
            onRightButtonClick();
        }
    }

    /**
     * The null checks make both setters do nothing before initViews has run.
     */
    public void setButtonVisibility(int leftVisibility, int rightVisibility) {
        if (leftIcon != null) {
            leftIcon.setVisibility(leftVisibility);
        }

        if (rightButton != null) {
            rightButton.setVisibility(rightVisibility);
        }
    }

    public void setTitleText(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }
}
