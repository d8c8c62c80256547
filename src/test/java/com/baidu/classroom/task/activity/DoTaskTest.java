/*
 * Runs a student through an essay task (id 502) against the test backend, end to end. setUp signs
 * in, creates the student's task map over HTTP and makes a temp folder for photo files. The tests
 * open the edit screen and add text and photos through onAlbumSelect. Most submit through
 * TaskSubmitingActivity and check the result screen or the server's record, while the rest check
 * blocked submits and abandoning. Robolectric does not launch started activities: next and
 * awaitNext take the started intent, and open builds it and records its controller for tearDown.
 * Static state is shared between screens and tests: NewTaskActivity's attachment list,
 * UploadingCenter.shared() and the server URL in AppPreferences.
 */
package com.baidu.classroom.task.activity;

import static com.baidu.classroom.TestSupport.await;
import static com.baidu.classroom.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.activitys.task.SdutentTaskResultActivity;
import com.baidu.classroom.albummodel.Photo;
import com.baidu.classroom.albummodel.Video;
import com.baidu.classroom.config.AppPreferences;
import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.baidu.classroom.upload.TaskAttachmentUploadingActivity;
import com.baidu.classroom.upload.UploadingCenter;
import com.evrira.doyao.skeleton.widget.BottomListMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Doing a task: answer, attachments through the upload queue, submit, result; continuing past a failed upload; abandon; empty. */
@RunWith(RobolectricTestRunner.class)
public class DoTaskTest {
    private static final String STUDENT = "2000000001";
    private static final long ESSAY = 502;

    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();
    private long mapId;
    private File dir;
    /**
     * Each controller built by open is kept here so tearDown can destroy it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn(STUDENT).setIdentity(2);
        // The new task map's id is read from the JSON reply; the edit screen needs it in its
        // intent.
        mapId = Long.parseLong(field(post("student/taskMap/new?user_id=" + STUDENT + "&task_id=" + ESSAY), "task_map_id"));
        // Each test gets a fresh folder, so photo files never clash between tests.
        dir = Files.createTempDirectory("dotask").toFile();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Running each screen down to destroy keeps it from living on into the next test.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void answerAndTwoAttachmentsAreUploadedSubmittedAndShownOnTheResult() throws Exception {
        Activity detail = open(StudentTaskDetailActivity.class,
                new Intent().putExtra("task_id", ESSAY).putExtra("task_map_id", mapId).putExtra("task_status", 1));
        // The submit button appears only after the task detail has loaded.
        await(() -> detail.findViewById(R.id.submit_btn_tv).isShown());
        tap(detail.findViewById(R.id.submit_btn_tv));
        NewTaskActivity doTask = (NewTaskActivity) open(next(detail, NewTaskActivity.class));

        ((EditText) doTask.findViewById(R.id.task_description_et)).setText("我的家乡在海边。");
        // Photos are handed in directly, skipping the album. Their contents differ so the served
        // bodies can be told apart.
        doTask.onAlbumSelect(photos(photo(1, "home.png", "PNG-1"), photo(2, "sea.png", "PNG-22")), new ArrayList<Video>());
        // The attachment list is static and reflects the photos just added.
        assertEquals(2, NewTaskActivity.getAttachmentList().size());
        tap(doTask.findViewById(R.id.title_right_rl));

        Activity submitting = open(next(doTask, TaskSubmitingActivity.class));
        tap(submitting.findViewById(R.id.submit_btn_tv));
        // The result screen starts only after the uploads and the submit finish, so the test waits
        // for it.
        Intent result = awaitNext(submitting, SdutentTaskResultActivity.class);
        assertTrue(doTask.isFinishing());
        assertTrue(submitting.isFinishing());

        Activity shown = open(result);
        await(() -> "我的家乡在海边。".equals(text(shown, R.id.task_restlt_connte_tv)));
        AttachmentViewGroup group = (AttachmentViewGroup) shown.findViewById(R.id.attachment_view_group);
        await(() -> attachments(group).size() == 2);
        List<String> served = new ArrayList<>();
        for (AttachmentModel m : attachments(group)) {
            // Each attachment is served by the test server, and fetching it returns the uploaded
            // bytes.
            assertTrue(m.getAttachment().getUrl().startsWith(backend.server.baseUrl()));
            served.add(get(m.getAttachment().getUrl()));
        }
        // The order of attachments on the result screen does not matter.
        assertTrue(served.contains("PNG-1") && served.contains("PNG-22"));
    }

    @Test
    public void aFailedUploadStaysFailedOnTheQueueScreenAndContinuingSubmitsWithoutIt() throws Exception {
        NewTaskActivity doTask = (NewTaskActivity) open(NewTaskActivity.class, doTaskIntent());
        ((EditText) doTask.findViewById(R.id.task_description_et)).setText("先交一张图");
        doTask.onAlbumSelect(photos(photo(7, "later.png", "PNG-333")), new ArrayList<Video>());
        long queueId = queueIdOf(doTask);
        tap(doTask.findViewById(R.id.title_right_rl));

        Activity submitting = open(next(doTask, TaskSubmitingActivity.class));
        tap(submitting.findViewById(R.id.submit_btn_tv));
        // the result id arrives; the network goes away before the upload starts
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        // Points the app at a local port where the upload cannot connect.
        AppPreferences.setServerUrl("http://127.0.0.1:9");
        // After the failure, the button offers to continue, an error icon shows, and no result
        // screen has been started.
        await(() -> "继续提交".equals(text(submitting, R.id.submit_btn_tv)));
        assertEquals(View.VISIBLE, submitting.findViewById(R.id.error_icon).getVisibility());
        assertNull(shadowOf(submitting).peekNextStartedActivity());

        // The working URL is restored before the failed row is tapped.
        AppPreferences.setServerUrl(backend.server.baseUrl());
        tap(submitting.findViewById(R.id.upload_layout));
        Activity queue = open(next(submitting, TaskAttachmentUploadingActivity.class));
        View row = firstRow(queue);
        assertEquals("上传失败", ((TextView) row.findViewById(R.id.status_tv)).getText().toString());
        tap(row);
        // The sleep gives background work time to run, and idle then runs what it posted to the
        // main thread.
        Thread.sleep(300);
        idle();
        // Tapping the failed row leaves its model in the queue's failed list.
        assertEquals(1, UploadingCenter.shared().findQueueById(queueId).getFailedModelss().size());
        assertNull(shadowOf(submitting).peekNextStartedActivity());

        // Submitting again goes ahead without the failed attachment.
        tap(submitting.findViewById(R.id.submit_btn_tv));
        awaitNext(submitting, SdutentTaskResultActivity.class);
        String detail = post("student/taskResult/detail?user_id=" + STUDENT + "&task_id=" + ESSAY);
        // The server's record has the text but not the failed file.
        assertTrue(detail, detail.contains("先交一张图") && !detail.contains("later.png"));
    }

    @Test
    public void abandoningTheEditDiscardsAnswerAttachmentsAndQueue() throws Exception {
        // This controller is not recorded in opened, because the test destroys it itself.
        ActivityController<NewTaskActivity> c = Robolectric.buildActivity(NewTaskActivity.class, doTaskIntent()).setup();
        NewTaskActivity doTask = c.get();
        ((EditText) doTask.findViewById(R.id.task_description_et)).setText("写了一半");
        doTask.onAlbumSelect(photos(photo(3, "draft.png", "PNG")), new ArrayList<Video>());
        long queueId = queueIdOf(doTask);

        // onKeyDown consumes back and starts the bottom menu instead of closing the screen.
        assertTrue(doTask.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ActivityController<BottomListMenu> menu = Robolectric.buildActivity(BottomListMenu.class, next(doTask, BottomListMenu.class)).setup();
        ListView items = (ListView) menu.get().findViewById(R.id.list_view);
        // The menu's first row is built from its adapter and must be the discard entry.
        View discard = items.getAdapter().getView(0, null, items);
        assertEquals("放弃编辑", ((TextView) discard.findViewById(R.id.title)).getText().toString());
        discard.performClick();
        // Idling runs the work the click posted, which finishes both screens.
        idle();
        assertTrue(menu.get().isFinishing());
        assertTrue(doTask.isFinishing());
        // Both screens are destroyed before the static state is checked.
        menu.pause().stop().destroy();
        c.pause().stop().destroy();

        assertTrue(NewTaskActivity.getAttachmentList().isEmpty());
        // Discarding also removes the upload queue from the shared centre.
        assertNull(UploadingCenter.shared().findQueueById(queueId));
        assertFalse(post("student/taskResult/detail?user_id=" + STUDENT + "&task_id=" + ESSAY).contains("写了一半"));
    }

    @Test
    public void backAgainBeforeTheCancelledMenuIsDestroyedOpensAMenuThatStays() throws Exception {
        NewTaskActivity doTask = (NewTaskActivity) open(NewTaskActivity.class, doTaskIntent());
        ((EditText) doTask.findViewById(R.id.task_description_et)).setText("写了一半");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        doTask.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ActivityController<BottomListMenu> cancelled = Robolectric.buildActivity(BottomListMenu.class, next(doTask, BottomListMenu.class)).setup();
        // Cancel finishes the first menu, but its controller is not yet destroyed.
        cancelled.get().findViewById(R.id.cancel).performClick();

        doTask.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ActivityController<BottomListMenu> menu = Robolectric.buildActivity(BottomListMenu.class, next(doTask, BottomListMenu.class)).setup();
        opened.add(menu);
        // The stale menu is destroyed after the new one opens and must not close it.
        cancelled.pause().stop().destroy();
        assertFalse(menu.get().isFinishing());
        assertEquals(1, ((ListView) menu.get().findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void anEmptyAnswerWithoutAttachmentCannotBeSubmitted() throws Exception {
        NewTaskActivity doTask = (NewTaskActivity) open(NewTaskActivity.class, doTaskIntent());
        View submit = doTask.findViewById(R.id.title_right_rl);
        EditText answer = (EditText) doTask.findViewById(R.id.task_description_et);

        // With no text and no attachment, a tap starts nothing.
        tap(submit);
        assertNull(shadowOf(doTask).peekNextStartedActivity());
        answer.setText("x");
        // Typing makes the submit button clickable.
        assertTrue(submit.isClickable());
        answer.setText("");
        // Erasing the text makes submit inert again.
        tap(submit);
        assertNull(shadowOf(doTask).peekNextStartedActivity());

        doTask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back with nothing entered closes the screen directly, without the menu.
        doTask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(doTask).peekNextStartedActivity());
        assertTrue(doTask.isFinishing());
    }

    @Test
    public void anAnswerOfAttachmentsOnlyCanBeSubmittedAfterItsTextIsErased() throws Exception {
        NewTaskActivity doTask = (NewTaskActivity) open(NewTaskActivity.class, doTaskIntent());
        doTask.onAlbumSelect(photos(photo(4, "only.png", "PNG-4")), new ArrayList<Video>());
        EditText answer = (EditText) doTask.findViewById(R.id.task_description_et);
        answer.setText("x");
        // The text is erased but the photo remains, so the tap below must start the submitting
        // screen.
        answer.setText("");
        tap(doTask.findViewById(R.id.title_right_rl));
        next(doTask, TaskSubmitingActivity.class);
    }

    // ---- helpers ----

    private Intent doTaskIntent() {
        // Unlike the detail screen's intent, this one carries no task_status.
        return new Intent().putExtra("task_id", ESSAY).putExtra("task_map_id", mapId);
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        // Idling runs the work posted while the screen was set up.
        idle();
        return c.get();
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        // The activity class is resolved from the intent's component name.
        return open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private static Intent awaitNext(Activity from, Class<?> expected) throws Exception {
        // The test waits for any started activity, then next checks that it is the expected type.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    private File file(String name, String content) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Only mediaId and filePath are set on the photo.
     */
    private Photo photo(long mediaId, String name, String content) throws IOException {
        Photo p = new Photo();
        p.mediaId = mediaId;
        p.filePath = file(name, content).getPath();
        return p;
    }

    private static ArrayList<Photo> photos(Photo... p) {
        ArrayList<Photo> l = new ArrayList<>();
        for (Photo x : p) {
            l.add(x);
        }
        return l;
    }

    private static List<AttachmentModel> attachments(AttachmentViewGroup group) {
        List<AttachmentModel> all = new ArrayList<>();
        // Attachments are gathered across type indexes 0 to 4.
        for (int type = 0; type <= 4; type++) {
            all.addAll(group.getAttachmentList(type));
        }
        return all;
    }

    private static long queueIdOf(NewTaskActivity a) throws Exception {
        // The edit screen's upload queue is private and read by reflection to get its id.
        java.lang.reflect.Field f = NewTaskActivity.class.getDeclaredField("mUploadingQueue");
        f.setAccessible(true);
        return ((com.baidu.classroom.upload.BaseUploadingQueue) f.get(a)).queueId;
    }

    private static View firstRow(Activity queue) throws Exception {
        View listView = queue.findViewById(R.id.upload_list);
        // The list is the first child of the upload_list container.
        ListView list = (ListView) ((android.view.ViewGroup) listView).getChildAt(0);
        await(() -> {
            // The list is not laid out by itself here. Each poll measures it at 480×800 and lays
            // it out, so rows are created as data arrives.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getChildCount() > 0;
        });
        return list.getChildAt(0);
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Returns null when the view is missing or has no text.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A touch down and up 20 ms apart at (1, 1) goes through touch handling, which ignores a
        // view that isn't clickable or enabled, unlike performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String post(String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.server.baseUrl() + "/" + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Closing the output stream sends an empty body; all parameters travel in the query
        // string.
        c.getOutputStream().close();
        return read(c);
    }

    private static String get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection c) throws IOException {
        // getInputStream throws for an error status, so a failed request fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String field(String json, String name) {
        // The digits may be quoted or bare: {"task_map_id":"88"} and {"task_map_id":88} both give
        // "88".
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?(\\d+)").matcher(json);
        // The assertion message is the whole JSON reply, shown when the field is missing.
        assertTrue(json, m.find());
        return m.group(1);
    }
}
