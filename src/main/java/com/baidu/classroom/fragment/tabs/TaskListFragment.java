/*
 * Shows the student's task list page by page, with pull-to-refresh, load-more, a header counting
 * missed tasks, and loading, empty and error states in a status layout. Every load goes through
 * requestTasks, and reloadTasks first resets the page and a server-time snapshot. requestTasks
 * sends the task request, plus a class-list request when the class cache is empty, through a
 * ParallelCaller. Its success callback drops responses whose page or snapshot no longer match the
 * fields, replaces or appends rows in the tasks list given to the adapter, and sets the has-more
 * flag from the server's total count.
 */
package com.baidu.classroom.fragment.tabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.task.StudentMissedTaskListActivity;
import com.baidu.classroom.adapter.task.TaskListAdapter;
import com.baidu.classroom.cache.ClassCache;
import com.baidu.classroom.common.SessionHolder;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.baidu.classroom.model.classes.ClassInfo;
import com.baidu.classroom.model.task.TaskItem;
import com.baidu.classroom.model.task.TaskPage;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.classroom.track.PageTracker;
import com.baidu.skeleton.config.AppPaths;
import com.baidu.skeleton.event.BusEvent;
import com.baidu.skeleton.net.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.net.parallel.ParallelCallback;
import com.baidu.skeleton.net.parallel.ParallelCaller;
import com.baidu.skeleton.session.UserSession;
import com.baidu.skeleton.session.account.UserAccount;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 任务列表（学生）
 */

public class TaskListFragment extends SuperFragment {

    private PullToRefreshAutoListView refreshListView;
    private ListView listView;
    private RelativeLayout statusLayout;
    private RelativeLayout contentLayout;

    private TaskListAdapter adapter;
    /**
     * Rows handed to the adapter; it is only cleared or appended in place, each time followed by
     * notifyDataSetChanged, and never reassigned.
     */
    private ArrayList<TaskItem> tasks = new ArrayList<>();
    /**
     * Server-clock time taken by reloadTasks and sent with every page request of one load
     * sequence; together with pageIndex it tells which sequence a response belongs to.
     */
    private long requestTime;
    /**
     * Next page to request, starting at 1; reloadTasks resets it to 1, and it advances only after
     * a page has been appended.
     */
    private int pageIndex;
    private int pageSize;

    private View missedTaskHeader;
    private TextView missedTaskTitle;
    private ViewStub missedTaskStub;
    /**
     * history_num from the last accepted response; above zero it shows the header and picks the
     * empty-state message.
     */
    private int missedCount;

    public TaskListFragment() {
        this.pageSize = 20;
        this.pageIndex = 1;
    }

    /**
     * An event whose action equals "task_related_refresh", ignoring case, restarts loading from
     * page 1; a null action is ignored.
     */
    @Override
    public void onReceiveEvent(BusEvent event) {
        if (event.action != null
                && event.action.equalsIgnoreCase("task_related_refresh")) {
            reloadTasks();
        }
    }

    @Override
    public void onLogin(UserAccount account) {
        reloadTasks();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PageTracker.trackTaskListPage(getContext());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_task_list, null);

        missedTaskStub = (ViewStub) view.findViewById(R.id.missed_task_header_stub);
        // ViewStub.inflate can run only once, so the inflated header is cached here, and null
        // means the stub has not been inflated for this view yet.
        missedTaskHeader = null;

        contentLayout = (RelativeLayout) view.findViewById(R.id.content_ll);
        statusLayout = (RelativeLayout) view.findViewById(R.id.status_ll);

        refreshListView = (PullToRefreshAutoListView) view.findViewById(R.id.pull_to_refresh);
        listView = refreshListView.getRefreshableView();
        listView.setFocusable(false);
        listView.setClickable(false);
        listView.setAddStatesFromChildren(false);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(0xffefefef));
        listView.setDividerHeight(getAppResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);


        // Blank footer as tall as the main_tab_height dimension, so the list always ends with that
        // much empty space.
        final View placeHolder = new View(getContext());
        placeHolder.setLayoutParams(
                new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getAppResources().getDimensionPixelSize(R.dimen.main_tab_height)));
        listView.addFooterView(placeHolder);

        adapter = new TaskListAdapter(getContext(), tasks);
        listView.setAdapter(adapter);

        // Pull-down starts over from page 1, while reaching the end requests the current pageIndex
        // and keeps the rows already listed.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadTasks();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
                requestTasks();
            }
        });

        reloadTasks();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (AppPaths.showTitleRight) {
            view.findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * A new time snapshot and page 1 make any response still in flight from an earlier sequence
     * fail the staleness check in requestTasks.
     */
    private void reloadTasks() {
        requestTime = SessionHolder.ServerClock.currentTime();
        pageIndex = 1;

        // The full loading state appears only when nothing is listed, so a pull-to-refresh keeps
        // the old rows visible until the new first page replaces them.
        if (tasks.size() <= 0) {
            LoadingHelper.showLoading(getActivity(), statusLayout);
        }

        requestTasks();
    }

    private void clearTasks() {
        tasks.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateMissedTaskHeader() {
        if (missedCount > 0) {
            if (missedTaskHeader == null) {
                missedTaskHeader = missedTaskStub.inflate();
            }

            missedTaskHeader.setVisibility(View.VISIBLE);

            missedTaskTitle = (TextView) missedTaskHeader.findViewById(R.id.missed_task_title);

            // The count is styled inside the sentence. For missedCount 3 the text is
            // "您已错过了3个任务，快去查看吧！"; indexOf finds "3" at 5, and characters 5 to 6 get 1.5x size and
            // the orange color. No digits come before the number, so the first match is always the
            // count.
            int num = missedCount;
            String text = "您已错过了" + num + "个任务，快去查看吧！";
            SpannableString msp = new SpannableString(text);
            String textTodo = String.valueOf(num);
            if (textTodo != null) {
                int start = text.indexOf(textTodo);
                if (start != -1) {
                    msp.setSpan(
                            new RelativeSizeSpan(1.5f),
                            start,
                            start + textTodo.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                    msp.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.color_orange)),
                            start,
                            start + textTodo.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                    missedTaskTitle.setText(msp);
                }
            }

            missedTaskHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), StudentMissedTaskListActivity.class);
                    getContext().startActivity(intent);
                }
            });
        } else if (missedTaskHeader != null) {
            // With no missed tasks, a header that was already inflated is hidden, and a stub never
            // inflated stays as it is.
            missedTaskHeader.setVisibility(View.GONE);
        }
    }

    private void requestTasks() {
        // Without a user id from the session, the requests go out with an empty student id.
        String studentId = "";
        if (UserSession.getInstance().getUserId() != null) {
            studentId = UserSession.getInstance().getUserId();
        }

        try {
            Call[] calls = null;
            // Page and snapshot are captured before the asynchronous call, so the callback can
            // compare them with the fields as they stand when the response arrives.
            final int requestedPage = pageIndex;
            final long requestedTime = requestTime;

            // When the class cache is empty, the class list is fetched in the same parallel batch.
            // The callback tells the two cases apart by the number of calls, and the task response
            // is at index 0 in both.
            if (ClassCache.getInstance().getClasses().size() > 0) {
                calls = new Call[]{
                        ClassroomApi.getService().getTaskList(studentId, requestTime, pageIndex, pageSize)
                };
            } else {
                calls = new Call[]{
                        ClassroomApi.getService().getTaskList(studentId, requestTime, pageIndex, pageSize),
                        ClassroomApi.getService().getClassList(studentId)
                };
            }

            ParallelCaller caller = new ParallelCaller(calls, new ParallelCallback() {
                @Override
                public void onSuccess(Call[] calls, Response[] responses) {
                    Response<ApiResponse<TaskPage<List<TaskItem>>>> taskListResp = null;
                    Response<ApiResponse<List<ClassInfo>>> classListResp = null;

                    if (calls.length == 1) {
                        taskListResp = responses[0];
                    } else if (calls.length == 2) {
                        taskListResp = responses[0];
                        classListResp = responses[1];
                    }

                    //更新班级缓存
                    if (classListResp != null && classListResp.body().data != null) {
                        // The class cache is filled before the staleness check, so class data from
                        // a response that is then dropped is still kept.
                        ClassCache.getInstance().setClasses(classListResp.body().data);
                    }

                    // A response for a page that is no longer the current request is dropped.
                    if (requestedPage != pageIndex || requestedTime != requestTime) {
                        // Example: page 2 is in flight when the user pulls to refresh, so
                        // pageIndex becomes 1 and requestTime changes. The page 2 response then
                        // returns here without touching the list.
                        return;
                    }

                    // With an empty class cache, no task rows are shown: the list is cleared, the
                    // find-a-class hint is shown and both refresh indicators are stopped.
                    if (ClassCache.getInstance().getClasses().size() == 0) {
                        clearTasks();
                        LoadingHelper.showEmpty(getActivity(), statusLayout,
                                "点击“课堂”去寻找小伙伴吧~");
                        refreshListView.hideFooter();
                        refreshListView.onRefreshComplete();
                        refreshListView.onLoadMoreComplete();
                    } else {
                        // A first-page response replaces the list instead of appending to it,
                        // which is how a refresh discards old rows.
                        if (requestedPage == 1) {
                            tasks.clear();
                        }

                        // history_num is read from every accepted page, so load-more responses
                        // update the header too.
                        missedCount = taskListResp.body().data.history_num;
                        updateMissedTaskHeader();

                        int listSize = tasks.size();
                        int totalNum = taskListResp.body().data.total_num;
                        // Rows are appended and pageIndex advanced only while fewer rows are held
                        // than total_num; once the total is reached, further responses add
                        // nothing. The status layout is hidden only in this branch.
                        if (listSize < totalNum) {
                            List<TaskItem> remoteList = taskListResp.body().data.list;

                            pageIndex++;

                            if (remoteList != null) {
                                tasks.addAll(remoteList);
                            }

                            notifyAdapter();
                            LoadingHelper.hide(statusLayout);
                        }

                        // An accepted response that leaves the list empty shows one of two empty
                        // messages, chosen by whether any tasks were missed.
                        if (tasks == null || tasks.size() == 0) {
                            clearTasks();
                            refreshListView.hideFooter();

                            if (missedCount > 0) {
                                LoadingHelper.showEmpty(getActivity(), statusLayout,
                                        "啊哦，你没在的日子错过了不少任务哦！");
                            } else {
                                LoadingHelper.showEmpty(getActivity(), statusLayout,
                                        "棒棒哒，你的任务都完成啦！~");
                            }
                        }
                        refreshListView.onRefreshComplete();
                        refreshListView.onLoadMoreComplete();

                        // Example: with total_num 45 and 20 rows per page, the list holds 20, then
                        // 40, then 45 rows, and after the third page 45 >= 45 turns load-more off.
                        if (tasks.size() >= totalNum) {
                            refreshListView.setHasMore(false);
                        } else {
                            refreshListView.setHasMore(true);
                        }
                    }
                }

                @Override
                public void onFailure(Call[] calls, Throwable re) {
                    String error = re.getMessage() == null ? "" : re.getMessage();

                    // Only a RequestErrors.RequestException keeps its own message; any other
                    // failure shows the generic request-failure string.
                    if (!(re instanceof RequestErrors.RequestException)) {
                        error = getResources().getString(R.string.reqeust_failure_tip);
                    }

                    showLoadError(error);
                }
            });
            caller.execute();
        } catch (Exception e) {
            // An exception thrown while building or starting the calls ends the load through the
            // same error path, with a fixed message.
            e.printStackTrace();
            showLoadError("获取任务列表异常~");
        }

    }

    /**
     * 显示加载错误信息
     */
    private void showLoadError(String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = "获取任务列表异常~";
        }
        // With rows already listed, the error is only a toast and the list stays; with none, the
        // status layout shows the error instead.
        if (tasks.size() > 0) {
            ToastHelper.show(getActivity(), errMsg);
        } else {
            clearTasks();
            LoadingHelper.showError(getActivity(), statusLayout, errMsg);
        }
        // Both indicators are stopped and the footer hidden on every error, so neither loading
        // indicator keeps running.
        refreshListView.onRefreshComplete();
        refreshListView.onLoadMoreComplete();
        refreshListView.hideFooter();
    }

}
