package com.baidu.classroom.moudles.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.config.AppPreferences;
import com.baidu.classroom.task.activity.NewTaskActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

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
        StubServer server = StubServer.start(0);
        AppPreferences.setServerUrl(server.baseUrl());
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(700, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 700, 160);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString("HELLO WORLD", 30, 110);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "words.png");
        ImageIO.write(image, "png", photo);

        Intent intent = new Intent().putExtra("intent_extra_image_path", photo.getPath());
        PhotoRecognitionResultActivity screen = Robolectric.buildActivity(PhotoRecognitionResultActivity.class, intent).setup().get();
        TextView result = (TextView) screen.findViewById(R.id.result_et);
        for (int i = 0; i < 400 && result.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        server.stop();
        assertTrue(result.getText().toString(), result.getText().toString().contains("HELLO WORLD"));

        screen.findViewById(R.id.submit_btn_tv).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(result.getText().toString(), back.getStringExtra(NewTaskActivity.INTENT_TASK_CONTENT));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}
