/*
 * Builds a PullToRefreshListView in a bare activity and feeds it synthetic touch streams. pull()
 * drags down in ten even steps. The refresh test checks four pulls in order: one of exactly the
 * header height does not refresh, three times that does, the same again while refreshing does not,
 * and after onRefreshComplete another does. The scroll test drags slowly up through 40 rows and
 * expects the last-item listener to fire exactly once.
 */
package com.baidu.classroom.pullrefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/** A pull past the header's height refreshes once; a short pull does not; a scroll to the last row tells the listener once. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    /**
     * The moves land at even fractions of the distance 1 ms apart, then the finger lifts at 10 +
     * distance. For distance 90 the moves reach y = 19, 28, … 100.
     */
    private static void pull(PullToRefreshListView view, float distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, 10 + distance * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
    }

    @Test
    public void longPullRefreshesShortPullDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity);
        view.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        activity.setContentView(view);
        final int[] refreshes = new int[1];
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes[0]++;
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // The header's height in pixels is the unit for pull distances.
        float header = activity.getResources().getDimension(com.baidu.classroom.pulltorefresh.R.dimen.pull_to_refresh_header_height);

        // A pull of exactly the header's height is below the refresh threshold.
        pull(view, header);
        assertEquals(0, refreshes[0]);
        pull(view, header * 3);
        assertEquals(1, refreshes[0]);
        pull(view, header * 3);
        assertEquals("no second refresh while refreshing", 1, refreshes[0]);
        // The view stays in the refreshing state until this call; until then, pulls start no new
        // refresh.
        view.onRefreshComplete();
        pull(view, header * 3);
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void aScrollToTheLastRowTellsTheListenerOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity);
        view.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(40, "row")));
        activity.setContentView(view);
        final int[] told = new int[1];
        view.setOnLastItemVisibleListener(() -> told[0]++);
        // Idling lays out the rows before any touch arrives.
        ShadowLooper.idleMainLooper();

        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int i = 1; i <= 100; i++) {
            // 100 moves of 40 px, one second apart: a 4000 px drag at 40 px/s, slow enough that
            // movement follows the finger rather than a fling.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 50, 300 - 40 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 101 * 1000, MotionEvent.ACTION_UP, 50, 300 - 4000, 0));
        ShadowLooper.idleMainLooper();
        // With 40 rows, the last index is 39, so the list reached the end.
        assertEquals(39, view.getRefreshableView().getLastVisiblePosition());
        // Many move events arrive at the end of the list, yet the listener is told once.
        assertEquals(1, told[0]);
    }
}
