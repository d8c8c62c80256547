/*
 * Drives BDLVoiceRecognizerActivity with a paused main looper, so events handed to the
 * AsrEventManager from EventManagerFactory.lastCreated reach the screen only when the test idles
 * the looper. A partial result replaces the box's text, and a final result is written followed by
 * a full-width comma. A stop tap restores the idle tip. Starting again and staying silent past
 * NO_SPEECH_TIMEOUT_MS ends in an error toast and leaves the text alone. A listener set on the
 * screen hears the final result and the submit. A recreated screen holds one fragment and still
 * fills its box.
 */
package com.baidu.speech.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.speech.AsrEventManager;
import com.baidu.speech.EventManagerFactory;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Voice recognition on the speech SDK stand-in: results go into the text, silence ends in an error. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BDLVoiceRecognizerActivityTest {

    @Test
    public void recognizedTextFillsTheBoxAndSilenceEndsInError() {
        // Recording permission is granted first so that tapping the icon starts recognition.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BDLVoiceRecognizerActivity screen = Robolectric.buildActivity(BDLVoiceRecognizerActivity.class).setup().get();
        TextView tip = (TextView) screen.findViewById(R.id.vr_op_tip_tv);
        screen.findViewById(R.id.vr_click_icon).performClick();
        assertEquals("识别中，点击停止", tip.getText().toString());
        // The start parameters the screen passed to its manager must include the product id from
        // Constant.PID.
        AsrEventManager asr = EventManagerFactory.lastCreated();
        assertTrue(asr.lastStartParams().contains("\"pid\":" + Constant.PID));

        // A partial result shows in the box as is, without punctuation.
        asr.deliver("asr.partial", "{\"results_recognition\":[\"你好\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = (EditText) screen.findViewById(R.id.vr_main_edittext);
        assertEquals("你好", text.getText().toString());
        // The final result replaces the partial one and gets a trailing comma, ready for the next
        // phrase.
        asr.deliver("asr.finish", "{\"results_recognition\":[\"你好世界\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好世界，", text.getText().toString());

        // A second tap stops listening and brings back the idle tip.
        screen.findViewById(R.id.vr_click_icon).performClick();
        assertEquals("点击说话", tip.getText().toString());
        screen.findViewById(R.id.vr_click_icon).performClick();
        // Recognition starts again and the looper advances 100 ms past the no-speech timeout with
        // nothing delivered, so the manager reports an error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AsrEventManager.NO_SPEECH_TIMEOUT_MS + 100));
        assertEquals("点击说话", tip.getText().toString());
        assertEquals("语音识别失败", ShadowToast.getTextOfLatestToast());
        // The earlier text survives the error.
        assertEquals("你好世界，", text.getText().toString());
    }

    @Test
    public void theSetListenerHearsTheResultAndTheSubmit() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(BDLVoiceRecognizerActivity.class).setup();
        List<String> heard = new ArrayList<>();
        // Instance returns the screen just built, and the listener is set on it after setup.
        BDLVoiceRecognizerActivity screen = BDLVoiceRecognizerActivity.Instance();
        // The dynamic proxy records the name of every listener method called, whatever the
        // interface declares.
        screen.setOnBDLVoiceRecognizerActivityListener((OnBDLVoiceRecognizerActivityListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnBDLVoiceRecognizerActivityListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));

        screen.findViewById(R.id.vr_click_icon).performClick();
        EventManagerFactory.lastCreated().deliver("asr.finish", "{\"results_recognition\":[\"交作业\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.title_right_tv).performClick();
        // Only the last two recorded calls are compared, so any earlier callbacks do not matter.
        assertEquals(Arrays.asList("onRecognizeResultEnd", "onSubmitClick"), heard.subList(heard.size() - 2, heard.size()));
    }

    @Test
    public void aRecreatedScreenKeepsOneBoardAndItsResultsStillFillTheBox() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<BDLVoiceRecognizerActivity> controller = Robolectric.buildActivity(BDLVoiceRecognizerActivity.class).setup();
        // After recreate the fragment manager must hold exactly one fragment, not a restored one
        // plus a new one.
        BDLVoiceRecognizerActivity screen = controller.recreate().get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());

        screen.findViewById(R.id.vr_click_icon).performClick();
        // A result delivered through the newest manager must still reach the recreated screen's
        // box.
        EventManagerFactory.lastCreated().deliver("asr.finish", "{\"results_recognition\":[\"再见\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再见，", ((EditText) screen.findViewById(R.id.vr_main_edittext)).getText().toString());
    }
}
