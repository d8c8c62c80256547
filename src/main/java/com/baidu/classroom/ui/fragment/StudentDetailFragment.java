/*
 * Student detail screen fragment that only supplies its layout resource to BaseFragment; clicks
 * reach onClick and are ignored.
 */
package com.baidu.classroom.ui.fragment;

import android.view.View;

import com.baidu.classroom.R;
import com.baidu.classroom.fragment.BaseFragment;

/**
 * @Filename: StudentDetailFragment
 * @Description: 学生详情页
 */
public class StudentDetailFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_student_detail;
    }

    @Override
    public void onClick(View v) {

    }
}
