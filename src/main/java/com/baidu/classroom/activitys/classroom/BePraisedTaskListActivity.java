/*
 * Shows one classroom's paged list of tasks from the praised-tasks endpoint, with pull-to-refresh
 * and load-more. onCreate reads the classroom id and builds the views, and initViews sets up the
 * list, its header and a TaskListAdapter over the shared taskList, then starts the first load.
 * loadData resets paging and the timestamp and calls requestTaskList, which load-more also calls
 * directly. The async callback replaces or appends rows, updates the header count, and sets the
 * status overlay and footer. pageIndex, requestTime, taskList and requestGeneration carry the
 * state between these steps.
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

public class BePraisedTaskListActivity extends SuperActivity {

    /**
     * Assigned only by the view binding, since initViews uses it without a findViewById of its
     * own, so it must already be bound when initViews runs.
     */
    @BindView(R.id.pull_to_refresh)
    protected PullToRefreshAutoListView mPullRefreshListView;
    @BindView(R.id.content_ll)
    protected RelativeLayout mContentView;
    /**
     * Overlay where LoadingHelper shows and hides the loading, empty, failure and error states on
     * top of the list.
     */
    @BindView(R.id.status_ll)
    protected RelativeLayout mStatusViewContaienr;
    @BindView(R.id.title_center_tv)
    protected TextView mBarTitle;

    private Context context;

    protected TextView headerTitle;
    protected View rootView;
    protected ListView listView;

    private TaskListAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Taken from the "classroom_id" extra, and left at 0 when the intent or the extra is missing;
     * that 0 is then sent with every request.
     */
    private long classroomId;
    /**
     * Read from the server clock once per refresh in loadData and sent with every page of that
     * refresh, so later pages are requested against the same timestamp as page 1.
     */
    private long requestTime;
    private ArrayList<TaskModel> taskList = new ArrayList<TaskModel>();
    private int pageSize = 20;
    /**
     * Next page to request, counting from 1; loadData resets it to 1, and a success response
     * advances it only when it appends rows.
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
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_be_stored_task_list);
        initViews();
    }

    private void initViews() {
        rootView = findViewById(R.id.rootview);
        mBarTitle = (TextView) findViewById(R.id.title_center_tv);
        mBarTitle.setText("被点赞的任务");

        // The pull-to-refresh widget wraps an inner ListView, and the divider, header and adapter
        // are all set on that inner view.
        listView = mPullRefreshListView.getRefreshableView();
        listView.setFocusable(false);
        listView.setClickable(false);
        listView.setAddStatesFromChildren(false);
        listView.setCacheColorHint(0x00000000);
        listView.setDivider(new ColorDrawable(0xffefefef));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);

        // The header is added before setAdapter, which older ListView versions require.
        addHeaderView();
        // The adapter holds the same taskList instance that the callbacks change, so
        // notifyDataSetChanged is enough to redraw; assigning a new list to taskList would cut it
        // off from the adapter.
        adapter = new TaskListAdapter(context, taskList);
        listView.setAdapter(adapter);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
                // Load-more keeps the current pageIndex, requestTime and generation, so its
                // response is accepted as part of the refresh in progress.
                requestTaskList();
            }
        });
        // The first load goes through the delayed path and starts about one second after the views
        // are built.
        loadData(true);
    }

    private View addHeaderView() {
        View headerView = inflater.inflate(R.layout.common_view_double_text_header, listView, false);
        headerTitle = (TextView) headerView.findViewById(R.id.title);
        headerTitle.setText("被点赞的任务");
        TextView rightHeaderText = (TextView) headerView.findViewById(R.id.right_tv);
        rightHeaderText.setText("次数");
        listView.addHeaderView(headerView);
        return headerView;
    }

    /**
     * Starts a fresh refresh: a new timestamp, page 1 and a new generation, so callbacks from
     * earlier requests are dropped. The loading overlay appears only when the list is empty, so
     * pulling down over existing rows keeps them on screen until the response arrives.
     */
    private void loadData(boolean delay) {
        requestTime = ServerClock.currentTime();
        pageIndex = 1;
        requestGeneration++;
        if(taskList.size() <= 0) {
            LoadingHelper.showLoading(context, mStatusViewContaienr);
        }
        // With delay set, the request is posted 1000 ms later on the root view; if rootView was
        // not found, it runs at once instead.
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

    /**
     * Empties the shared list and redraws it, so no stale rows stay under an empty, failure or
     * error overlay.
     */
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
        // An empty string is sent when the session has no user id.
        String authorUserId = "";
        if(UserSession.getInstance().getUserId() != null) {
            authorUserId = UserSession.getInstance().getUserId();
        }
        // The generation at send time; each callback compares it with the field and returns early
        // if a newer refresh has started since.
        final int generation = requestGeneration;
        try {
            ClassroomApi.getService().getPraisedTasks(authorUserId, classroomId, requestTime, pageIndex, pageSize)
                    .enqueue(new ApiCallback<ApiResponse<PageData<List<TaskModel>>>>() {
                        @Override
                        public void onRequestSuccess(Call<ApiResponse<PageData<List<TaskModel>>>> call, Response<ApiResponse<PageData<List<TaskModel>>>> response) {
                            if(generation != requestGeneration) {
                                return;
                            }
                            // On page 1 the old rows are dropped only when the new response
                            // arrives, so a refresh does not blank the list while it waits.
                            if(pageIndex == 1) {
                                taskList.clear();
                            }
                            int currentCount = taskList.size();
                            int totalCount = response.body().data.total_num;
                            headerTitle.setText("被点赞的任务" + "(" + totalCount + ")");
                            // Rows are appended only while fewer are held than the total. With
                            // total_num 45 and pageSize 20, page 1 gives 20 rows and pageIndex 2,
                            // page 2 gives 40 and pageIndex 3, and page 3 gives 45; a further
                            // response would add nothing and leave pageIndex unchanged.
                            if(currentCount < totalCount) {
                                List<TaskModel> tmpData = response.body().data.list;
                                pageIndex = pageIndex + 1;
                                if(tmpData != null) {
                                    taskList.addAll(tmpData);
                                }
                                notifyAdapter();
                                LoadingHelper.hideStatus(mStatusViewContaienr);
                            }

                            // An empty result, including total_num 0, switches to the empty state
                            // and hides the load-more footer.
                            if(taskList == null || taskList.size() == 0) {
                                clearList();
                                LoadingHelper.showEmpty(context, mStatusViewContaienr, "还没有数据~");
                                mPullRefreshListView.hideFooter();
                            }

                            // Both completion calls run whichever gesture started the request, so
                            // the widget leaves whichever busy state it was in.
                            mPullRefreshListView.onRefreshComplete();
                            mPullRefreshListView.onLoadMoreComplete();
                            // Load-more stays enabled only while fewer rows are held than
                            // total_num.
                            if(taskList.size() >= totalCount) {
                                mPullRefreshListView.setHasMore(false);
                            } else {
                                mPullRefreshListView.setHasMore(true);
                            }
                        }

                        @Override
                        public void onRequestFailure(Call<ApiResponse<PageData<List<TaskModel>>>> call, Throwable t) {
                            if(generation != requestGeneration) {
                                return;
                            }
                            // A RequestException's own message is shown; any other throwable gets
                            // the generic failure text from resources.
                            String message = t.getMessage() == null ? "" : t.getMessage();
                            if(!(t instanceof RequestErrors.RequestException)) {
                                message = getResources().getString(R.string.reqeust_failure_tip);
                            }
                            // If rows are already on screen, the error is a toast and the rows
                            // stay; if there are none, the failure fills the overlay.
                            if(taskList.size() > 0) {
                                ToastHelper.show(context, message);
                            } else {
                                clearList();
                                LoadingHelper.showFailure(context, mStatusViewContaienr, message);
                            }
                            mPullRefreshListView.onRefreshComplete();
                            mPullRefreshListView.onLoadMoreComplete();
                            mPullRefreshListView.hideFooter();
                        }
                    });
        } catch (Exception e) {
            // Reached when building or enqueuing the call throws before any callback is set to
            // run, so this block ends both busy states and shows the error overlay itself.
            e.printStackTrace();
            clearList();
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.onLoadMoreComplete();
            mPullRefreshListView.hideFooter();
            LoadingHelper.showError(context, mStatusViewContaienr, "获取列表异常~");
        }
    }
}
