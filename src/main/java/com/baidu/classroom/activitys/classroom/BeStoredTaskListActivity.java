/*
 * Shows one classroom's paged list of tasks from the stored-tasks endpoint, with pull-to-refresh
 * and load-more. onCreate reads the classroom id, and initViews finds the views, sets up the
 * header and a TaskListAdapter over the shared taskList, then starts a delayed first load.
 * loadData begins a fresh refresh; load-more calls requestTaskList directly, and the async
 * callback replaces or appends rows and sets the header total, status overlay and footer.
 * pageIndex, requestTime, taskList and requestGeneration are the state these steps share.
 */
package com.baidu.classroom.activitys.classroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.adapter.task.TaskListAdapter;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.time.ServerClock;
import com.baidu.classroom.model.task.TaskModel;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.PageData;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BeStoredTaskListActivity extends SuperActivity {

    /**
     * Bound and then reassigned by findViewById in initViews, so the title is set whether or not
     * binding ran.
     */
    @BindView(R.id.title_center_tv) protected TextView mBarTitle;

    private TaskListAdapter adapter;
    /**
     * Unlike the title, this field and the two containers below are looked up with findViewById in
     * initViews rather than bound.
     */
    private PullToRefreshAutoListView pullRefreshListView;
    private RelativeLayout contentView;
    private RelativeLayout statusContainer;
    private ListView listView;
    private TextView headerTitle;
    private View rootView;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Comes from the "classroom_id" extra, with 0 when the intent or extra is absent, and is sent
     * unchanged with every page request.
     */
    private long classroomId;
    /**
     * Taken once per refresh in loadData and reused for every page of that refresh, so all pages
     * share one timestamp.
     */
    private long requestTime;
    private ArrayList<TaskModel> taskList = new ArrayList<TaskModel>();
    private int pageSize = 20;
    /**
     * Next page to request; loadData resets it to 1, and it advances only after a success response
     * appends rows.
     */
    private int pageIndex = 1;
    /**
     * Advanced by loadData; a response from an earlier refresh no longer matches and is ignored.
     */
    private int requestGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Intent intent = getIntent();
        if(intent != null) {
            classroomId = intent.getLongExtra("classroom_id", 0);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the same layout resource as the praised-task list; the titles and the endpoint are
        // what differ.
        setContentView(R.layout.activity_be_stored_task_list);
        initViews();
    }

    private void initViews() {
        rootView = findViewById(R.id.rootview);
        mBarTitle = (TextView) findViewById(R.id.title_center_tv);
        mBarTitle.setText("被收藏的任务");
        contentView = (RelativeLayout) findViewById(R.id.content_ll);
        statusContainer = (RelativeLayout) findViewById(R.id.status_ll);

        pullRefreshListView = (PullToRefreshAutoListView) findViewById(R.id.pull_to_refresh);
        listView = pullRefreshListView.getRefreshableView();
        listView.setFocusable(false);
        listView.setClickable(false);
        listView.setAddStatesFromChildren(false);
        listView.setCacheColorHint(0x00000000);
        listView.setDivider(new ColorDrawable(0xffefefef));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);

        // The header must be in place before setAdapter, as older ListView versions require.
        addHeaderView();
        // The adapter and the callbacks share one taskList instance, so the callbacks change it in
        // place and then notify the adapter.
        adapter = new TaskListAdapter(context, taskList);
        listView.setAdapter(adapter);

        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
                // Load-more sends the current pageIndex under the current generation, so its
                // response counts as part of the refresh in progress.
                requestTaskList();
            }
        });
        loadData(true);
    }

    private View addHeaderView() {
        View headerView = inflater.inflate(R.layout.common_view_double_text_header, listView, false);
        headerTitle = (TextView) headerView.findViewById(R.id.title);
        headerTitle.setText("被收藏的任务");
        TextView rightHeaderText = (TextView) headerView.findViewById(R.id.right_tv);
        rightHeaderText.setText("次数");
        listView.addHeaderView(headerView);
        return headerView;
    }

    /**
     * Begins a refresh: a new server time, page 1 and a new generation that makes callbacks from
     * older requests return early. The loading overlay is shown only on an empty list, so existing
     * rows stay visible during a pull-to-refresh.
     */
    private void loadData(boolean delay) {
        requestTime = ServerClock.currentTime();
        pageIndex = 1;
        requestGeneration++;
        if(taskList.size() <= 0) {
            LoadingHelper.showLoading(context, statusContainer);
        }
        // The delayed path waits 1000 ms on the root view and falls back to an immediate request
        // when rootView is null.
        if(delay && rootView != null) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestTaskList();
                }
            }, 1000);
        } else {
            requestTaskList();
        }
    }

    private void clearList() {
        taskList.clear();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void notifyAdapter() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void requestTaskList() {
        String authorUserId = "";
        if(UserSession.getInstance().getUserId() != null) {
            authorUserId = UserSession.getInstance().getUserId();
        }
        // Snapshot compared in both callbacks; a mismatch means loadData ran again after this
        // request was sent.
        final int generation = requestGeneration;
        try {
            ClassroomApi.getService().getStoredTasks(authorUserId, classroomId, requestTime, pageIndex, pageSize).enqueue(new ApiCallback<ApiResponse<PageData<List<TaskModel>>>>() {
                @Override
                public void onRequestSuccess(Call<ApiResponse<PageData<List<TaskModel>>>> call, Response<ApiResponse<PageData<List<TaskModel>>>> response) {
                    if(generation != requestGeneration) {
                        return;
                    }
                    // Clearing happens on arrival of page 1 rather than in loadData, so the old
                    // rows stay until new ones replace them.
                    if(pageIndex == 1) {
                        taskList.clear();
                    }
                    int currentCount = taskList.size();
                    int totalCount = response.body().data.total_num;
                    headerTitle.setText("被收藏的任务" + "(" + totalCount + ")");

                    // Appends only while fewer rows are held than the total. With total_num 30 and
                    // pageSize 20, page 1 yields 20 rows and pageIndex 2, page 2 yields 30, and
                    // then hasMore turns false below.
                    if(currentCount < totalCount) {
                        List<TaskModel> tmpData = response.body().data.list;
                        pageIndex = pageIndex + 1;
                        if(tmpData != null) {
                            taskList.addAll(tmpData);
                        }
                        notifyAdapter();
                        LoadingHelper.hideStatus(statusContainer);
                    }

                    // No rows after this response, for example when total_num is 0, shows the
                    // empty state and hides the footer.
                    if(taskList == null || taskList.size() == 0) {
                        clearList();
                        LoadingHelper.showEmpty(context, statusContainer, "还没有数据~");
                        pullRefreshListView.hideFooter();
                    }

                    pullRefreshListView.onRefreshComplete();
                    pullRefreshListView.onLoadMoreComplete();
                    // Load-more is offered only while fewer rows are held than total_num.
                    if(taskList.size() >= totalCount) {
                        pullRefreshListView.setHasMore(false);
                    } else {
                        pullRefreshListView.setHasMore(true);
                    }
                }

                @Override
                public void onRequestFailure(Call<ApiResponse<PageData<List<TaskModel>>>> call, Throwable t) {
                    if(generation != requestGeneration) {
                        return;
                    }
                    // Non-RequestException failures are replaced with the generic failure string
                    // from resources.
                    String message = t.getMessage() == null ? "" : t.getMessage();
                    if(!(t instanceof RequestErrors.RequestException)) {
                        message = getResources().getString(R.string.reqeust_failure_tip);
                    }
                    // Existing rows are kept and the error is toasted; with an empty list, the
                    // failure overlay is shown instead.
                    if(taskList.size() > 0) {
                        ToastHelper.show(context, message);
                    } else {
                        clearList();
                        LoadingHelper.showFailure(context, statusContainer, message);
                    }
                    pullRefreshListView.onRefreshComplete();
                    pullRefreshListView.onLoadMoreComplete();
                    pullRefreshListView.hideFooter();
                }
            });
        } catch (Exception e) {
            // A synchronous throw while creating or enqueuing the call means no callback runs, so
            // both busy states are ended here.
            e.printStackTrace();
            clearList();
            pullRefreshListView.onRefreshComplete();
            pullRefreshListView.onLoadMoreComplete();
            pullRefreshListView.hideFooter();
            LoadingHelper.showError(context, statusContainer, "获取列表异常~");
        }
    }
}
