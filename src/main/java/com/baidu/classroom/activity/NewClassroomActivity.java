/*
 * Form for creating a classroom, with a title field, a clickable subject row and title-bar buttons
 * that report cancel or OK to the caller. Shortly after the view is built, the soft keyboard is
 * requested for the title field.
 */
package com.baidu.classroom.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.classroom.R;

import java.util.Timer;
import java.util.TimerTask;

public class NewClassroomActivity extends BaseActivity {

    public static final String INTENT_TASK_CONTENT = "task_content";
	private EditText mClsssroomTitleEt;
	private TextView mSubjectTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_classroom);
		initView();
        initData();
	}
	
	private void initData() {
	}

	private void initView() {
        setTitle(getString(R.string.new_classroom));
        setLeftText(getString(R.string.cancel));
        setRightText(getString(R.string.finish));
        
        mClsssroomTitleEt = (EditText) findViewById(R.id.classroom_title_et);
        mSubjectTv = (TextView) findViewById(R.id.classroom_subject_name_tv);
        findViewById(R.id.classroom_subject_rl).setOnClickListener(this);
        
        popKeyBoard(mClsssroomTitleEt);
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
        // setResult only records the code the caller receives once this activity finishes.
        case R.id.title_left_tv:
            setResult(RESULT_CANCELED);
            break;
        case R.id.title_right_tv:
            setResult(RESULT_OK);
            finish();
            break;
        default:
            break;
        }
	}


    /**
     * 弹出软键盘
     */
    private void popKeyBoard(final EditText editText) {
        if (this == null || this.isFinishing())
            return;
        // Skips the delayed request when the window is already set to show the keyboard by itself.
        if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            return;
        }
        // The Timer runs the task once, after 300 ms, on its own background thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {

                    InputMethodManager imm = (InputMethodManager) editText
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                } catch (Exception e) {

                }
                // cancel runs after the try, so the timer thread ends even when getting the
                // service or showing the keyboard throws and the error is ignored.
                timer.cancel();

            }

        }, 300);
    }
}
