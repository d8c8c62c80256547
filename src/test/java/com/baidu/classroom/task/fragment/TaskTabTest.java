package com.baidu.classroom.task.fragment;

import static com.baidu.classroom.fragment.MyClassTabTest.await;
import static com.baidu.classroom.fragment.MyClassTabTest.home;
import static com.baidu.classroom.fragment.MyClassTabTest.list;
import static com.baidu.classroom.fragment.MyClassTabTest.next;
import static com.baidu.classroom.fragment.MyClassTabTest.row;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.TestIkkApp;
import com.baidu.classroom.activitys.HomeActivity;
import com.baidu.classroom.config.AppPreferences;
import com.baidu.classroom.task.activity.StudentTaskDetailActivity;
import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.evrira.doyao.skeleton.task.Task;
import com.evrira.doyao.skeleton.task.model.TaskBack;
import com.evrira.doyao.skeleton.usercenter.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The home screen's task tab as student 2000000001 (to do: 502, 505; returned: 503). */
@RunWith(RobolectricTestRunner.class)
public class TaskTabTest {
    private StubServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppPreferences.setServerUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        UserCenter.shared().setAccount(null); // kept on disk, outside the test's sandbox
        TestIkkApp.forgetPicasso();
    }

    private ListView tasks() {
        return (ListView) list(home.getSupportFragmentManager().findFragmentByTag("app:fragment:task").getView());
    }

    private static int count(AbsListView list) {
        ListAdapter adapter = list.getAdapter();
        int n = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            n += adapter.getItem(i) instanceof Task ? 1 : 0;
        }
        return n;
    }

    private void pullDown() {
        View view = (View) tasks().getParent();
        float d = 3 * home.getResources().getDimension(com.baidu.classroom.pulltorefresh.R.dimen.pull_to_refresh_header_height);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, 10 + d * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, 10 + d, 0));
    }

    @Test
    public void theFirstPageThenTheNextAtTheBottomAndAPullRefreshes() throws Exception {
        server.releaseTasks(13, 20);
        home = home("2000000001");
        ListView list = tasks();
        await(() -> count(list) == 20 && list.getFooterViewsCount() == 1);

        list.setSelection(list.getAdapter().getCount() - 1);
        await(() -> count(list) == 23 && list.getFooterViewsCount() == 0);

        server.releaseTasks(12, 1);
        list.setSelection(0);
        await(() -> list.getFirstVisiblePosition() == 0);
        pullDown();
        await(() -> count(list) == 20 && ((Task) list.getAdapter().getItem(0)).getId() == 526 && list.getFooterViewsCount() == 1);
    }

    @Test
    public void aReturnedRowOpensItsDetailWithAttachmentsAndTheReturnedSubmission() throws Exception {
        home = home("2000000001");
        ListView list = tasks();
        await(() -> row(list, Task.class, t -> ((Task) t).getId() == 503) != null);
        View returned = row(list, Task.class, t -> ((Task) t).getId() == 503);
        assertEquals("被打回", ((TextView) returned.findViewById(R.id.task_state_tv)).getText().toString());

        returned.performClick();
        StudentTaskDetailActivity detail = Robolectric.buildActivity(StudentTaskDetailActivity.class,
                next(home, StudentTaskDetailActivity.class)).setup().get();
        ListView backs = (ListView) list(detail.getWindow().getDecorView());
        await(() -> row(backs, TaskBack.class, b -> true) != null);
        assertEquals("第2、3题没有做，请补全步骤后重新提交。",
                ((TextView) row(backs, TaskBack.class, b -> true).findViewById(R.id.teacher_advice)).getText().toString());
        AttachmentViewGroup group = (AttachmentViewGroup) detail.findViewById(R.id.attachment_view_group);
        int shown = 0;
        for (int type = 0; type <= 4; type++) {
            for (AttachmentModel m : group.getAttachmentList(type)) {
                shown++;
                assertEquals("习题.png", m.getAttachment().getAttachmentName());
            }
        }
        assertEquals(1, shown);
        assertEquals("重做任务", ((TextView) detail.findViewById(R.id.submit_btn_tv)).getText().toString());
    }
}
