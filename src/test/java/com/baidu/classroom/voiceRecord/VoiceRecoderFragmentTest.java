package com.baidu.classroom.voiceRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.FragmentActivity;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Recording: a tap starts the recorder into an .amr file, a second tap (or stop()) hands the file on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VoiceRecoderFragmentTest {

    @Test
    public void tapRecordsAndSecondTapHandsTheFileOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VoiceRecoderFragment board = new VoiceRecoderFragment();
        final String[] events = new String[3];
        board.setOnVoiceRecorderListener(new OnVoiceRecorderListener() {
            public void oRecordStart(String fileName, String filepath) { events[0] = filepath; }
            public void onRecordEnd(String fileName, String filepath) { events[1] = fileName; events[2] = filepath; }
            public void onRecordFailed(String msg) { events[1] = msg; }
            public void onRecordDbArrayUpdate(byte[] bytes) { }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();

        host.findViewById(R.id.vr_click_icon).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.vr_wave_view).getVisibility());
        assertTrue(events[0].endsWith(".amr"));

        host.findViewById(R.id.vr_click_icon).performClick();
        assertEquals(events[0], events[2]);
        assertTrue(events[2].endsWith(events[1]));
        assertEquals(View.GONE, host.findViewById(R.id.vr_wave_view).getVisibility());
    }
}
