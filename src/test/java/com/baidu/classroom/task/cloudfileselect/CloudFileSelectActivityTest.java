/*
 * Tests CloudFileSelectActivity as a signed-in student, picking files across a root list and a
 * subfolder opened as a second instance of the same activity. The subfolder's result goes back to
 * the root through the shadow's receiveResult with RESULT_CODE, and the folder row then shows how
 * many of its files are picked. Choices made in the subfolder reach the listener when the root
 * submits, so selection state outlives a single instance; setUp clears it and installs the
 * listener before each test. Rows are located by a recursive search for a tvItemName label with
 * the given text.
 */
package com.baidu.classroom.task.cloudfileselect;

import static com.baidu.classroom.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.classroom.TestSupport;
import com.baidu.classroom.task.R;
import com.evrira.doyao.skeleton.attachment.FileInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Cloud files are picked folder by folder from common/my/fileList; the choice of all levels comes back. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudFileSelectActivityTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();
    private ArrayList<FileInfo> picked;

    @Before
    public void setUp() {
        // The user is signed in before any selection screen loads its lists.
        TestSupport.signIn("2000000001");
        // Clears the shared selection, so picks from an earlier test cannot reach this test's
        // listener.
        CloudFileSelectActivity.clear();
        CloudFileSelectActivity.setOnCloudFileSelectListener(new OnCloudFileSelectListener() {
            @Override
            public void onCloudFileSelected(ArrayList<FileInfo> files) {
                // The submitted list is copied, so the checks see the files as they were at the
                // moment of submit.
                picked = new ArrayList<FileInfo>(files);
            }
        });
    }

    private static View row(Activity screen, String name) throws Exception {
        // The main looper is idled first so any posted list updates run before the search. The
        // search then polls until the row has been loaded.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> find(screen.getWindow().getDecorView(), name) != null);
        return find(screen.getWindow().getDecorView(), name);
    }

    private static View find(View v, String name) {
        // Returns the label's parent, which is the row that handles the click, rather than the
        // label itself.
        if (v instanceof TextView && v.getId() == R.id.tvItemName && name.equals(((TextView) v).getText().toString())) {
            return (View) v.getParent();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no label matches, which keeps the wait in row() polling.
        return null;
    }

    @Test
    public void filesFromRootAndSubfolderComeBackTogether() throws Exception {
        CloudFileSelectActivity root = Robolectric.buildActivity(CloudFileSelectActivity.class).setup().get();
        row(root, "错题本.txt").performClick();
        row(root, "课件").performClick();
        Intent folder = shadowOf(root).getNextStartedActivity();

        CloudFileSelectActivity sub = Robolectric.buildActivity(CloudFileSelectActivity.class, folder).setup().get();
        row(sub, "第一单元讲义.txt").performClick();
        // title_right_rl submits. From the subfolder it already delivers its single file to the
        // listener.
        sub.findViewById(R.id.title_right_rl).performClick();
        assertEquals(1, picked.size());
        shadowOf(root).receiveResult(folder, CloudFileSelectActivity.RESULT_CODE, new Intent());
        // The folder row's counter shows the number of files picked inside it.
        assertEquals("1", ((TextView) row(root, "课件").findViewById(R.id.select_text)).getText().toString());
        root.findViewById(R.id.title_right_rl).performClick();
        assertEquals(2, picked.size());
        // Root files come first (id 14), then the subfolder's file (id 11, whose parent is folder
        // 10).
        assertEquals(14, picked.get(0).getId());
        assertEquals(11, picked.get(1).getId());
        assertEquals(10, picked.get(1).getParentId());
    }

    @Test
    public void aFileUnpickedInTheSubfolderStaysOutWhenTheRootSubmits() throws Exception {
        CloudFileSelectActivity root = Robolectric.buildActivity(CloudFileSelectActivity.class).setup().get();
        // The second pass clicks the same file again, which unpicks it, so after both passes the
        // folder holds nothing.
        for (int pass = 0; pass < 2; pass++) {
            row(root, "课件").performClick();
            Intent folder = shadowOf(root).getNextStartedActivity();
            CloudFileSelectActivity sub = Robolectric.buildActivity(CloudFileSelectActivity.class, folder).setup().get();
            row(sub, "第一单元讲义.txt").performClick();
            sub.findViewById(R.id.title_right_rl).performClick();
            shadowOf(root).receiveResult(folder, CloudFileSelectActivity.RESULT_CODE, new Intent());
        }
        assertEquals("", ((TextView) row(root, "课件").findViewById(R.id.select_text)).getText().toString());
        root.findViewById(R.id.title_right_rl).performClick();
        assertEquals(0, picked.size());
    }

    @Test
    public void closeReturnsNothing() throws Exception {
        CloudFileSelectActivity root = Robolectric.buildActivity(CloudFileSelectActivity.class).setup().get();
        row(root, "错题本.txt").performClick();
        root.findViewById(R.id.title_left_lv).performClick();
        // Closing with title_left_lv never calls the listener, so picked stays null.
        assertNull(picked);
    }
}
