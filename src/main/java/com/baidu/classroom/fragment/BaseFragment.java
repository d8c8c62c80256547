/*
 * Base for fragments whose subclass supplies the layout through getLayoutId, with a shared title
 * bar of left, center and right text views. onCreateView inflates the layout into mRoot and then
 * looks up the title views, so the setters work only after the view exists. Left and right texts,
 * once set, send their clicks to onClick, which concrete subclasses must define because this
 * abstract class implements OnClickListener without it.
 */
package com.baidu.classroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.classroom.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View mRoot;

    protected TextView mLeftTv;
    protected TextView mTitleTv;
    protected TextView mRightTv;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the root's layout_ attributes are not applied, and container is not
        // used.
        mRoot = inflater.inflate(getLayoutId(), null);
        initTitleView();
        return mRoot;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    private void initTitleView() {
        // A lookup gives null when the layout lacks that id, which is why each setter checks for
        // null.
        mLeftTv = (TextView) mRoot.findViewById(R.id.title_left_tv);
        mRightTv = (TextView) mRoot.findViewById(R.id.title_right_tv);
        mTitleTv = (TextView) mRoot.findViewById(R.id.title_center_tv);
    }

    protected void setTitle(String text) {
        if(mTitleTv != null) {
            mTitleTv.setText(text);
        }
    }

    protected void setLeftText(String leftText) {
        if(mLeftTv != null) {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setText(leftText);
            mLeftTv.setOnClickListener(this);
        }
    }

    protected void setRightText(String rightText) {
        if(mRightTv != null) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText(rightText);
            mRightTv.setOnClickListener(this);
        }
    }

    protected abstract int getLayoutId();
}
