/*
 * Tests the home screen's task tab for student 2000000001, reached through MyClassTabTest.home.
 * The list is taken from the pull-to-refresh view of the fragment tagged "app:fragment:task".
 * count() counts only Task items, so headers and footers are not included. One test steers the
 * stub server with releaseTasks and checks paging at the bottom and a pull-down refresh. The other
 * opens a returned task's detail screen and checks the teacher's advice, the single attachment and
 * the resubmit label.
 */
package com.baidu.classroom.task.fragment;

import static com.baidu.classroom.TestSupport.await;
import static com.baidu.classroom.TestSupport.find;
import static com.baidu.classroom.TestSupport.open;
import static com.baidu.classroom.fragment.MyClassTabTest.home;
import static com.baidu.classroom.fragment.MyClassTabTest.row;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.activitys.HomeActivity;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.task.activity.StudentTaskDetailActivity;
import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.evrira.doyao.skeleton.task.Task;
import com.evrira.doyao.skeleton.task.model.TaskBack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's task tab as student 2000000001 (to do: 502, 505; returned: 503). */
@RunWith(RobolectricTestRunner.class)
public class TaskTabTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();
    private HomeActivity home;

    private ListView tasks() {
        // The fragment is found by its tag, and its view holds the pull-to-refresh wrapper around
        // the list.
        View tab = home.getSupportFragmentManager().findFragmentByTag("app:fragment:task").getView();
        return (ListView) ((PullToRefreshBase<?>) tab.findViewById(R.id.pull_to_refresh)).getRefreshableView();
    }

    private static int count(ListAdapter adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only Task items count. Other adapter entries, such as header rows, are skipped.
            n += adapter.getItem(i) instanceof Task ? 1 : 0;
        }
        return n;
    }

    private void pullDown() {
        // Touches go to the list's parent, which sees the drag before the list does.
        View view = (View) tasks().getParent();
        // The drag covers three header heights. For example, a 60px header gives d = 180, so the
        // ten moves step 18px each, from y = 10 down to y = 190.
        float d = 3 * home.getResources().getDimension(com.baidu.classroom.pulltorefresh.R.dimen.pull_to_refresh_header_height);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, 10 + d * i / 10, 0));
        }
        // The UP event is at the full drag distance, one millisecond after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, 10 + d, 0));
    }

    @Test
    public void theFirstPageThenTheNextAtTheBottomAndAPullRefreshes() throws Exception {
        backend.server.releaseTasks(13, 20);
        home = home("2000000001");
        ListView list = tasks();
        // The first load must show 20 tasks and one footer, meaning more pages remain.
        await(() -> count(list.getAdapter()) == 20 && list.getFooterViewsCount() == 1);

        // Scrolling to the last item should load the next page. After that there are 23 tasks and
        // no footer, because nothing is left to load.
        list.setSelection(list.getAdapter().getCount() - 1);
        await(() -> count(list.getAdapter()) == 23 && list.getFooterViewsCount() == 0);

        backend.server.releaseTasks(12, 1);
        list.setSelection(0);
        // setSelection takes effect on a later layout pass, so the test waits until the top row is
        // actually first before dragging.
        await(() -> list.getFirstVisiblePosition() == 0);
        pullDown();
        // After the refresh the list is back to one page of 20 with a footer, and task 526 is
        // first.
        await(() -> count(list.getAdapter()) == 20 && ((Task) list.getAdapter().getItem(0)).getId() == 526
                && list.getFooterViewsCount() == 1);
    }

    @Test
    public void aReturnedRowOpensItsDetailWithAttachmentsAndTheReturnedSubmission() throws Exception {
        home = home("2000000001");
        ListView list = tasks();
        // The test waits until task 503 is in the adapter before taking its row.
        await(() -> find(list.getAdapter(), Task.class, t -> t.getId() == 503) >= 0);
        View returned = row(list.getAdapter(), Task.class, t -> t.getId() == 503);
        // The row's state label must mark the task as returned.
        assertEquals("被打回", ((TextView) returned.findViewById(R.id.task_state_tv)).getText().toString());

        returned.performClick();
        StudentTaskDetailActivity detail = open(home, StudentTaskDetailActivity.class);
        ListAdapter backs = TestSupport.listOf(detail.getWindow().getDecorView());
        // The returned submission loads after the screen opens, so the test waits for any TaskBack
        // row.
        await(() -> find(backs, TaskBack.class, b -> true) >= 0);
        assertEquals("第2、3题没有做，请补全步骤后重新提交。",
                ((TextView) row(backs, TaskBack.class, b -> true).findViewById(R.id.teacher_advice)).getText().toString());
        AttachmentViewGroup group = (AttachmentViewGroup) detail.findViewById(R.id.attachment_view_group);
        int shown = 0;
        // The loop walks type values 0 to 4 to count attachments across those types. Exactly one
        // is expected, named "习题.png".
        for (int type = 0; type <= 4; type++) {
            for (AttachmentModel m : group.getAttachmentList(type)) {
                shown++;
                assertEquals("习题.png", m.getAttachment().getAttachmentName());
            }
        }
        assertEquals(1, shown);
        // A returned task's submit button offers to redo the task.
        assertEquals("重做任务", ((TextView) detail.findViewById(R.id.submit_btn_tv)).getText().toString());
    }
}
