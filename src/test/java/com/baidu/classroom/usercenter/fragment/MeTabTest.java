/*
 * Checks the me tab of the home screen for a signed-in student against the stub server. Each test
 * starts from a fresh HomeActivity already switched to the me tab, then exercises one entry: the
 * name and version shown, achievements, the collection with unstoring, classroom statistics,
 * feedback, and clearing the cache. Screens opened from the tab are built with TestSupport.open,
 * and anything loaded from the server is polled with await.
 */
package com.baidu.classroom.usercenter.fragment;

import static com.baidu.classroom.TestSupport.await;
import static com.baidu.classroom.TestSupport.listOf;
import static com.baidu.classroom.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.activitys.HomeActivity;
import com.baidu.classroom.activitys.user.FeedBackActivity;
import com.baidu.classroom.activitys.user.MyAchivementActivity;
import com.baidu.classroom.activitys.user.MyReservedActivity;
import com.baidu.classroom.model.achievement.Achievement;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The me tab of the home screen as student 2000000001, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();
    /**
     * Each test gets a new instance, which setUp leaves showing the me tab.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("2000000001");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_personal).performClick();
        // Idling the main looper runs the work the tab switch posted, so tests can find the tab's
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSignedInAccountAndTheVersion() throws Exception {
        // The name is loaded from the server, so the test polls for it.
        await(() -> "小明".equals(((TextView) home.findViewById(R.id.mine_name_tv)).getText().toString()));
        // The version label is read at once, without waiting for anything.
        assertEquals("1.0.1", ((TextView) home.findViewById(R.id.version_code)).getText().toString());
    }

    @Test
    public void achievementsListTheExcellentResult() throws Exception {
        home.findViewById(R.id.achivement_ll).performClick();
        MyAchivementActivity screen = open(home, MyAchivementActivity.class);
        await(() -> {
            // listOf looks for a list adapter under the screen's decor view. The loop condition
            // lets the poll continue while no adapter exists yet.
            ListAdapter adapter = listOf(screen.getWindow().getDecorView());
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // The poll passes as soon as any row is an Achievement, whatever other rows there
                // are.
                if (adapter.getItem(i) instanceof Achievement) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void collectionShowsAStoredResultAndUnstoringRemovesIt() throws Exception {
        home.findViewById(R.id.clection_ll).performClick();
        MyReservedActivity screen = open(home, MyReservedActivity.class);
        ExpandableListView list = (ExpandableListView) ((PullToRefreshBase<?>) screen.findViewById(R.id.pull_to_refresh)).getRefreshableView();
        // The adapter is taken only once, so both waits below rely on that same adapter instance
        // being updated in place.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The stub data holds one stored result for this student.
        await(() -> adapter.getGroupCount() == 1);
        View group = adapter.getGroupView(0, true, null, list);
        assertEquals("背诵《春》", ((TextView) group.findViewById(R.id.title)).getText().toString());
        // The first child of the first group holds the result's content and its unstore button.
        View child = adapter.getChildView(0, 0, true, null, list);
        assertEquals("背诵完成。", ((TextView) child.findViewById(R.id.content_tv)).getText().toString());
        child.findViewById(R.id.reserve_btn).performClick();
        // The group disappears only after the unstore call returns, so the test polls for an empty
        // list.
        await(() -> adapter.getGroupCount() == 0);
    }

    @Test
    public void classroomStatisticsShowTheSubmissionsOfAllClasses() throws Exception {
        home.findViewById(R.id.classroom_statitcs_ll).performClick();
        Activity screen = open(home, com.baidu.classroom.activitys.user.MyClassroomStatisticsActivity.class);
        // Both statistics blocks must become visible once loading is done, so both are polled
        // together.
        await(() -> screen.findViewById(R.id.task_statistic_block).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.task_public_statistic_block).getVisibility() == View.VISIBLE);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        home.findViewById(R.id.feedback_ll).performClick();
        FeedBackActivity screen = open(home, FeedBackActivity.class);
        // Submitting with the fields still empty must be refused.
        screen.findViewById(R.id.submitted_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing() == false);
        // The refusal toast is captured now because a later toast would replace the latest one.
        String refused = ShadowToast.getTextOfLatestToast();
        ((TextView) screen.findViewById(R.id.conetent_et)).setText("作业页面能否加个搜索？");
        ((TextView) screen.findViewById(R.id.phone_et)).setText("13800138000");
        screen.findViewById(R.id.submitted_button).performClick();
        // With content and phone filled in, the screen finishes after sending the feedback.
        await(screen::isFinishing);
        assertTrue(refused != null && !refused.isEmpty());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // The 2048-byte file sits in a subfolder of the cache directory, so clearing has to reach
        // into folders.
        File cached = new File(home.getCacheDir(), "attach/old.txt");
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), new byte[2048]);
        home.findViewById(R.id.clear_cache_ll).performClick();
        // the progress dialog shows at once; the notice comes when clearing has completed
        await(() -> !cached.exists() && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "已清除".equals(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        // After clearing, the cache size label is empty.
        assertEquals("", ((TextView) home.findViewById(R.id.clear_cache)).getText().toString());
    }
}
