package com.baidu.classroom.activitys.classroom;

import static com.baidu.classroom.TestSupport.await;
import static com.baidu.classroom.TestSupport.find;
import static com.baidu.classroom.TestSupport.fragment;
import static com.baidu.classroom.TestSupport.listOf;
import static com.baidu.classroom.TestSupport.open;
import static com.baidu.classroom.TestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.classroom.R;
import com.baidu.classroom.TestSupport;
import com.baidu.classroom.activitys.task.StudentMissedTaskListActivity;
import com.baidu.classroom.fragment.classroom.StudentClassroomInfoFragment;
import com.baidu.classroom.fragment.classroom.StudentClassroomStatisticFragment;
import com.baidu.classroom.fragment.classroom.StudentUnsubmittedTaskFragment;
import com.baidu.classroom.fragment.task.StudtentMissedTaskListFragement;
import com.baidu.classroom.fragment.task.StudtentTaskListAllFragement;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.task.Task;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The class detail screen (tasks, class info with statistics and unsubmitted tasks, missed tasks) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    private static SdutentClassDetailActivity openClass(long id) {
        return Robolectric.buildActivity(SdutentClassDetailActivity.class, new Intent().putExtra("classroom_id", id)).setup().get();
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void showsTasksStatisticsAndUnsubmittedTasks() throws Exception {
        signIn("2000000001");
        SdutentClassDetailActivity detail = openClass(12);
        StudtentTaskListAllFragement tasks = fragment(detail, StudtentTaskListAllFragement.class);
        await(() -> find(listOf(tasks.getView()), Task.class, t -> t.getId() == 504) >= 0);

        ((ViewPager) detail.findViewById(R.id.content_layout)).setCurrentItem(1);
        StudentClassroomInfoFragment info = fragment(detail, StudentClassroomInfoFragment.class);
        StudentClassroomStatisticFragment statistics = child(info, StudentClassroomStatisticFragment.class);
        await(() -> statistics.getView().findViewById(R.id.task_statistic_block).getVisibility() == View.VISIBLE
                && statistics.getView().findViewById(R.id.be_reserved_list_block).getVisibility() == View.VISIBLE);

        ((ViewPager) info.getView().findViewById(R.id.content_layout)).setCurrentItem(2);
        await(() -> child(info, StudentUnsubmittedTaskFragment.class) != null);
        StudentUnsubmittedTaskFragment unsubmitted = child(info, StudentUnsubmittedTaskFragment.class);
        await(() -> find(listOf(unsubmitted.getView()), Task.class, t -> t.getId() == 502) >= 0);
        assertEquals(-1, find(listOf(unsubmitted.getView()), Task.class, t -> t.getId() == 504));
    }

    @Test
    public void aLateJoinerSeesTheTaskThatClosedBeforeJoiningAsMissed() throws Exception {
        String uid = "2000000099";
        signIn(uid);
        Skeleton.component().interactorApiService().checkIsLogin(uid, ApiConstants.ApiClientHelper.singParams(new HashMap<>())).execute();
        Skeleton.component().interactorApiService().joinClass(uid, "K7Q2PX", ApiConstants.ApiClientHelper.singParams(new HashMap<>())).execute();

        SdutentClassDetailActivity detail = openClass(12);
        StudtentTaskListAllFragement tasks = fragment(detail, StudtentTaskListAllFragement.class);
        await(() -> tasks.getView().findViewById(R.id.missed_task_title) != null);
        ((View) tasks.getView().findViewById(R.id.missed_task_title).getParent()).performClick();
        StudentMissedTaskListActivity missed = open(detail, StudentMissedTaskListActivity.class);
        StudtentMissedTaskListFragement list = fragment(missed, StudtentMissedTaskListFragement.class);
        await(() -> find(listOf(list.getView()), Task.class, t -> t.getId() == 504) >= 0);
        assertEquals(-1, find(listOf(list.getView()), Task.class, t -> t.getId() == 502));
    }
}
