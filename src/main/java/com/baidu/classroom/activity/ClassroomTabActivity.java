/*
 * Hosts three fragment tabs in a FragmentTabHost, plus a back view that closes the activity.
 * mFragmentArray and mTextviewArray are parallel: entry i gives the fragment class and the label
 * string for tab i, so both must keep the same length and order. Each tab's tag is its label text,
 * and its indicator is a centred TextView built in code.
 */
package com.baidu.classroom.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.ui.fragment.LearningDetailFragment;
import com.baidu.classroom.ui.fragment.StudentDetailFragment;
import com.baidu.classroom.ui.fragment.TaskDetailFragment;
import com.baidu.classroom.util.DensityUtil;

public class ClassroomTabActivity extends FragmentActivity implements View.OnClickListener {
    private FragmentTabHost mTabHost;

    private Class mFragmentArray[] = {
            TaskDetailFragment.class, LearningDetailFragment.class, StudentDetailFragment.class
    };
    private int mTextviewArray[] = {R.string.main_task, R.string.learning_status, R.string.student};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_tab);
        initView();
    }

    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab. It binds the host to this activity's fragment manager and
        // to the container that tab fragments are placed in.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        int count = mFragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTextviewArray[i]))
                    .setIndicator(createIndicatorView(mTextviewArray[i]));
            // The null argument means each fragment is created without a Bundle.
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
            findViewById(R.id.tab_left_iv).setOnClickListener(this);
        }
    }

    private View createIndicatorView(int stringId) {
        LinearLayout view = new LinearLayout(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);

        float densityScale = DensityUtil.getDensity(this);
        TextView textView = new TextView(this);
        textView.setSingleLine(true);
        // Sizes are in dp, scaled to pixels by the screen density, and the cast drops fractions.
        // At density 2.0 the label is 72 px tall and at least 160 px wide.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (36 * densityScale)));
        textView.setMinWidth((int) (80 * densityScale));
        textView.setGravity(Gravity.CENTER);
        textView.setText(stringId);
        // The DIP unit keeps the text at 16 dp whatever the user's font size setting, unlike SP.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.addView(textView);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // tab_left_iv is the only view handled here, and it closes the activity.
        case R.id.tab_left_iv:
            finish();
            break;
        default:
            break;
        }
    }
}
