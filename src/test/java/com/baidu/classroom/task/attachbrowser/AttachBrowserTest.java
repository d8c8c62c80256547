/*
 * Tests how AttachBrowser.open routes attachments by type, using a bare host activity and the stub
 * backend server. Photos open PhotoBrowserActivity, whose title shows the page as "current /
 * total". A cloud file opens AttachBrowserActivity, which downloads into AttachCacheManager's
 * cache and then offers to open the file in another app through ACTION_VIEW. A voice attachment in
 * an AttachmentViewGroup is downloaded and played by a MediaPlayer whose shadow the test captures.
 * wifi() sets the active network, and one test stops the server and then restarts it on the same
 * port so the same URL fails first and succeeds on retry.
 */
package com.baidu.classroom.task.attachbrowser;

import static com.baidu.classroom.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.photobrowser.PhotoBrowserActivity;
import com.baidu.classroom.task.attachment.model.AttachmentModel;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.evrira.doyao.skeleton.attachment.Attachments;
import com.evrira.doyao.skeleton.widget.SimpleViewPager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** Opening attachments: photos page in the browser, files download, show and open with another app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AttachBrowserTest {
    private Application app;
    private Activity host;
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host only serves as a context, so started intents can be read from its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a model of the given type. Only the id ("1"), the name and the trailing URL vary in
     * meaning here; the other Attachments arguments are fixed.
     */
    private static AttachmentModel attachment(int type, String name, String url) {
        AttachmentModel model = new AttachmentModel();
        model.setAttachType(type);
        model.setAttachment(new Attachments("1", name, 1, 0, "", 10, url));
        return model;
    }

    private void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // newInstance takes the detailed state, type, subtype, availability and connectedness. The
        // Wi-Fi network is always reported as available, and only its connected state follows the
        // flag.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    @Test
    public void imageAttachmentOpensPhotoBrowserThatPages() {
        String a = backend.server.baseUrl() + "/files/cloud/12/板书.png", b = backend.server.baseUrl() + "/files/medal.png";
        ArrayList<AttachmentModel> photos = new ArrayList<AttachmentModel>();
        photos.add(attachment(AttachmentModel.ATTAHCMENT_TYPE_PHOTO, "a.png", a));
        photos.add(attachment(AttachmentModel.ATTAHCMENT_TYPE_PHOTO, "b.png", b));
        // Opening the second photo with the full list should start the browser on page 2 of 2.
        AttachBrowser.open(photos.get(1), host, photos);

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoBrowserActivity.class.getName(), intent.getComponent().getClassName());
        PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup().get();
        TextView index = (TextView) browser.findViewById(R.id.title_center_tv);
        assertEquals("2 / 2", index.getText().toString());
        ((SimpleViewPager) browser.findViewById(R.id.pictrue_layout)).setCurrentItem(0);
        // The page change updates the title only after the main looper runs the posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 / 2", index.getText().toString());
    }

    @Test
    public void documentDownloadsOnWifiAndOpensWithAnotherApp() throws Exception {
        // Wi-Fi is connected before opening, and the test never clicks to start the download. The
        // open button appears only once the download has finished by itself.
        wifi(true);
        AttachBrowser.open(attachment(AttachmentModel.ATTAHCMENT_TYPE_CLOUDFILE, "错题本.txt",
                backend.server.baseUrl() + "/files/cloud/14/错题本.txt"), host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        AttachBrowserActivity screen = Robolectric.buildActivity(AttachBrowserActivity.class, intent).setup().get();
        TextView open = (TextView) screen.findViewById(R.id.open_button);
        await(() -> open.getVisibility() == View.VISIBLE);
        assertEquals("使用本地应用打开", open.getText().toString());

        open.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type here comes from the ".txt" name.
        assertEquals("text/plain", view.getType());
        // The cache check uses the URL that open() put under the "attah_file_url" extra.
        assertTrue(AttachCacheManager.isAttachmentExist(app, intent.getStringExtra("attah_file_url"), "错题本.txt"));
    }

    @Test
    public void downloadFromStoppedServerFailsThenSucceedsOnRetry() throws Exception {
        wifi(false);
        String url = backend.server.baseUrl() + "/files/cloud/16/练习一.txt";
        // The port is saved before stopping, so the restart below serves the same URL.
        int port = backend.server.port();
        backend.server.stop();
        Intent intent = new Intent(app, AttachBrowserActivity.class).putExtra("attah_file_name", "练习一.txt")
                .putExtra("attah_file_url", url).putExtra("attach_model_type", 1);
        AttachBrowserActivity screen = Robolectric.buildActivity(AttachBrowserActivity.class, intent).setup().get();
        TextView progress = (TextView) screen.findViewById(R.id.progress_text);
        // With no network and the server down, the error text is already shown once setup returns.
        assertEquals("网络异常，下载失败，请检查您的网络", progress.getText().toString());

        wifi(true);
        // A fresh screen with Wi-Fi back but the server still stopped settles on the button
        // labelled for downloading, not the open label.
        screen = Robolectric.buildActivity(AttachBrowserActivity.class, intent).setup().get();
        TextView open = (TextView) screen.findViewById(R.id.open_button);
        await(() -> open.getVisibility() == View.VISIBLE);
        assertEquals("下载", open.getText().toString());

        // The new instance is stored back in the rule's field, so the rule holds the running
        // server.
        backend.server = StubServer.start(port);
        open.performClick();
        View bar = screen.findViewById(R.id.progress_horizontal);
        // The progress bar being hidden marks the end of the retried download. Only then does the
        // button switch to the open label.
        await(() -> bar.getVisibility() == View.GONE);
        assertEquals("使用本地应用打开", open.getText().toString());
        assertNotNull(AttachCacheManager.getCachePath(app, url, "练习一.txt"));
    }

    @Test
    public void voiceAttachmentDownloadsAndPlaysInline() throws Exception {
        String url = backend.server.baseUrl() + "/files/cloud/13/朗读示范.wav";
        // The player's data source must be registered before playback is prepared. MediaInfo sets
        // a duration of 600000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AttachCacheManager.getCachePath(host, url, "朗读示范.wav").getPath()),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        AttachmentViewGroup group = new AttachmentViewGroup(host);
        host.setContentView(group);
        group.addAttachment(attachment(AttachmentModel.ATTAHCMENT_TYPE_VOICE_RECORD, "朗读示范.wav", url));
        // Idles the main looper so the group finishes laying out the row it adds for the
        // attachment.
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        // A one-element array lets the lambda store the shadow of whichever player is created
        // next.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        group.getChildAt(0).performClick();
        await(() -> played[0] != null);
        assertEquals(DataSource.toDataSource(AttachCacheManager.getCachePath(host, url, "朗读示范.wav").getPath()), played[0].getDataSource());
        // Playback may have started, completed or ended by the time of the check, so any of the
        // three states is accepted.
        assertTrue(played[0].getState() == ShadowMediaPlayer.State.STARTED || played[0].getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED
                || played[0].getState() == ShadowMediaPlayer.State.END);
        assertTrue(AttachCacheManager.isAttachmentExist(host, url, "朗读示范.wav"));
    }
}
