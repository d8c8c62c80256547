/*
 * Drives the home screen as a signed-in student against the test backend; the uid each test picks
 * decides which classes the server returns. The first test follows a class tile to its task list
 * and then a graded task to its score and teacher comment. The second starts from the empty states
 * of both tabs and joins through the code screen. The third joins by feeding a QR frame to the
 * capture screen. home(uid) must set the home field before classTab or addBy run. Robolectric does
 * not launch started activities, so each test builds the next screen from the intent the previous
 * one started.
 */
package com.baidu.classroom.fragment;

import static com.baidu.classroom.TestSupport.await;
import static com.baidu.classroom.TestSupport.find;
import static com.baidu.classroom.TestSupport.fragment;
import static com.baidu.classroom.TestSupport.listOf;
import static com.baidu.classroom.TestSupport.next;
import static com.baidu.classroom.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.activitys.HomeActivity;
import com.baidu.classroom.activitys.classroom.SdutentClassDetailActivity;
import com.baidu.classroom.activitys.task.SdutentTaskResultActivity;
import com.baidu.classroom.fragment.task.MyTaskResultFragment;
import com.baidu.classroom.fragment.task.StudtentTaskListAllFragement;
import com.baidu.classroom.qr.zxing.CaptureActivity;
import com.baidu.classroom.task.activity.JoinClassActivity;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.model.Classroom;
import com.evrira.doyao.skeleton.task.Task;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Predicate;

/** The home screen's class tab as a signed-in student: the list, join by code and by scan, a tile's tasks. */
@RunWith(RobolectricTestRunner.class)
public class MyClassTabTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();
    private HomeActivity home;

    /** Signs the student in (a new uid is made known to the server first) and opens home. */
    public static HomeActivity home(String uid) throws Exception {
        // execute() blocks, so the server knows the uid before signIn and before home is set up.
        Skeleton.component().interactorApiService().checkIsLogin(uid, ApiConstants.ApiClientHelper.singParams(new HashMap<>())).execute();
        TestSupport.signIn(uid);
        // a phone's user touches: no list keeps a keyboard selection that scrolls it when rows arrive
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The row of the first item of the given type the test accepts, as the adapter draws it, or null. */
    public static <T> View row(ListAdapter adapter, Class<T> type, Predicate<T> match) {
        // find gives a negative position when no item of the type matches, and the method then
        // returns null.
        int position = find(adapter, type, match);
        // The row is a fresh view built from the adapter, not the one on screen; callers read its
        // text and click it directly.
        return position < 0 ? null : adapter.getView(position, null, null);
    }

    public static boolean shows(View root, String text) {
        // A view matches when its text contains the given text; it need not be the whole label.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private View classTab() {
        // The tab click commits a fragment transaction; idling runs it, so the tag lookup below
        // finds the fragment instead of null.
        home.findViewById(R.id.rb_class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("app:fragment:class").getView();
    }

    /** Taps "+" and the pop-up's entry. */
    private void addBy(View tab, int entry) {
        tab.findViewById(R.id.add_class).performClick();
        // The "+" button opens a pop-up window, and the entry is looked up inside that window's
        // content view.
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    private static String toast() {
        // Returns null when no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheClassesAndATileOpensItsTasksWhereAGradedRowOpensItsGrade() throws Exception {
        home = home("2000000001");
        View tab = classTab();
        // Student 2000000001 has two classes.
        await(() -> listOf(tab).getCount() == 2);
        View tile = row(listOf(tab), Classroom.class, c -> c.getId() == 12);
        assertEquals("代码：K7Q2PX", text(tile, R.id.code_tv));
        // Class 13's tile shows its unsubmitted and returned counts.
        assertEquals("未交1/打回1", text(row(listOf(tab), Classroom.class, c -> c.getId() == 13), R.id.task_state_checked_tv));

        tile.performClick();
        SdutentClassDetailActivity detail = open(home, SdutentClassDetailActivity.class);
        View tasks = fragment(detail, StudtentTaskListAllFragement.class).getView();
        // The task list loads after the detail screen opens, so the test waits for task 504 before
        // building its row.
        await(() -> find(listOf(tasks), Task.class, t -> t.getId() == 504) >= 0);
        View graded = row(listOf(tasks), Task.class, t -> t.getId() == 504);
        // A graded task shows its score in the state slot.
        assertEquals("95分", text(graded, R.id.task_state_checked_tv));

        graded.performClick();
        SdutentTaskResultActivity result = open(detail, SdutentTaskResultActivity.class);
        View mine = fragment(result, MyTaskResultFragment.class).getView();
        // The result fragment fills in later; the score is awaited before the teacher's comment is
        // read.
        await(() -> "95分".equals(text(mine, R.id.task_state_checked_tv)));
        assertEquals("感悟真切", text(mine, R.id.teacher_advice));
    }

    @Test
    public void aStudentWithoutClassSeesBothEmptyStatesAndJoinsByCode() throws Exception {
        home = home("2000000077");
        // The task fragment is looked up without switching tabs, so it is already attached when
        // home opens.
        View tasks = home.getSupportFragmentManager().findFragmentByTag("app:fragment:task").getView();
        await(() -> shows(tasks, "棒棒哒，你的任务都完成啦！~"));
        View tab = classTab();
        await(() -> shows(tab, "点击右上角\"+\"加入课堂~"));

        addBy(tab, R.id.input_code);
        // next yields the intent home started for the join screen; the test builds the screen from
        // it.
        Intent request = next(home, JoinClassActivity.class);
        JoinClassActivity join = Robolectric.buildActivity(JoinClassActivity.class, request).setup().get();
        join.findViewById(R.id.open_button).performClick();
        // An empty code is rejected locally with a toast.
        assertEquals("请输入课堂号", toast());
        ((TextView) join.findViewById(R.id.title_edit)).setText("ZZZZZZ");
        join.findViewById(R.id.open_button).performClick();
        // An unknown code gets the server's error toast, and the screen stays open.
        await(() -> "课堂码不存在，请确认后重试".equals(toast()));
        assertFalse(join.isFinishing());

        ((TextView) join.findViewById(R.id.title_edit)).setText("K7Q2PX");
        join.findViewById(R.id.open_button).performClick();
        await(join::isFinishing);
        // Robolectric does not deliver results by itself. Handing home a result for the original
        // request (code 0, no data) is followed by the tab listing one class and dropping the
        // hint.
        shadowOf(home).receiveResult(request, 0, null);
        await(() -> listOf(tab).getCount() == 1 && !shows(tab, "点击右上角\"+\"加入课堂~"));
    }

    @Test
    public void aScannedCodeJoinsTheClassAndClosesTheScan() throws Exception {
        home = home("2000000002");
        View tab = classTab();
        await(() -> listOf(tab).getCount() == 1);
        addBy(tab, R.id.qr_scan);
        ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class,
                next(home, CaptureActivity.class)).setup();
        // The capture screen's camera is a private field; its shadow lets the test push a preview
        // frame.
        Camera camera = ReflectionHelpers.getField(scan.get(), "mCamera");
        shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), "M4T8ZD"));
        await(() -> listOf(tab).getCount() == 2);
        // A successful scan also closes the capture screen.
        assertTrue(scan.get().isFinishing());
    }

    /** An NV21 preview frame whose luminance plane holds the text's QR code. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 is a width×height luminance plane followed by half as many interleaved chroma
        // bytes, hence the factor 3/2. A value of 128 in the chroma bytes means no colour.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // The code is a square the height of the preview. For a 640×480 preview, left = (640 -
        // 480) / 2 = 80, so columns 80 to 559 carry the code.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        int left = (size.width - code.getWidth()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Pixels outside the code's columns are white (255); dark modules are 0.
                boolean dark = x >= left && x - left < code.getWidth() && code.get(x - left, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
