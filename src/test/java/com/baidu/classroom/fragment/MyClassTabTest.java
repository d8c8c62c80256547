package com.baidu.classroom.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.classroom.R;
import com.baidu.classroom.TestIkkApp;
import com.baidu.classroom.activitys.HomeActivity;
import com.baidu.classroom.activitys.classroom.SdutentClassDetailActivity;
import com.baidu.classroom.activitys.task.SdutentTaskResultActivity;
import com.baidu.classroom.config.AppPreferences;
import com.baidu.classroom.fragment.task.MyTaskResultFragment;
import com.baidu.classroom.fragment.task.StudtentTaskListAllFragement;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.qr.zxing.CaptureActivity;
import com.baidu.classroom.task.activity.JoinClassActivity;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.model.Classroom;
import com.evrira.doyao.skeleton.task.Task;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The home screen's class tab as a signed-in student: the list, join by code and by scan, a tile's tasks. */
@RunWith(RobolectricTestRunner.class)
public class MyClassTabTest {
    private StubServer server;
    private HomeActivity home;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        AppPreferences.setServerUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        UserCenter.shared().setAccount(null); // kept on disk, outside the test's sandbox
        TestIkkApp.forgetPicasso();
    }

    /** Signs the student in (a new uid is made known to the server first) and opens home. */
    public static HomeActivity home(String uid) throws Exception {
        Skeleton.component().interactorApiService().checkIsLogin(uid, ApiConstants.ApiClientHelper.singParams(new HashMap<>())).execute();
        Account account = new Account();
        account.setUser_id(uid);
        UserCenter.shared().setAccount(account);
        // a phone's user touches: no list keeps a keyboard selection that scrolls it when rows arrive
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    public static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static AbsListView list(View root) {
        return (AbsListView) ((PullToRefreshBase<?>) root.findViewById(R.id.pull_to_refresh)).getRefreshableView();
    }

    /** The list row of the item the test names, as the adapter draws it. */
    public static View row(AbsListView list, Class<?> type, java.util.function.Predicate<Object> match) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i)) && match.test(adapter.getItem(i))) {
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private View classTab() {
        home.findViewById(R.id.rb_class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("app:fragment:class").getView();
    }

    private static int classes(View tab) {
        return list(tab).getAdapter().getCount();
    }

    /** Taps "+" and the pop-up's entry. */
    private void addBy(View tab, int entry) {
        tab.findViewById(R.id.add_class).performClick();
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listsTheClassesAndATileOpensItsTasksWhereAGradedRowOpensItsGrade() throws Exception {
        home = home("2000000001");
        View tab = classTab();
        await(() -> classes(tab) == 2);
        View tile = row(list(tab), Classroom.class, c -> ((Classroom) c).getId() == 12);
        assertEquals("代码：K7Q2PX", ((TextView) tile.findViewById(R.id.code_tv)).getText().toString());
        View math = row(list(tab), Classroom.class, c -> ((Classroom) c).getId() == 13);
        assertEquals("未交1/打回1", ((TextView) math.findViewById(R.id.task_state_checked_tv)).getText().toString());

        tile.performClick();
        SdutentClassDetailActivity detail = Robolectric.buildActivity(SdutentClassDetailActivity.class,
                next(home, SdutentClassDetailActivity.class)).setup().get();
        AbsListView tasks = list(fragment(detail, StudtentTaskListAllFragement.class).getView());
        await(() -> row(tasks, Task.class, t -> ((Task) t).getId() == 504) != null);
        View graded = row(tasks, Task.class, t -> ((Task) t).getId() == 504);
        assertEquals("95分", ((TextView) graded.findViewById(R.id.task_state_checked_tv)).getText().toString());

        graded.performClick();
        SdutentTaskResultActivity result = Robolectric.buildActivity(SdutentTaskResultActivity.class,
                next(detail, SdutentTaskResultActivity.class)).setup().get();
        View mine = fragment(result, MyTaskResultFragment.class).getView();
        await(() -> "95分".equals(((TextView) mine.findViewById(R.id.task_state_checked_tv)).getText().toString()));
        assertEquals("感悟真切", ((TextView) mine.findViewById(R.id.teacher_advice)).getText().toString());
    }

    @Test
    public void aStudentWithoutClassSeesBothEmptyStatesAndJoinsByCode() throws Exception {
        home = home("2000000077");
        View tasks = home.getSupportFragmentManager().findFragmentByTag("app:fragment:task").getView();
        await(() -> shows(tasks, "棒棒哒，你的任务都完成啦！~"));
        View tab = classTab();
        await(() -> shows(tab, "点击右上角\"+\"加入课堂~"));

        addBy(tab, R.id.input_code);
        Intent request = next(home, JoinClassActivity.class);
        JoinClassActivity join = Robolectric.buildActivity(JoinClassActivity.class, request).setup().get();
        join.findViewById(R.id.open_button).performClick();
        assertEquals("请输入课堂号", toast());
        ((TextView) join.findViewById(R.id.title_edit)).setText("ZZZZZZ");
        join.findViewById(R.id.open_button).performClick();
        await(() -> "课堂码不存在，请确认后重试".equals(toast()));
        assertFalse(join.isFinishing());

        ((TextView) join.findViewById(R.id.title_edit)).setText("K7Q2PX");
        join.findViewById(R.id.open_button).performClick();
        await(join::isFinishing);
        shadowOf(home).receiveResult(request, 0, null);
        await(() -> classes(tab) == 1 && !shows(tab, "点击右上角\"+\"加入课堂~"));
    }

    @Test
    public void aScannedCodeJoinsTheClassAndClosesTheScan() throws Exception {
        home = home("2000000002");
        View tab = classTab();
        await(() -> classes(tab) == 1);
        addBy(tab, R.id.qr_scan);
        ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class,
                next(home, CaptureActivity.class)).setup();
        Camera camera = ReflectionHelpers.getField(scan.get(), "mCamera");
        shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), "M4T8ZD"));
        await(() -> classes(tab) == 2);
        assertTrue(scan.get().isFinishing());
    }

    /** An NV21 preview frame whose luminance plane holds the text's QR code. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        int left = (size.width - code.getWidth()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x - left < code.getWidth() && code.get(x - left, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
