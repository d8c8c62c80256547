package com.baidu.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.baidu.classroom.config.AppPreferences;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.usercenter.UserCenter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the tests share: the backend stand-in, a signed-in student, bounded waits, started screens. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the backend stand-in on 127.0.0.1 and points the app's server_url setting at it. */
    public static StubServer serve() {
        StubServer server = StubServer.start(0);
        AppPreferences.setServerUrl(server.baseUrl());
        return server;
    }

    /** A rule: the backend stand-in, served before each test of a class and stopped after it. */
    public static class Backend extends ExternalResource {
        public StubServer server;

        @Override
        protected void before() {
            server = serve();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Student uid as the account a start finds cached. */
    public static Account signIn(String uid) {
        Account account = new Account();
        account.setUser_id(uid);
        UserCenter.shared().setAccount(account);
        return account;
    }

    /** Idles the main looper, 50 ms at a time, until done holds; fails after about 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    /** The next screen the application was asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen the application was asked to start that is of the given type (others skipped), or null. */
    public static Intent nextStarted(Class<?> type) {
        Intent intent;
        while ((intent = nextStarted()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** What from started next, which must be the given screen. */
    public static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen from started next, which must be of the given type, created and shown. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The adapter of the pull-to-refresh list below root. */
    public static ListAdapter listOf(View root) {
        return ((AbsListView) ((PullToRefreshBase<?>) root.findViewById(R.id.pull_to_refresh)).getRefreshableView()).getAdapter();
    }

    /** The position of the first item of the given type the test accepts, or -1. */
    public static <T> int find(ListAdapter adapter, Class<T> type, Predicate<T> match) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item) && match.test(type.cast(item))) {
                return i;
            }
        }
        return -1;
    }

    /** A PNG of the words in black on white, large enough to be read back. */
    public static File printed(File file, String words) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(700, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 700, 160);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString(words, 30, 110);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Sets a static field to null, as a new process would find it. */
    public static void forget(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
