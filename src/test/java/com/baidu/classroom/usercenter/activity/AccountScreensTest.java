package com.baidu.classroom.usercenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.config.AppPreferences;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.ConfirmDialogSex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Real name, account details and choosing a school, against the stub server as student 2000000002. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String UID = "2000000002";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppPreferences.setServerUrl(server.baseUrl());
        Account account = new Account();
        account.setUser_id(UID);
        UserCenter.shared().setAccount(account);
        UserCenter.shared().setAccountDetail(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    private static AccountDetail serverDetail() throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("user_id", UID);
        return Skeleton.component().interactorApiService()
                .getUserInfo(UID, ApiConstants.ApiClientHelper.singParams(p)).execute().body().data;
    }

    private static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void realNameEmptyIsRefusedAndANameIsSaved() throws Exception {
        final Activity screen = Robolectric.buildActivity(StudentSetRealNameActivity.class).setup().get();
        screen.findViewById(R.id.open_button).performClick();
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.title_edit)).setText("赵小华");
        screen.findViewById(R.id.open_button).performClick();
        await(screen::isFinishing);
        assertEquals("赵小华", serverDetail().getReal_name());
    }

    @Test
    public void detailsAreEditedSavedAndReadBack() throws Exception {
        final Activity screen = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.real_name)).setText("李华华");
        ((EditText) screen.findViewById(R.id.qq_num_tv)).setText("10086");
        screen.findViewById(R.id.sex_name).performClick();
        Activity dialog = Robolectric.buildActivity(ConfirmDialogSex.class, nextStarted(screen)).setup().get();
        dialog.findViewById(R.id.female_l).performClick();
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("女", ((TextView) screen.findViewById(R.id.sex_name)).getText().toString());
        screen.findViewById(R.id.title_right_rl).performClick();
        await(screen::isFinishing);
        AccountDetail detail = serverDetail();
        assertEquals("李华华", detail.getReal_name());
        assertEquals("10086", detail.getQq());
        assertEquals(2, detail.getSex());
        assertEquals("10086", UserCenter.shared().getAccountDetail().getQq());
    }

    /** Taps the named row of a place screen started by the given intent, once its list has loaded. */
    private static Intent pick(Intent intent, final String name) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        final android.view.View list = screen.findViewById(R.id.pull_to_refresh);
        final ListView lv = list instanceof ListView ? (ListView) list : ((PullToRefreshAutoListView) list).getRefreshableView();
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View row = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) row.findViewById(R.id.place_name_tv)).getText().toString())) {
                row.performClick();
                return nextStarted(screen);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void schoolIsChosenThroughTheFourScreensAndSaved() throws Exception {
        ActivityController<AccountDetailActivity> controller = Robolectric.buildActivity(AccountDetailActivity.class).setup();
        AccountDetailActivity screen = controller.get();
        screen.findViewById(R.id.select_school_layout).performClick();
        Intent next = nextStarted(screen);
        for (String name : new String[] {"北京市", "北京市市辖区", "东城区", "东城实验小学"}) {
            next = pick(next, name);
        }
        assertEquals(AccountDetailActivity.class.getName(), next.getComponent().getClassName());
        controller.newIntent(next);
        assertEquals("东城实验小学", ((TextView) screen.findViewById(R.id.myshoolname)).getText().toString());
        screen.findViewById(R.id.title_right_rl).performClick();
        await(screen::isFinishing);
        assertEquals(1101010002L, serverDetail().getSchool_id());
    }
}
