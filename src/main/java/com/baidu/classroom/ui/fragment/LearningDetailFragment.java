/*
 * Learning-status page that only supplies its layout to BaseFragment and ignores clicks.
 */
package com.baidu.classroom.ui.fragment;

import android.view.View;

import com.baidu.classroom.R;
import com.baidu.classroom.fragment.BaseFragment;

/**
 * @Filename: LearningDetailFragment
 * @Description: 学习情况页
 */
public class LearningDetailFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_learning_detail;
    }

    @Override
    public void onClick(View v) {

    }
}
