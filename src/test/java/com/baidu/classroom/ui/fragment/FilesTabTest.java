/*
 * Drives the files tab end to end under Robolectric by signing in a student, opening HomeActivity,
 * switching to the files tab and polling until the fragment's fileList fills from the stub server.
 * Clicking a folder row must start MyCloudFileActivity, which is then built from that same intent
 * and must list exactly the folder's two entries. Clicking a file there must start
 * AttachBrowserActivity. The helpers find a row by its index in fileList, so they depend on the
 * adapter showing rows in fileList order.
 */
package com.baidu.classroom.ui.fragment;

import static com.baidu.classroom.TestSupport.await;
import static com.baidu.classroom.TestSupport.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.activitys.HomeActivity;
import com.baidu.classroom.activitys.user.MyCloudFileActivity;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.task.attachbrowser.AttachBrowserActivity;
import com.evrira.doyao.skeleton.attachment.FileInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The files tab of the home screen as student 2000000001, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        // JUnit rules wrap @Before methods, so the Backend rule is already in place when this
        // sign-in runs.
        TestSupport.signIn("2000000001");
    }

    private static FileFragment files(FragmentActivity activity) {
        // The result can be null; lists treats a null fragment as listing nothing.
        return fragment(activity, FileFragment.class);
    }

    /** Clicks the row of the named file or folder in the fragment's list. */
    private static void click(FileFragment fragment, String name) {
        // The list is the refreshable view inside the pull-to-refresh wrapper. The index found in
        // fileList is used as the adapter position.
        ListView list = (ListView) ((PullToRefreshBase<?>) fragment.getView().findViewById(R.id.pull_to_refresh)).getRefreshableView();
        for (int i = 0; i < fragment.fileList.size(); i++) {
            if (fragment.fileList.get(i).getName().equals(name)) {
                // A fresh row view is built with a null convertView and clicked itself, so only a
                // click listener the adapter attached to the row fires, not the ListView's
                // item-click path.
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        // A missing name fails the test the same way a failed assert would.
        throw new AssertionError(name + " not listed");
    }

    private static boolean lists(FileFragment fragment, String name) {
        // Returning false here instead of throwing lets await keep polling.
        if (fragment == null) {
            return false;
        }
        for (FileInfo info : fragment.fileList) {
            if (info.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsTheRootOpensAFolderAndOpensAFile() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_file).performClick();
        // The fragment is fetched again on every poll, and both the folder and a root file must
        // appear before the test goes on.
        await(() -> lists(files(home), "课件") && lists(files(home), "错题本.txt"));
        // A file inside the folder must not show at the root, so the root listing is not
        // flattened.
        assertTrue(!lists(files(home), "第一单元讲义.txt"));

        click(files(home), "课件");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCloudFileActivity.class.getName(), open.getComponent().getClassName());
        // The folder screen is built from the captured intent, so it sees the same extras the
        // click put in it.
        MyCloudFileActivity folder = Robolectric.buildActivity(MyCloudFileActivity.class, open).setup().get();
        await(() -> lists(files(folder), "第一单元讲义.txt") && lists(files(folder), "板书.png"));
        // The count is exactly two, so the folder holds nothing beyond the two awaited entries.
        assertEquals(2, files(folder).fileList.size());

        click(files(folder), "第一单元讲义.txt");
        Intent browse = shadowOf(folder).getNextStartedActivity();
        assertEquals(AttachBrowserActivity.class.getName(), browse.getComponent().getClassName());
    }
}
