/*
 * Hosts the student's task list for one class. It reads the classroom id from the launching intent
 * and hands it to a single StudtentTaskListAllFragement placed in the content layout. The fragment
 * is looked up by tag first, so after recreation the restored instance is reused rather than a
 * second one being added.
 */
package com.baidu.classroom.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.classroom.task.R;
import com.baidu.classroom.task.fragment.StudtentTaskListAllFragement;
import com.evrira.doyao.skeleton.app.BaseActivity;

public class SdutentClassDetailActivity extends BaseActivity {

    public static final String CLASSROOM_ID_EXTRA = "classroom_id" ;
    private RelativeLayout mContentView;
    private RelativeLayout mCloseButton;
    private StudtentTaskListAllFragement mStudtentTaskListAllFragement;
    /**
     * Stays 0 when the intent is missing or has no classroom_id extra, and 0 is then passed to the
     * fragment.
     */
    private  long mClassroomId = 0;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null){
         mClassroomId =    intent.getLongExtra(CLASSROOM_ID_EXTRA, 0);
        }
        setContentView(R.layout.activity_student_class_detail);
        mContentView = (RelativeLayout) findViewById(R.id.content_layout);
        mCloseButton = (RelativeLayout) findViewById(R.id.title_left_lv);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        // The tag used here and in the add below must match, or a restored fragment would not be
        // found and a duplicate would be stacked in the same container.
        mStudtentTaskListAllFragement = (StudtentTaskListAllFragement) manager.findFragmentByTag("student_class_detail_content");
        if (mStudtentTaskListAllFragement == null) {
            mStudtentTaskListAllFragement = new StudtentTaskListAllFragement();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.content_layout,mStudtentTaskListAllFragement,"student_class_detail_content").commit();
        }
        // Commit runs later, so a new fragment, like a restored one, has the id by the time it
        // attaches.
        mStudtentTaskListAllFragement.setClassroomId(mClassroomId);
    }
}
