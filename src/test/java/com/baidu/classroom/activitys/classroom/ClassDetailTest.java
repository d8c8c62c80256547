/*
 * Exercises the student's class detail screen for class 12 against the stub server that
 * TestSupport.Backend brings up for each test. Each test signs in through TestSupport, builds the
 * detail activity, and waits with await for lists and blocks that load asynchronously, finding
 * rows by task id where find yields -1 for an absent row. The first test walks the tasks page, the
 * nested class-info pager with its statistics and unsubmitted-task fragments. The second signs up
 * a new student who joins the class, then follows a missed task from the list to its detail,
 * declines and then accepts doing it, submits content, and checks the outcome through direct
 * service calls.
 */
package com.baidu.classroom.activitys.classroom;

import static com.baidu.classroom.TestSupport.await;
import static com.baidu.classroom.TestSupport.find;
import static com.baidu.classroom.TestSupport.fragment;
import static com.baidu.classroom.TestSupport.listOf;
import static com.baidu.classroom.TestSupport.next;
import static com.baidu.classroom.TestSupport.open;
import static com.baidu.classroom.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.activitys.task.SdutentTaskResultActivity;
import com.baidu.classroom.activitys.task.StudentMissedTaskListActivity;
import com.baidu.classroom.fragment.classroom.StudentClassroomInfoFragment;
import com.baidu.classroom.fragment.classroom.StudentClassroomStatisticFragment;
import com.baidu.classroom.fragment.classroom.StudentUnsubmittedTaskFragment;
import com.baidu.classroom.fragment.task.StudtentMissedTaskListFragement;
import com.baidu.classroom.fragment.task.StudtentTaskListAllFragement;
import com.baidu.classroom.task.activity.NewTaskActivity;
import com.baidu.classroom.task.activity.StudentTaskDetailActivity;
import com.baidu.classroom.task.activity.TaskSubmitingActivity;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.task.Task;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The class detail screen (tasks, class info with statistics and unsubmitted tasks, missed tasks, doing one) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailTest {
    /**
     * JUnit creates a new test instance per test method, so each test gets its own backend rule.
     */
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    /**
     * The class id travels as a long extra under "classroom_id"; setup runs the activity up to
     * resumed.
     */
    private static SdutentClassDetailActivity openClass(long id) {
        return Robolectric.buildActivity(SdutentClassDetailActivity.class, new Intent().putExtra("classroom_id", id)).setup().get();
    }

    /**
     * Returns the first child fragment of the given type, or null when the nested pager has not
     * created it yet, which is why callers wrap it in await.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void showsTasksStatisticsAndUnsubmittedTasks() throws Exception {
        signIn("2000000001");
        SdutentClassDetailActivity detail = openClass(12);
        StudtentTaskListAllFragement tasks = fragment(detail, StudtentTaskListAllFragement.class);
        // Task 504 must appear in the class's full task list once loading finishes.
        await(() -> find(listOf(tasks.getView()), Task.class, t -> t.getId() == 504) >= 0);

        ((ViewPager) detail.findViewById(R.id.content_layout)).setCurrentItem(1);
        StudentClassroomInfoFragment info = fragment(detail, StudentClassroomInfoFragment.class);
        // The statistics fragment lives in the info fragment's own child fragment manager, not in
        // the activity's.
        StudentClassroomStatisticFragment statistics = child(info, StudentClassroomStatisticFragment.class);
        // Both blocks stay hidden until their data arrives, so visibility shows the loads
        // finished.
        await(() -> statistics.getView().findViewById(R.id.task_statistic_block).getVisibility() == View.VISIBLE
                && statistics.getView().findViewById(R.id.be_reserved_list_block).getVisibility() == View.VISIBLE);

        ((ViewPager) info.getView().findViewById(R.id.content_layout)).setCurrentItem(2);
        // The third page's fragment is created only after the pager moves to it, so the test waits
        // for it before using it.
        await(() -> child(info, StudentUnsubmittedTaskFragment.class) != null);
        StudentUnsubmittedTaskFragment unsubmitted = child(info, StudentUnsubmittedTaskFragment.class);
        await(() -> find(listOf(unsubmitted.getView()), Task.class, t -> t.getId() == 502) >= 0);
        // Task 504 is in the full list but not among the unsubmitted tasks, while 502 is.
        assertEquals(-1, find(listOf(unsubmitted.getView()), Task.class, t -> t.getId() == 504));
    }

    @Test
    public void aLateJoinerSeesTheClosedTaskAsMissedAndDoesItAfterConfirming() throws Exception {
        // A fresh user id, so the account joins class 12 only during this test.
        String uid = "2000000099";
        signIn(uid);
        // The account is checked in and then joined to the class by code, both run synchronously
        // through the service with signed parameters, before any screen opens.
        Skeleton.component().interactorApiService().checkIsLogin(uid, ApiConstants.ApiClientHelper.singParams(new HashMap<>())).execute();
        Skeleton.component().interactorApiService().joinClass(uid, "K7Q2PX", ApiConstants.ApiClientHelper.singParams(new HashMap<>())).execute();

        SdutentClassDetailActivity detail = openClass(12);
        StudtentTaskListAllFragement tasks = fragment(detail, StudtentTaskListAllFragement.class);
        // The missed-task header exists only after the list loads; its parent row is what takes
        // the click.
        await(() -> tasks.getView().findViewById(R.id.missed_task_title) != null);
        ((View) tasks.getView().findViewById(R.id.missed_task_title).getParent()).performClick();
        StudentMissedTaskListActivity missed = open(detail, StudentMissedTaskListActivity.class);
        StudtentMissedTaskListFragement list = fragment(missed, StudtentMissedTaskListFragement.class);
        await(() -> find(listOf(list.getView()), Task.class, t -> t.getId() == 504) >= 0);
        // Only task 504 counts as missed for this student; 502 must not be listed.
        assertEquals(-1, find(listOf(list.getView()), Task.class, t -> t.getId() == 502));

        ListAdapter rows = listOf(list.getView());
        // The row view is built straight from the adapter with no convertView or parent and
        // clicked, which runs the row's click handling.
        rows.getView(find(rows, Task.class, t -> t.getId() == 504), null, null).performClick();
        StudentTaskDetailActivity task = open(missed, StudentTaskDetailActivity.class);
        TextView doIt = (TextView) task.findViewById(R.id.submit_btn_tv);
        // Waits for the detail to load and show the button labelled "做任务".
        await(() -> doIt.getVisibility() == View.VISIBLE && "做任务".equals(doIt.getText().toString()));
        doIt.performClick();
        // Declining the confirmation must start nothing and leave 504 in the server's missed list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(task).peekNextStartedActivity());
        assertTrue(missedIds(uid).contains(504L));

        doIt.performClick();
        // Accepting the confirmation starts the task editor, possibly after a server round trip,
        // hence the await.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(task).peekNextStartedActivity() != null);
        NewTaskActivity doTask = open(task, NewTaskActivity.class);
        ((EditText) doTask.findViewById(R.id.task_description_et)).setText("读后感：父亲的背影。");
        // The title bar's right button moves on to the submission screen.
        doTask.findViewById(R.id.title_right_rl).performClick();
        TaskSubmitingActivity submitting = open(doTask, TaskSubmitingActivity.class);
        submitting.findViewById(R.id.submit_btn_tv).performClick();
        await(() -> shadowOf(submitting).peekNextStartedActivity() != null);
        next(submitting, SdutentTaskResultActivity.class);

        // The server now holds the typed text as this student's result for task 504.
        assertEquals("读后感：父亲的背影。", ClassroomApi.getService().getTaskResult(uid, 0, 504).execute().body().data.getContent());
        // Doing the task removes 504 from the missed list and places it in class 12's full task
        // list.
        assertFalse(missedIds(uid).contains(504L));
        assertTrue(ids(ClassroomApi.getService().getAllTasks(uid, 12, 0, 1, 20).execute().body().data.list).contains(504L));
    }

    /**
     * Fetches class 12's missed tasks for the user synchronously and reduces them to their ids.
     */
    private static List<Long> missedIds(String uid) throws Exception {
        return ids(ClassroomApi.getService().getClassroomMissedTasks(uid, 12, 0, 1, 20).execute().body().data.list);
    }

    /**
     * Keeps the tasks' order; an empty list gives an empty result.
     */
    private static List<Long> ids(List<Task> tasks) {
        List<Long> ids = new ArrayList<>();
        for (Task t : tasks) {
            ids.add(t.getId());
        }
        return ids;
    }
}
