/*
 * Drives the launch flow with Robolectric in PAUSED looper mode, where posted and delayed work
 * runs only when a test idles or advances the main looper. The welcome screen, after its delay,
 * starts the intro with the home intent carried as an extra; leaving the intro's last page starts
 * home and records the intro as shown for the app version, so a later intro intent resolves
 * straight to home. Home is checked for its sign-in prompt, tab switching, back handling and quit
 * intent. A final test routes a notification sub-intent through the app navigator as the running
 * state and signed-in account change.
 */
package com.baidu.classroom.activitys;

import static com.baidu.classroom.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.baidu.classroom.R;
import com.baidu.classroom.config.AppPreferences;
import com.baidu.classroom.usercenter.activity.sapi_package.LoginActivity;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.AccountObserver;
import com.evrira.doyao.skeleton.app.AppNavigator;
import com.evrira.doyao.skeleton.config.AppConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The start: splash, intro once, home with its tabs, and notifications' sub-intents. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {
    /**
     * Set before each test from Robolectric's application so intents can be built against it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // nothing here may reach the hosts the code names
        AppPreferences.setServerUrl("http://127.0.0.1:9");
    }

    @Test
    public void splashThenIntroOnceThenHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // In PAUSED mode delayed work runs only when the clock is advanced; four seconds lets the
        // splash's delayed step run, after which the welcome screen must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(welcome.isFinishing());

        Intent intro = nextStarted(IntroActivity.class);
        // The intro does not name home itself: the intent it goes on to is passed as a Parcelable
        // extra under "app:next-activity-intent".
        Intent home = intro.getParcelableExtra("app:next-activity-intent");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        ViewPager pager = (ViewPager) introActivity.findViewById(R.id.viewpager);
        // Jumps to the last page without a smooth scroll, then idles so that page's view is
        // attached to the pager.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking every attached child reaches the last page's view without knowing which child
        // index holds it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertTrue(introActivity.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(HomeActivity.class).getComponent().getClassName());

        // next start: straight to home
        assertTrue(AppPreferences.getInstance().hasIntroShown(AppConfig.VERSION_NAME));
        // Once the intro has been shown, actionView returns the wrapped home intent instead of an
        // intro intent.
        Intent again = IntroActivity.actionView(app, HomeActivity.actionView(app));
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void homeAsksForSignInWithoutAccount() {
        // No account is signed in within this test, so creating home must start the sign-in
        // screen.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(nextStarted(LoginActivity.class) != null);
    }

    @Test
    public void tabsAndBack() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_class).performClick();
        // The tab switch is a fragment transaction, so the looper is drained before the fragment's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.rb_class).isSelected());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("app:fragment:class").isVisible());

        // back on another tab returns to the task tab
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.index_rg_tab).isSelected());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("app:fragment:class").isVisible());
        assertFalse(home.isFinishing());

        // the quit intent finishes home
        HomeActivity quit = Robolectric.buildActivity(HomeActivity.class, HomeActivity.actionQuit(app)).setup().get();
        // Home built with the quit intent finishes during setup, so it is already finishing when
        // returned.
        assertTrue(quit.isFinishing());
    }

    @Test
    public void notificationSubIntent() {
        // The navigator comes from the Skeleton component, the same object the app uses for
        // notifications.
        AppNavigator navigator = Skeleton.component().appNavigator();
        Intent target = new Intent(app, IntroActivity.class);
        // The sub-intent carries the target screen and the account id "2000000001"; the routing
        // below depends on which account is signed in.
        AppNavigator.SubIntent sub = new AppNavigator.SubIntent(target, true, "2000000001");

        // home not running: through the welcome page
        nextStarted(WelcomeActivity.class);
        // With no home activity running, the notification must go through the welcome screen
        // rather than open the target directly.
        navigator.openUiFromNotification(sub);
        Intent welcome = nextStarted(WelcomeActivity.class);
        assertTrue(welcome != null);

        Robolectric.buildActivity(HomeActivity.class).setup();
        // Drains every intent started so far, so each later nextStarted call sees only what the
        // following step starts.
        while (nextStarted() != null) { }

        // another account signed in: through the welcome page
        Skeleton.notifyAccountChanged("2000000002", null, AccountObserver.FireType.ACCOUNT_LOGIN);
        navigator.openUiFromNotification(sub);
        Intent started = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());

        // its own account: straight to the screen
        Skeleton.notifyAccountChanged("2000000001", null, AccountObserver.FireType.ACCOUNT_LOGIN);
        // Only when the signed-in account matches the sub-intent's account does the target open
        // directly.
        navigator.openUiFromNotification(sub);
        started = nextStarted();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        // No second activity may follow, so the target opened alone and not behind a welcome
        // screen.
        assertNull(nextStarted());
    }
}
