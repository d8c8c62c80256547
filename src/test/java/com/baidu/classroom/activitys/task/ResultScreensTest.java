/*
 * Covers the task-result screens against the stub server from TestSupport.Backend: a student's own
 * result, classmates' public results, a single result with praise and store counters, and its
 * comments. openPublicResult is the shared path: it opens a task's result screen, switches to the
 * public page, waits for the named author's row and opens that result. Each test signs in, acts
 * through clicks, and waits with await because every action ends in an asynchronous request whose
 * reply updates the views. The withdrawal test also reopens the screen and reads the fragment's
 * loaded result through reflection to check the server-side state.
 */
package com.baidu.classroom.activitys.task;

import static com.baidu.classroom.TestSupport.await;
import static com.baidu.classroom.TestSupport.find;
import static com.baidu.classroom.TestSupport.fragment;
import static com.baidu.classroom.TestSupport.listOf;
import static com.baidu.classroom.TestSupport.open;
import static com.baidu.classroom.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.activitys.classroom.BeStoredTaskListActivity;
import com.baidu.classroom.activitys.user.MyReservedActivity;
import com.baidu.classroom.fragment.task.MyTaskResultFragment;
import com.baidu.classroom.fragment.task.StudentTaskResultListFragment;
import com.baidu.classroom.model.comment.CommentModel;
import com.baidu.classroom.model.task.TaskModel;
import com.baidu.classroom.model.task.TaskResult;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.task.activity.NewTaskActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The result screens (my result, classmates' public results, one result, comments) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    /**
     * A new backend per test method, since JUnit builds a new test instance for each.
     */
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    /**
     * Reads the current text of a TextView in the activity.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the result screen of a task and, from its public tab, the result of the named classmate. */
    public static SdutentTaskResultSimpleActivity openPublicResult(long taskId, String author) throws Exception {
        // taskId is a long, so the extra is stored as a long under "task_id".
        Intent intent = new Intent().putExtra("task_id", taskId);
        SdutentTaskResultActivity results = Robolectric.buildActivity(SdutentTaskResultActivity.class, intent).setup().get();
        ((ViewPager) results.findViewById(R.id.content_layout)).setCurrentItem(1);
        // The public results fragment sits on the pager's second page, index 1.
        StudentTaskResultListFragment list = fragment(results, StudentTaskResultListFragment.class);
        // Rows arrive asynchronously; the test waits until one by the given author exists.
        await(() -> find(listOf(list.getView()), TaskResult.class, r -> author.equals(r.getUserName())) >= 0);
        ListAdapter adapter = listOf(list.getView());
        // The list is looked up again after waiting so the row index matches the adapter that
        // holds the loaded rows.
        adapter.getView(find(adapter, TaskResult.class, r -> author.equals(r.getUserName())), null, null).performClick();
        return open(results, SdutentTaskResultSimpleActivity.class);
    }

    @Test
    public void aClassmatesResultIsPraisedAndStored() throws Exception {
        signIn("2000000002");
        SdutentTaskResultSimpleActivity result = openPublicResult(504, "王小明");
        // Both counters must start at zero before any click, so the later values of one prove each
        // click counted once.
        await(() -> "0".equals(text(result, R.id.praise_tv)) && "0".equals(text(result, R.id.reserve_tv)));
        result.findViewById(R.id.praise_ll).performClick();
        // The praise count rises only once the server confirms, so the test waits for the new
        // value.
        await(() -> "1".equals(text(result, R.id.praise_tv)));
        result.findViewById(R.id.reserve_ll).performClick();
        await(() -> "1".equals(text(result, R.id.reserve_tv)));

        MyReservedActivity collection = Robolectric.buildActivity(MyReservedActivity.class).setup().get();
        android.widget.ExpandableListAdapter groups = ((android.widget.ExpandableListView) ((PullToRefreshBase<?>) collection.findViewById(R.id.pull_to_refresh)).getRefreshableView()).getExpandableListAdapter();
        // After the store, the collection screen must list two groups.
        await(() -> groups.getGroupCount() == 2);

        signIn("2000000001");
        // Signed in as another student, class 12's stored-task list must show a task titled
        // starting with "阅读" whose value is 1.
        BeStoredTaskListActivity stored = Robolectric.buildActivity(BeStoredTaskListActivity.class,
                new Intent().putExtra("classroom_id", 12L)).setup().get();
        await(() -> find(listOf(stored.getWindow().getDecorView()), TaskModel.class, t -> t.getTitle().startsWith("阅读") && t.getValue() == 1) >= 0);
    }

    @Test
    public void aCommentIsPublishedRepliedToAndDeleted() throws Exception {
        signIn("2000000001");
        SdutentTaskResultSimpleActivity result = openPublicResult(501, "李华");
        // The result of 501 by "李华" starts with two comments.
        await(() -> "2".equals(text(result, R.id.comment_tv)));
        result.findViewById(R.id.comment_ll).performClick();
        CommentActivity comments = open(result, CommentActivity.class);
        ListAdapter adapter = listOf(comments.getWindow().getDecorView());
        await(() -> find(adapter, CommentModel.class, c -> "谢谢~".equals(c.getContent())) >= 0);

        // Sending before any text is typed must raise a toast instead of posting.
        comments.findViewById(R.id.send_button).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        ((TextView) comments.findViewById(R.id.comment_edit)).setText("第二段背得很好");
        comments.findViewById(R.id.send_button).performClick();
        await(() -> find(adapter, CommentModel.class, c -> "第二段背得很好".equals(c.getContent())) >= 0);

        // Clicking an existing comment makes it the reply target, so the next comment is posted as
        // a reply to its author "李华".
        adapter.getView(find(adapter, CommentModel.class, c -> "谢谢~".equals(c.getContent())), null, null).performClick();
        ((TextView) comments.findViewById(R.id.comment_edit)).setText("不客气");
        comments.findViewById(R.id.send_button).performClick();
        await(() -> find(adapter, CommentModel.class, c -> "不客气".equals(c.getContent()) && "李华".equals(c.getReplyName())) >= 0);

        // Clicking the newly posted comment raises a confirmation dialog whose positive button
        // deletes it.
        adapter.getView(find(adapter, CommentModel.class, c -> "第二段背得很好".equals(c.getContent())), null, null).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting one comment must leave the reply to another comment in place.
        await(() -> find(adapter, CommentModel.class, c -> "第二段背得很好".equals(c.getContent())) < 0
                && find(adapter, CommentModel.class, c -> "不客气".equals(c.getContent())) >= 0);
    }

    @Test
    public void aResultIsWithdrawnBackToToDo() throws Exception {
        signIn("2000000001");
        SdutentTaskResultActivity results = Robolectric.buildActivity(SdutentTaskResultActivity.class,
                new Intent().putExtra("task_id", 501L)).setup().get();
        MyTaskResultFragment mine = fragment(results, MyTaskResultFragment.class);
        View cancel = mine.getView().findViewById(R.id.cancel_result);
        // The withdraw control appears only once the student's own result has loaded.
        await(() -> cancel.getVisibility() == View.VISIBLE);
        cancel.performClick();
        await(() -> shadowOf(results).peekNextStartedActivity() != null);
        // The redo intent must open the task editor prefilled with the withdrawn content.
        Intent redo = shadowOf(results).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), redo.getComponent().getClassName());
        assertEquals("我已经背熟了，录音在附件里。", redo.getStringExtra("task_content"));
        // Writing to a parcel throws on an extra that cannot be written, so this fails the test if
        // the redo intent carries one.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        redo.writeToParcel(parcel, 0); // the extras cross to the next screen as a parcel
        parcel.recycle();
        // Withdrawing also closes the result screen.
        assertTrue(results.isFinishing());

        // A new screen reloads from the server, so it shows the state after withdrawal rather than
        // what the first screen held.
        SdutentTaskResultActivity again = Robolectric.buildActivity(SdutentTaskResultActivity.class,
                new Intent().putExtra("task_id", 501L)).setup().get();
        MyTaskResultFragment reloaded = fragment(again, MyTaskResultFragment.class);
        // The withdraw control must stay hidden and the loaded result's status must be 1.
        await(() -> reloaded.getView().findViewById(R.id.cancel_result).getVisibility() != View.VISIBLE
                && mapStatusShown(reloaded));
    }

    /**
     * Reads the fragment's private taskResult field by reflection; returns false while it is still
     * null, so await keeps polling until the result has loaded.
     */
    private static boolean mapStatusShown(MyTaskResultFragment fragment) throws Exception {
        java.lang.reflect.Field f = MyTaskResultFragment.class.getDeclaredField("taskResult");
        f.setAccessible(true);
        TaskResult result = (TaskResult) f.get(fragment);
        return result != null && result.getStatus() == 1;
    }
}
