package com.baidu.classroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (mvn -B test -Dtest=StartApp): starts the backend stand-in on 127.0.0.1,
 * points the app's server_url setting at it, starts the manifest's launcher with the app's
 * Application under Robolectric and lets it run; prints each screen it reaches and writes a PNG of
 * it to target/screens/. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = IkkApp.class)
public class StartApp {
    private static final int MAX_SCREENS = 8;
    private final File dir = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.serve();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName() + ", backend stand-in: " + server.baseUrl());

            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (next != null && count < MAX_SCREENS) {
                Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                next = run(activity);
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets the screen run (network answers, animations), shows it, and gives what it started. */
    private Intent run(Activity activity) throws Exception {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (i == 50) {
                swipeThrough(activity);
            }
            started = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        shot(activity);
        return started;
    }

    /** The intro is left by tapping its last page, as a person would. */
    private static void swipeThrough(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewById(R.id.viewpager);
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    private void shot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", ++count, activity.getClass().getSimpleName());
        System.out.println("screen " + name + (activity.isFinishing() ? " (finished)" : ""));
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
