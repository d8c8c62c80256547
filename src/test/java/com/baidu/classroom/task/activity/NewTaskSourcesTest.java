/*
 * Tests how NewTaskActivity's input sources feed the task answer, under Robolectric with a paused
 * main looper and native graphics. Before each test, setUp grants camera and audio permissions,
 * builds the activity for task 502 and focuses the answer field. Each test then clicks a source
 * row and replays the outcome: it passes activity results back through the shadow's receiveResult,
 * delivers a speech event, or hands over the intent returned by the OCR screen. Files and
 * recordings are counted through the static NewTaskActivity.getAttachmentList, and recognized or
 * OCR text is read from the answer field. tearDown runs the rest of the lifecycle after each test.
 */
package com.baidu.classroom.task.activity;

import static com.baidu.classroom.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.album.AlbumActivityTest;
import com.baidu.classroom.moudles.ocr.PhotoRecognitionResultActivity;
import com.baidu.speech.EventManagerFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The task screen's sources: camera, file chooser, recording, recognition and OCR add to the answer; cancels add nothing. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewTaskSourcesTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();
    private ActivityController<NewTaskActivity> controller;
    private NewTaskActivity doTask;

    @Before
    public void setUp() {
        // The permissions are granted before the activity is built, so the camera and recording
        // rows the tests click can use them from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // setup() runs create, start and resume. The task id goes in as a long (502L), not an int.
        controller = Robolectric.buildActivity(NewTaskActivity.class, new Intent().putExtra("task_id", 502L)).setup();
        doTask = controller.get();
        // Recognized and OCR text is later read back from this field, so it takes focus before any
        // source is used.
        doTask.findViewById(R.id.task_description_et).requestFocus();
    }

    @After
    public void tearDown() {
        // Ends the lifecycle so the resumed activity does not carry over into the next test.
        controller.pause().stop().destroy();
    }

    private String answer() {
        return ((EditText) doTask.findViewById(R.id.task_description_et)).getText().toString();
    }

    /**
     * Passes a file in the activity's cache directory, along with the given words, to
     * TestSupport.printed and returns the result. The OCR test expects those words to be
     * recognized from that file.
     */
    private File file(String name, String words) throws Exception {
        return TestSupport.printed(new File(doTask.getCacheDir(), name), words);
    }

    @Test
    public void cameraAndChosenFileBecomeAttachmentsAndCancelsAddNothing() throws Exception {
        doTask.findViewById(R.id.input_camera_rl).performClick();
        Intent camera = shadowOf(doTask).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera result with no data must leave the attachment count at zero.
        shadowOf(doTask).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(0, NewTaskActivity.getAttachmentList().size());
        // The successful result carries both a file Uri and a 4x4 ARGB_8888 bitmap under "data",
        // the extra in which ACTION_IMAGE_CAPTURE returns a thumbnail.
        Intent photo = new Intent().setData(Uri.fromFile(file("shot.png", "A"))).putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(doTask).receiveResult(camera, Activity.RESULT_OK, photo);
        assertEquals(1, NewTaskActivity.getAttachmentList().size());

        doTask.findViewById(R.id.input_localfile_rl).performClick();
        Intent chooser = shadowOf(doTask).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // This cancel must add nothing. The count below goes from 1 to 2 only because of the OK
        // result.
        shadowOf(doTask).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        File doc = new File(doTask.getCacheDir(), "notes.txt");
        // Leaves a zero-length file, so even an empty document is expected to become an
        // attachment.
        new FileOutputStream(doc).close();
        shadowOf(doTask).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertEquals(2, NewTaskActivity.getAttachmentList().size());
        // Neither the photo nor the document may write anything into the answer text.
        assertEquals("", answer());
    }

    @Test
    public void recordingAndRecognizedSpeechGoIntoTheAnswer() {
        doTask.findViewById(R.id.input_record_rl).performClick();
        // The first click on the recording icon starts recording and the second stops it; together
        // they produce one attachment.
        doTask.findViewById(R.id.input_voice_section_rl).findViewById(R.id.vr_click_icon).performClick();
        doTask.findViewById(R.id.input_voice_section_rl).findViewById(R.id.vr_click_icon).performClick();
        assertEquals(1, NewTaskActivity.getAttachmentList().size());

        doTask.findViewById(R.id.input_voice_recognize_rl).performClick();
        doTask.findViewById(R.id.input_voice_recognize_section_rl).findViewById(R.id.vr_click_icon).performClick();
        // Feeds a final recognition result, as JSON with a results_recognition array, to the most
        // recently created event manager. The main looper is then idled so any work the activity
        // posted in response runs before the check.
        EventManagerFactory.lastCreated().deliver("asr.finish", "{\"results_recognition\":[\"春天来了\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        // The recognized phrase is appended to the answer followed by a full-width comma.
        assertEquals("春天来了，", answer());
    }

    @Test
    public void ocrPhotoTextIsAddedToTheAnswer() throws Exception {
        // Registers AlbumActivityTest.Media under the "media" authority for the OCR flow.
        Robolectric.setupContentProvider(AlbumActivityTest.Media.class, "media");
        doTask.findViewById(R.id.input_ocr_rl).performClick();
        Intent camera = shadowOf(doTask).getNextStartedActivity();
        shadowOf(doTask).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled OCR capture must not start the recognition screen.
        assertNull(shadowOf(doTask).getNextStartedActivity());

        // The OK result below carries no data, so the captured photo must be found at this
        // external-cache path.
        file("words.png", "HELLO WORLD").renameTo(new File(doTask.getExternalCacheDir(), "ocr_camera_temp.jpg"));
        shadowOf(doTask).receiveResult(camera, Activity.RESULT_OK, null);
        Intent ocr = shadowOf(doTask).getNextStartedActivity();
        // The OCR screen is built from the intent NewTaskActivity started, so it receives the same
        // extras.
        PhotoRecognitionResultActivity screen = Robolectric.buildActivity(PhotoRecognitionResultActivity.class, ocr).setup().get();
        TextView result = (TextView) screen.findViewById(R.id.result_et);
        // Recognition fills the result field later, so the test waits for any text before
        // submitting.
        await(() -> result.getText().length() > 0);
        screen.findViewById(R.id.submit_btn_tv).performClick();
        // The intent the OCR screen starts on submit is handed back to the task activity through
        // onNewIntent.
        controller.newIntent(shadowOf(screen).getNextStartedActivity());
        // The answer is used as the failure message, so a failure shows the actual text.
        assertTrue(answer(), answer().contains("HELLO WORLD"));
    }
}
