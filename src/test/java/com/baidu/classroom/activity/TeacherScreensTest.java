/*
 * Starts each teacher-side screen with Robolectric's setupActivity, acts on it through clicks or
 * synthetic touches, and asserts on result codes, list sizes, started intents, the tab host's
 * state and drawn pixels. Every test builds its own activity instance, so no state carries from
 * one test to the next. Where a click or touch leads to posted work, such as a list selection or a
 * tab's fragment transaction, the test idles the main looper before it reads the outcome. The
 * touch helper supplies the down and up pair used on the letter side bar.
 */
package com.baidu.classroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.bean.Student;
import com.baidu.classroom.widget.BladeView;
import com.baidu.classroom.widget.PieView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class TeacherScreensTest {

    @Test
    public void newClassroomFinishReturnsOkAndCancelOnlyMarksCanceled() {
        // setupActivity takes the activity through create, start and resume and makes it visible,
        // so its views are inflated and laid out before any lookup.
        NewClassroomActivity activity = Robolectric.setupActivity(NewClassroomActivity.class);
        assertEquals("新建班级", ((TextView) activity.findViewById(R.id.title_center_tv)).getText().toString());

        // The left button only sets RESULT_CANCELED and leaves the activity open, which is why the
        // same instance can then be used to test the right button.
        activity.findViewById(R.id.title_left_tv).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.title_right_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void classListFooterOpensAssignStudents() {
        TaskDistributionActivity activity = Robolectric.setupActivity(TaskDistributionActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.class_lv);
        // ListView.getCount counts header and footer views as well as adapter rows, so this
        // expects three class rows plus the footer.
        assertEquals(3 + 1, list.getCount());

        activity.findViewById(R.id.assigned_stu_tv).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the footer click
        // must have started at least one activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssignStudentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sideBarLetterJumpsToItsSection() {
        AssignStudentActivity activity = Robolectric.setupActivity(AssignStudentActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.student_list_lv);
        assertEquals(60, list.getCount());

        BladeView blade = (BladeView) activity.findViewById(R.id.list_letter);
        // "H" is the 9th of 27 letters ("#", A..Z): touch the middle of its band.
        touch(blade, blade.getHeight() * 8.5f / 27);
        // The side bar's selection may be posted, so the looper is drained before the list's
        // selected position is read.
        shadowOf(Looper.getMainLooper()).idle();

        Student first = (Student) list.getAdapter().getItem(list.getSelectedItemPosition());
        assertEquals("H", first.sortKey);
        // Checking the row above the selection proves the jump lands on the first "H" row rather
        // than somewhere inside the section.
        Student before = (Student) list.getAdapter().getItem(list.getSelectedItemPosition() - 1);
        assertEquals("G", before.sortKey);
    }

    @Test
    public void classTabHostShowsTaskListThenStudentTab() {
        ClassroomTabActivity activity = Robolectric.setupActivity(ClassroomTabActivity.class);
        FragmentTabHost host = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        // The tab host commits its first fragment through a pending transaction; without idling,
        // the task list view would not yet exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("任务", host.getCurrentTabTag());
        ListView tasks = (ListView) activity.findViewById(R.id.learning_lv);
        assertEquals(10, tasks.getCount());

        // Index 2 is the third tab, whose tag is "学生"; the looper is idled again so its fragment
        // is attached before isShown is checked.
        host.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("学生", host.getCurrentTabTag());
        assertTrue(activity.findViewById(R.id.student_detail_root).isShown());

        activity.findViewById(R.id.tab_left_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pieChartDrawsFirstSliceFromTwelveOClock() {
        MyLearningAnalysisActivity activity = Robolectric.setupActivity(MyLearningAnalysisActivity.class);
        PieView pie = (PieView) activity.findViewById(R.id.pieView);
        // A width of zero would mean no layout took place, and Bitmap.createBitmap would reject
        // the zero size.
        assertTrue(pie.getWidth() > 0);
        Bitmap bitmap = Bitmap.createBitmap(pie.getWidth(), pie.getBottom() + pie.getHeight(), Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(bitmap));

        // The oval spans the left half; just right of its top centre lies the first slice (red,
        // 40%), just left of it the last (purple, 10%).
        int cx = (pie.getPaddingLeft() + pie.getWidth() / 2 - pie.getPaddingRight()) / 2;
        // For a 400 px wide view with no padding, cx is (0 + 200 - 0) / 2 = 100 and y is 400 / 8 =
        // 50, a point just below the oval's top edge; the probes 4 px either side of cx fall on
        // the two slices that meet at twelve o'clock.
        int y = pie.getPaddingTop() + pie.getWidth() / 8;
        assertEquals(Color.rgb(255, 0, 0), bitmap.getPixel(cx + 4, y));
        assertEquals(Color.rgb(123, 89, 236), bitmap.getPixel(cx - 4, y));
    }

    /**
     * Sends a down and an up event 10 ms apart at the horizontal centre of the view; it does not
     * idle the looper, so callers do that themselves.
     */
    private static void touch(View view, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(up);
    }
}
