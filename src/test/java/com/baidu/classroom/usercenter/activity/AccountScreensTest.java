/*
 * Exercises the account screens of a signed-in student against the stub server, checking each save
 * by reading the user record back from the server rather than from the screens. The real-name
 * screen must refuse an empty name with a toast and stay open, then finish once a name is saved.
 * The details screen edits name, QQ and sex through a dialog and saves, after which both the
 * server and UserCenter show the new values. Choosing a school walks four list screens, each
 * started by a tap on the previous one, and ends back in AccountDetailActivity.
 */
package com.baidu.classroom.usercenter.activity;

import static com.baidu.classroom.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.ConfirmDialogSex;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Real name, account details and choosing a school, against the stub server as student 2000000002. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Every test edits and reads back this student's record.
     */
    private static final String UID = "2000000002";
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn(UID);
    }

    /**
     * Reads the record through the same API service the app uses, with parameters signed by
     * singParams. Because execute() runs synchronously, the returned value reflects what the save
     * sent.
     */
    private static AccountDetail serverDetail() throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("user_id", UID);
        return Skeleton.component().interactorApiService()
                .getUserInfo(UID, ApiConstants.ApiClientHelper.singParams(p)).execute().body().data;
    }

    @Test
    public void realNameEmptyIsRefusedAndANameIsSaved() throws Exception {
        final Activity screen = Robolectric.buildActivity(StudentSetRealNameActivity.class).setup().get();
        // The name box is still untouched, so this save must be refused.
        screen.findViewById(R.id.open_button).performClick();
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the screen open. Finishing is how the later tests detect a successful
        // save.
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.title_edit)).setText("赵小华");
        screen.findViewById(R.id.open_button).performClick();
        // The server is read only once the screen has finished after saving.
        await(screen::isFinishing);
        assertEquals("赵小华", serverDetail().getReal_name());
    }

    @Test
    public void detailsAreEditedSavedAndReadBack() throws Exception {
        final Activity screen = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.real_name)).setText("李华华");
        ((EditText) screen.findViewById(R.id.qq_num_tv)).setText("10086");
        screen.findViewById(R.id.sex_name).performClick();
        // Tapping the sex field starts ConfirmDialogSex as an activity, and TestSupport.open
        // builds the started screen.
        Activity dialog = TestSupport.open(screen, ConfirmDialogSex.class);
        dialog.findViewById(R.id.female_l).performClick();
        dialog.findViewById(R.id.yes).performClick();
        // Choosing the female option and confirming writes its label back into the field on the
        // details screen.
        assertEquals("女", ((TextView) screen.findViewById(R.id.sex_name)).getText().toString());
        screen.findViewById(R.id.title_right_rl).performClick();
        await(screen::isFinishing);
        AccountDetail detail = serverDetail();
        assertEquals("李华华", detail.getReal_name());
        assertEquals("10086", detail.getQq());
        // The server stores sex as a number, and the female choice reads back as 2.
        assertEquals(2, detail.getSex());
        // The shared UserCenter account detail must also be updated, not only the server record.
        assertEquals("10086", UserCenter.shared().getAccountDetail().getQq());
    }

    /** Taps the named row of a place screen started by the given intent, once its list has loaded. */
    private static Intent pick(Intent intent, final String name) throws Exception {
        // The intent only names the screen class, so the class is loaded by name and built with
        // that same intent.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        final android.view.View list = screen.findViewById(R.id.pull_to_refresh);
        // Depending on the screen, pull_to_refresh is either a plain ListView or a
        // PullToRefreshAutoListView. Both cases are unwrapped to a ListView.
        final ListView lv = list instanceof ListView ? (ListView) list : ((PullToRefreshAutoListView) list).getRefreshableView();
        // Waits for at least one row, since each place screen loads its list from the server.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View row = lv.getAdapter().getView(i, null, lv);
            // Each row is built fresh and matched on the text of place_name_tv.
            if (name.equals(((TextView) row.findViewById(R.id.place_name_tv)).getText().toString())) {
                row.performClick();
                // The intent that the tap started is returned, so it feeds the next pick call.
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void schoolIsChosenThroughTheFourScreensAndSaved() throws Exception {
        ActivityController<AccountDetailActivity> controller = Robolectric.buildActivity(AccountDetailActivity.class).setup();
        AccountDetailActivity screen = controller.get();
        screen.findViewById(R.id.select_school_layout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The taps go province, city, district and then school. Each pick returns the intent for
        // the next screen, and the last one leads back to the details screen.
        for (String name : new String[] {"北京市", "北京市市辖区", "东城区", "东城实验小学"}) {
            next = pick(next, name);
        }
        assertEquals(AccountDetailActivity.class.getName(), next.getComponent().getClassName());
        // The final intent is delivered to the already running details screen through newIntent,
        // and the chosen school name must then show there.
        controller.newIntent(next);
        assertEquals("东城实验小学", ((TextView) screen.findViewById(R.id.myshoolname)).getText().toString());
        screen.findViewById(R.id.title_right_rl).performClick();
        await(screen::isFinishing);
        // The saved school id must be the stub server's id for the chosen school.
        assertEquals(1101010002L, serverDetail().getSchool_id());
    }
}
