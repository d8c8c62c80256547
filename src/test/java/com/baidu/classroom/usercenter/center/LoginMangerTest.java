/*
 * Covers sign-in, refusal and sign-out by following what HomeActivity or LoginManger.login starts,
 * read one intent at a time with nextStarted. A student signing in on the SAPI page must end up in
 * AccountCache, UserCenter and local storage, and is then sent to the real-name screen. A teacher
 * id gets a toast and is sent back to sign-in. An account already set in UserCenter signs in again
 * after a simulated restart without the page. Signing out must clear all four stores and show
 * sign-in. The static home field is shared between signInThroughPage and the sign-out test.
 */
package com.baidu.classroom.usercenter.center;

import static com.baidu.classroom.TestSupport.await;
import static com.baidu.classroom.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.baidu.classroom.TestSupport;
import com.baidu.classroom.activitys.HomeActivity;
import com.baidu.classroom.usercenter.activity.StudentSetRealNameActivity;
import com.baidu.classroom.usercenter.activity.sapi_package.LoginActivity;
import com.baidu.classroom.usercenter.util.AccountCache;
import com.baidu.classroom.usercenter.util.AccountUtil;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.usercenter.UserCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, teacher refusal, cached account at restart and sign-out, from what HomeActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class LoginMangerTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();
    /**
     * The field is static so the sign-out test can reach the home screen that signInThroughPage
     * opened.
     */
    private static HomeActivity home;

    /** Opens home, which asks for sign-in, and signs in with the given name; returns the SAPI uid. */
    static String signInThroughPage(String name) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With nobody signed in, home must start the sign-in page first.
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Inside the SAPI web view, the account name box and the login button are found by their
        // tags.
        View form = page.findViewById(com.baidu.classroom.R.id.sapi_webview);
        ((EditText) form.findViewWithTag(SapiWebView.TAG_ACCOUNT_NAME)).setText(name);
        // Clicking login makes the SAPI session (see SapiAccountManager.setSession), after which
        // the page starts HomeActivity again.
        form.findViewWithTag(SapiWebView.TAG_LOGIN).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Tests compare against whatever uid this sign-in produced instead of a fixed value.
        return SapiAccountManager.getInstance().getSession().uid;
    }

    @Test
    public void studentSignsInIsSavedAndAskedForRealName() throws Exception {
        final String uid = signInThroughPage("zhangsan");
        // The account is filled in asynchronously, so the test waits for AccountCache before
        // reading the other stores.
        await(() -> AccountCache.getInstance().getAccount() != null);
        assertEquals(uid, UserCenter.shared().getAccount().getUser_id());
        // The stub server's record marks this account with identity 2.
        assertEquals(2, UserCenter.shared().getAccount().getIdentity());
        assertEquals(uid, AccountUtil.getUserInfoFromLocal(Skeleton.app()).getUser_id());
        // After the account is saved, the next screen started is the real-name screen.
        assertEquals(StudentSetRealNameActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void teacherIsRefusedAndSentBackToSignIn() throws Exception {
        // Setting an account with only a user id skips the page, and login then asks the server
        // about this id.
        Account teacher = new Account();
        teacher.setUser_id("1000000001");
        UserCenter.shared().setAccount(teacher);
        LoginManger.login();
        // The refusal toast comes after the server call, so the test polls for it.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("你的身份是老师，请登录老师端。", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cachedAccountSignsInAtRestartWithoutThePage() throws Exception {
        Account student = new Account();
        student.setUser_id("2000000001");
        UserCenter.shared().setAccount(student);
        // Clearing the userCenter static field drops the UserCenter instance, so login must work
        // from whatever was kept outside that instance.
        TestSupport.forget(UserCenter.class, "userCenter"); // a restart
        LoginManger.login();
        // The real name comes from the server, so seeing it shows that login fetched the record.
        await(() -> "王小明".equals(UserCenter.shared().getAccount().getReal_name()));
        // Neither the sign-in page nor the real-name screen was started.
        assertNull(nextStarted());
    }

    @Test
    public void signOutFromTheMeTabClearsAccountAndSessionAndShowsSignIn() throws Exception {
        signInThroughPage("lisi");
        await(() -> AccountCache.getInstance().getAccount() != null);
        // This drains the real-name screen that the student sign-in started, so the final
        // nextStarted sees only what sign-out starts.
        nextStarted();
        home.findViewById(com.baidu.classroom.R.id.rb_personal).performClick();
        // Runs the work posted by the tab switch so the me tab's views exist before they are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(com.baidu.classroom.R.id.login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the sign-out work posted to the main looper before the stores are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserCenter.shared().getAccount());
        assertNull(AccountCache.getInstance().getAccount());
        assertNull(AccountUtil.getUserInfoFromLocal(Skeleton.app()));
        assertNull(SapiAccountManager.getInstance().getSession());
        Intent page = nextStarted();
        assertNotNull(page);
        assertEquals(LoginActivity.class.getName(), page.getComponent().getClassName());
    }
}
