/*
 * Shows one classroom's tasks as a paged pull-to-refresh list. A refresh takes a new access time
 * and goes back to page 1. It comes from the pull gesture, a "task_related_refresh" event, or an
 * "on_student_submitted_task_result" broadcast. Load-more keeps that time and asks for the page
 * that mOffset points to. Each request is queued through the shared API service. Its callback
 * appends to mTaskList, which the adapter reads directly, and then switches between the loading,
 * empty, content and error status views. setClassroomId should run before onCreateView, because
 * the first request is sent from there and otherwise carries 0.
 */
package com.baidu.classroom.task.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.classroom.task.R;
import com.baidu.classroom.task.adapter.StudentTaskListAdapter;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.app.BaseFragment;
import com.evrira.doyao.skeleton.eventcenter.Event;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.http.ApiSetResponse;
import com.evrira.doyao.skeleton.task.Task;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.StatusViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All paging state lives in these fields. Requests read mClassroomId, mTimeStamp and mOffset, and
 * the callbacks write mTaskList and mOffset back.
 */
public class StudtentTaskListAllFragement extends BaseFragment {
      /*布局*/
   private RelativeLayout mContentView;
   /**
    * StatusViews swaps the loading, empty and error views in and out of this container.
    */
   private RelativeLayout mStatusViewContaienr;
   /**
    * A pull-down calls onRefresh and reaching the end calls onLoadMore; its footer stays visible
    * only while more pages remain.
    */
   private PullToRefreshAutoListView mPullRefreshListView;
   private ListView mListView;
   /**
    * The adapter is built over mTaskList itself, so the list must be changed in place and followed
    * by notifyDataSetChanged, never replaced.
    */
   private StudentTaskListAdapter mTaskListAdapter;
    /*选中的班级id*/
   private long mClassroomId;
   /*任务数据源*/
   private ArrayList<Task> mTaskList = new ArrayList<Task>() ;
    /*每页的个数*/
    private int mPage = 20;
    /*下拉增加的位置*/
    private int mOffset = 1;
    /*时间戳*/
    private long mTimeStamp;

    /*广播*/
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onReceiveEvent(Event event) {
        // Events with this category restart the list from page 1; a null category is ignored.
        if(event.catagory != null && event.catagory.equalsIgnoreCase("task_related_refresh")){
            resreshData();
        }
    }

    /**
     * Only stores the id and does not reload, so a change takes effect on the next refresh or page
     * request.
     */
    public void setClassroomId(long classId){
        mClassroomId = classId;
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

        // Reloads after a task result is submitted, so the new status shows without a manual pull.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null){
                    String action = intent.getAction();
                    if(action != null && action.equalsIgnoreCase("on_student_submitted_task_result")){
                        resreshData();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("on_student_submitted_task_result");
        // Registered on the host Activity here and unregistered in onDestroy, so the receiver
        // lives as long as this fragment instance.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.student_task_list_all_fragment, null);

        mContentView = (RelativeLayout) view.findViewById(R.id.content_ll);
        mStatusViewContaienr = (RelativeLayout) view.findViewById(R.id.status_ll);

        mPullRefreshListView = (PullToRefreshAutoListView) view.findViewById(R.id.pull_to_refresh);
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setFocusable(false);
        mListView.setClickable(false);
        mListView.setAddStatesFromChildren(false);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
        mListView.setFooterDividersEnabled(true);
        mListView.setHeaderDividersEnabled(false);

        mTaskListAdapter = new StudentTaskListAdapter(getContext(), mTaskList);
        mListView.setAdapter(mTaskListAdapter);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                resreshData();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
                reFrashTaskList();
            }
        });

        // The first load starts as soon as the views exist; with an empty list it also shows the
        // loading view.
        resreshData();

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    private void resreshData(){
        // A new access time opens a new listing session. Later page requests send this same time
        // until the next refresh, and any response from an older time is dropped.
        mTimeStamp = ApiConstants.ApiClientHelper.getCurrentTime();
        mOffset = 1;
        // During a pull refresh the current rows stay visible; the full-screen loading view
        // appears only when nothing is shown yet.
        if(mTaskList.size()<=0){
            StatusViews.showLoadingView(getActivity(), mStatusViewContaienr);
        }
        reFrashTaskList();
    }

    /**
     * Empties the shared list and notifies the adapter, so the ListView keeps no positions for
     * removed rows.
     */
    private void clearListView(){
        mTaskList.clear();
        if(mTaskListAdapter != null){
            mTaskListAdapter.notifyDataSetChanged();
        }

    }

    private void refreshListView(){
        if(mTaskListAdapter != null){
            mTaskListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends one page request built from the current mOffset and mTimeStamp. It serves both a fresh
     * load, after resreshData resets them, and load-more, with the page the last success left.
     */
    private void reFrashTaskList(){

        Map<String, Object> requestparam = new HashMap<>();
        String userId = "";
        if(UserCenter.shared().getUserId() != null){
            userId = UserCenter.shared().getUserId();
        }
        requestparam.put("user_id", userId);
        requestparam.put("classroom_id", mClassroomId);
        requestparam.put("access_time", mTimeStamp);
        requestparam.put("page", mOffset);
        requestparam.put("limit", mPage);
        // Snapshot of this request's page and time. The callback compares it with the fields,
        // which a later refresh may have reset in the meantime.
        final int requestPage = mOffset;
        final long requestTime = mTimeStamp;
        try {
            // The same values go into the call arguments and into the map signed by singParams, so
            // the two must stay in step. The call is queued, and its callback runs later.
            Skeleton.component().interactorApiService().classroomTaskList(userId, mClassroomId, mTimeStamp, mOffset, mPage, ApiConstants.ApiClientHelper.singParams(requestparam))
                    .enqueue(new Callback<ApiResponse<ApiSetResponse<List<Task>>>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<ApiSetResponse<List<Task>>>> call, Response<ApiResponse<ApiSetResponse<List<Task>>>> response) {
                            // Drops a late answer. For example, a page-3 load-more still in flight
                            // when the user pulls to refresh finds mOffset back at 1 and a new
                            // time, so its rows are not mixed into the new list.
                            if (requestPage != mOffset || requestTime != mTimeStamp) {
                                return;
                            }
                            // A missing body or data is handled like a transport failure, with the
                            // HTTP message as the tip.
                            if (response.body() == null || response.body().data == null) {
                                onFailure(call, new Throwable(response.message()));
                                return;
                            }
                            // Page 1 replaces the list. Because the stale check passed, mOffset
                            // still equals the requested page here.
                            if (mOffset == 1) {
                                mTaskList.clear();
                            }

                            int currentTaskCount = mTaskList.size();
                            int currentTotalCount = response.body().data.total_num;
                            // Example with 20 per page and total_num 45. Page 1 adds 20 and moves
                            // mOffset to 2, page 2 reaches 40 and moves it to 3, and page 3 adds 5
                            // to reach 45 and moves it to 4. Once the count meets the total,
                            // nothing is appended and mOffset stays.
                            if (currentTaskCount < currentTotalCount) {
                                List<Task> list = (List<Task>) response.body().data.list;
                                // Advanced before the null check, so a page that returns a null
                                // list is still skipped on the next load-more.
                                mOffset++;
                                if (list != null) {
                                    mTaskList.addAll(list);

                                }
                                refreshListView();
                                StatusViews.hideAllStatusView(mStatusViewContaienr);
                            }

                            // Also reached when total_num is 0, which shows the empty message and
                            // hides the footer.
                            if (mTaskList == null || mTaskList.size() == 0) // 空视图
                            {
                                clearListView();
                                StatusViews.showEmptyView(getActivity(), mStatusViewContaienr, "还没有数据~");
                                mPullRefreshListView.hideFooter(true);
                            }
                            // Both completion calls run whichever gesture started the request, so
                            // no spinner is left running.
                            mPullRefreshListView.onRefreshComplete();
                            mPullRefreshListView.onLoadMoreComplete();

                            // The footer, and with it load-more, stays only while fewer rows than
                            // total_num are held.
                            if (mTaskList.size() >= currentTotalCount) {
                                mPullRefreshListView.hideFooter(true);
                            } else {
                                mPullRefreshListView.hideFooter(false);
                            }
                        }
                        @Override
                        public void onFailure(Call<ApiResponse<ApiSetResponse<List<Task>>>> call, Throwable t) {
                            String tip = "";
                            if (t.getMessage() == null) {
                                tip = "";
                            } else {
                                tip = t.getMessage();
                            }
                            // With rows already on screen, a failure only shows a toast and keeps
                            // them. With none, the message goes to the status container instead.
                            if (mTaskList.size() > 0) {
                                // 吐司toast
                                Toasts.show(getActivity(), tip);

                            } else {
                                clearListView();
                                StatusViews.showContentView(getActivity(), mStatusViewContaienr, tip);
                            }
                            mPullRefreshListView.onRefreshComplete();
                            mPullRefreshListView.onLoadMoreComplete();
                            // After any failure load-more stays off until a later success shows
                            // the footer again.
                            mPullRefreshListView.hideFooter(true);
                        }

                    });
        } catch (ApiException e) {
            // An ApiException thrown while building or signing the call means nothing was queued,
            // so no callback runs. This path therefore resets the list and spinners itself and
            // shows the error view.
            e.printStackTrace();
            clearListView();
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.onLoadMoreComplete();
            mPullRefreshListView.hideFooter(true);
            StatusViews.showErrorView(getActivity(), mStatusViewContaienr, "获取任务列表异常~");
        }

    }
}
