package com.baidu.classroom.moudles.ocr;

import static com.baidu.classroom.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.task.activity.NewTaskActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import stubserver.StubServer;

/** OCR: a photo of printed words is read by the service and its text goes back to the task screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRecognitionResultActivityTest {

    @Test
    public void printedWordsComeBackAsTaskContent() throws Exception {
        StubServer server = TestSupport.serve();
        File photo = TestSupport.printed(new File(RuntimeEnvironment.getApplication().getCacheDir(), "words.png"), "HELLO WORLD");

        Intent intent = new Intent().putExtra("intent_extra_image_path", photo.getPath());
        PhotoRecognitionResultActivity screen = Robolectric.buildActivity(PhotoRecognitionResultActivity.class, intent).setup().get();
        TextView result = (TextView) screen.findViewById(R.id.result_et);
        await(() -> result.getText().length() > 0);
        server.stop();
        assertTrue(result.getText().toString(), result.getText().toString().contains("HELLO WORLD"));

        screen.findViewById(R.id.submit_btn_tv).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(result.getText().toString(), back.getStringExtra(NewTaskActivity.INTENT_TASK_CONTENT));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}
