package com.baidu.classroom.activitys.user;

import static com.baidu.classroom.TestSupport.await;
import static com.baidu.classroom.TestSupport.fragment;
import static com.baidu.classroom.TestSupport.open;
import static com.baidu.classroom.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.activitys.HomeActivity;
import com.baidu.classroom.activitys.classroom.SdutentClassDetailActivity;
import com.baidu.classroom.fragment.classroom.StudentClassroomInfoFragment;
import com.baidu.classroom.fragment.classroom.StudentClassroomStatisticFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The statistics screens of student 2000000001 draw charts sized by the student's results, against the stub server.
 * The screen is wide enough that the bars run longer than the legend's colour squares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp")
public class StatisticsChartsTest {
    private static final int ON_TIME = Color.rgb(250, 161, 161);
    private static final int UNSUBMITTED = Color.rgb(245, 123, 84);
    private static final int MINE = Color.rgb(125, 179, 238);
    private static final int AVERAGE = Color.rgb(235, 235, 235);

    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @Test
    public void chartsFollowTheResultsAndATapSelectsASector() throws Exception {
        signIn("2000000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.classroom_statitcs_ll).performClick();
        MyClassroomStatisticsActivity mine = open(home, MyClassroomStatisticsActivity.class);
        View tasks = mine.findViewById(R.id.task_statistic_block);
        await(() -> count(draw(tasks), ON_TIME) > 0);
        // Both classes: 2 results handed in on time (501, 504), 3 tasks not handed in (502, 503, 505).
        Bitmap before = draw(tasks);
        Rect pie = pie(before);
        assertEquals(0.4, share(before, pie, ON_TIME, UNSUBMITTED), 0.02);
        // Both results are public: the public-task ring is all the public colour.
        Bitmap pub = draw(mine.findViewById(R.id.task_public_statistic_block));
        assertEquals(1.0, share(pub, pie(pub), ON_TIME, Color.rgb(250, 212, 157)), 0.001);

        // A tap well inside the unsubmitted sector sets it apart, out of the pie's former bounds.
        Rect inside = inside(before, pie, UNSUBMITTED);
        tap(tasks, inside.centerX(), inside.centerY());
        assertFalse(pie.contains(pie(draw(tasks))));

        // Class 12: 2 on time, 1 not handed in; excellent results 1 of mine against a class average of 0.5.
        SdutentClassDetailActivity detail = Robolectric.buildActivity(SdutentClassDetailActivity.class,
                new Intent().putExtra("classroom_id", 12L)).setup().get();
        ((ViewPager) detail.findViewById(R.id.content_layout)).setCurrentItem(1);
        Fragment info = fragment(detail, StudentClassroomInfoFragment.class);
        View root = info.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StudentClassroomStatisticFragment).findFirst().get().getView();
        View classTasks = root.findViewById(R.id.task_statistic_block);
        View excellent = root.findViewById(R.id.my_getA_rate_block);
        await(() -> count(draw(excellent), MINE) > 0);
        Bitmap classPie = draw(classTasks);
        assertEquals(2 / 3.0, share(classPie, pie(classPie), ON_TIME, UNSUBMITTED), 0.02);
        Rect myBar = longestRun(draw(excellent), MINE);
        assertEquals(2.0, myBar.width() / (double) longestRun(draw(excellent), AVERAGE).width(), 0.1);
        // My score rate of 95% on the 0-100 axis against that 1 on the 0-5 axis (20%).
        assertEquals(95 / 20.0, longestRun(draw(root.findViewById(R.id.my_rate_point_block)), MINE).width() / (double) myBar.width(), 0.1);

        // A tap on a bar marks it with the caller's green focus frame.
        tap(excellent, myBar.centerX(), myBar.top);
        assertTrue(count(draw(excellent), Color.GREEN) > myBar.width());
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int count(Bitmap bitmap, int color) {
        return count(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), color);
    }

    private static int count(Bitmap bitmap, Rect area, int color) {
        int n = 0;
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    private static double share(Bitmap bitmap, Rect area, int color, int other) {
        int n = count(bitmap, area, color);
        return n / (double) (n + count(bitmap, area, other));
    }

    /** The bounds of the pie: the columns from the first that holds a slice colour to the next that holds none (the legend stands apart on the right). */
    private static Rect pie(Bitmap bitmap) {
        Rect bounds = null;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            Rect column = null;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) - Color.blue(p) > 40) {
                    column = column == null ? new Rect(x, y, x + 1, y + 1) : new Rect(x, column.top, x + 1, y + 1);
                }
            }
            if (column == null && bounds != null) {
                return bounds;
            } else if (column != null) {
                bounds = bounds == null ? column : bounds;
                bounds.union(column);
            }
        }
        return bounds;
    }

    /** A 9-pixel square of the colour inside the area. */
    private static Rect inside(Bitmap bitmap, Rect area, int color) {
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                Rect square = new Rect(x, y, x + 9, y + 9);
                if (count(bitmap, square, color) == 81) {
                    return square;
                }
            }
        }
        throw new AssertionError("no such square");
    }

    /** The longest level run of the colour, one pixel high. */
    private static Rect longestRun(Bitmap bitmap, int color) {
        Rect longest = new Rect();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0, start = 0; x <= bitmap.getWidth(); x++) {
                if (x == bitmap.getWidth() || bitmap.getPixel(x, y) != color) {
                    if (x - start > longest.width()) {
                        longest.set(start, y, x, y + 1);
                    }
                    start = x + 1;
                }
            }
        }
        return longest;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
