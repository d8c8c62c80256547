/*
 * Lists a student's unsubmitted tasks for one course in a pull-to-refresh list with a titled
 * header, loading pages of 20 from the classroom service. loadData restarts at page 1 with a fresh
 * requestTime. Three things call it: the delayed first load, pull-down, and a task_related_refresh
 * bus event. Load-more calls requestTasks for the page held in pageIndex. Each reply is checked
 * against the page and time recorded when it was sent, so only the latest load updates the list,
 * the header count, the status layout and the has-more flag.
 */
package com.baidu.classroom.fragment.classroom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.adapter.classroom.UnsubmittedTaskAdapter;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.evrira.doyao.skeleton.task.Task;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.classroom.time.ServerClock;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.event.BusEvent;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.PageData;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StudentUnsubmittedTaskFragment extends SuperFragment {

	private View rootView;
	private RelativeLayout contentLayout;
	private RelativeLayout statusLayout;
	private LayoutInflater inflater;
	private long courseId;
	private PullToRefreshAutoListView pullToRefreshList;
	private ListView listView;
	private UnsubmittedTaskAdapter taskAdapter;
	/**
	 * Server time of the current load; it is sent with requests and marks replies to earlier loads
	 * as stale.
	 */
	private long requestTime;
	private int pageSize = 20;
	/**
	 * Next 1-based page; loadData resets it and only a reply that adds items advances it.
	 */
	private int pageIndex = 1;
	private ArrayList<Task> tasks = new ArrayList<Task>();
	private TextView titleView;

	@Override
	public void onReceiveEvent(BusEvent event) {
		// An event whose type matches task_related_refresh, ignoring case, reloads from page 1 at
		// once; events with a null type do nothing.
		if (event.type != null && event.type.equalsIgnoreCase("task_related_refresh")) {
			loadData(false);
		}
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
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
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PageTracker.trackUnsubmittedTaskPage(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views, adapter and first load are created once per fragment instance; later calls return
		// the cached rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.common_fragment_listview_container, null);
			contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_ll);
			statusLayout = (RelativeLayout) rootView.findViewById(R.id.status_ll);
			pullToRefreshList = (PullToRefreshAutoListView) rootView.findViewById(R.id.pull_to_refresh);
			listView = pullToRefreshList.getRefreshableView();
			
			listView.setFocusable(false);
			listView.setClickable(false);
			listView.setAddStatesFromChildren(false);
			// A zero cache colour hint gives the list a transparent background while scrolling
			// instead of a solid fill.
			listView.setCacheColorHint(0);
			listView.setDivider(new ColorDrawable(0xffefefef));
			listView.setDividerHeight(getAppResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
			listView.setFooterDividersEnabled(false);
			listView.setHeaderDividersEnabled(false);
			
			// Headers are added before setAdapter, which older ListView versions require.
			createHeaderViews();
			
			taskAdapter = new UnsubmittedTaskAdapter(getContext(), tasks);
			listView.setAdapter(taskAdapter);
			
			pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					loadData(false);
				}

				@Override
				public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
					requestTasks();
				}
			});
			
			loadData(true);
			
		}
		return rootView;
	}
	
	/**
	 * Adds a spacer first and then the titled header, so the title sits below the space; the
	 * right-hand label is fixed text, and each accepted reply adds the count to the title.
	 */
	private View createHeaderViews() {
		View spaceView = inflater.inflate(R.layout.common_view_header_space, listView, false);
		listView.addHeaderView(spaceView);
		
		View headerView = inflater.inflate(R.layout.common_view_double_text_header, listView, false);
		titleView = (TextView) headerView.findViewById(R.id.title);
		titleView.setText("未交任务");
		TextView timeLabelTextView = (TextView) headerView.findViewById(R.id.right_tv);
		timeLabelTextView.setText("提交截止日期");
		listView.addHeaderView(headerView);
		return headerView;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	private void loadData(boolean delay) {
		requestTime = ServerClock.now();
		pageIndex = 1;
		// The loading screen appears only when no tasks are listed, so a refresh keeps existing
		// rows visible.
		if (tasks.size() <= 0) {
			LoadingHelper.showLoading(getActivity(), statusLayout);
		}
		
		// the first load waits a second before requesting
		if (delay && rootView != null) {
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestTasks();
				}
			}, 1000);
		}
		else {
			requestTasks();
		}
	}
	
	private void clearTasks() {
		tasks.clear();
		if (taskAdapter != null) {
			taskAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshAdapter() {
		if (taskAdapter != null) {
			taskAdapter.notifyDataSetChanged();
		}
	}
	
	private void requestTasks() {
		String userId = "";
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}
		
		// Captured before the call; for example, a pull-down while page 2 is loading resets
		// pageIndex to 1 with a new requestTime, so the page 2 reply fails the check below and is
		// ignored.
		final int requestedPage = pageIndex;
		final long requestedTime = requestTime;
		try {
			ClassroomApi.getService().getUnsubmittedTasks(userId, courseId, requestTime, pageIndex, pageSize).enqueue(new ApiCallback<ApiResponse<PageData<List<Task>>>>() {

				@Override
				public void onSuccess(Call<ApiResponse<PageData<List<Task>>>> call, Response<ApiResponse<PageData<List<Task>>>> response) {
					// A response that belongs to an earlier load is ignored.
					if (requestedPage != pageIndex || requestedTime != requestTime) {
						return;
					}
					// A page 1 reply replaces the list rather than extending it.
					if (requestedPage == 1) {
						tasks.clear();
					}
					int currentCount = tasks.size();
					int totalCount = response.body().data.total_num;
					// The header count follows the server total of every accepted reply, even one
					// that adds no rows.
					titleView.setText("未交任务(" + totalCount + ")");
					// Rows are appended and pageIndex advanced only while fewer tasks are held
					// than the total; with a total of 30, page 1 brings 20 rows and page 2 brings
					// 30, leaving pageIndex at 3.
					if (currentCount < totalCount) {
						List<Task> taskList = response.body().data.list;
						pageIndex++;
						if (taskList != null) {
							tasks.addAll(taskList);
						}
						refreshAdapter();
						LoadingHelper.hide(statusLayout);
					}
					// An empty result shows the empty state and hides the load-more footer.
					if (tasks == null || tasks.size() == 0) {
						clearTasks();
						LoadingHelper.showEmpty(getActivity(), statusLayout, "还没有未交任务~");
						pullToRefreshList.hideFooter();
					}
					pullToRefreshList.onRefreshComplete();
					pullToRefreshList.onLoadMoreComplete();
					// Load-more stays on only while tasks are fewer than the total, so at 30 of 30
					// it is switched off.
					if (tasks.size() >= totalCount) {
						pullToRefreshList.setHasMore(false);
					}
					else {
						pullToRefreshList.setHasMore(true);
					}
				}

				@Override
				public void onError(Call<ApiResponse<PageData<List<Task>>>> call, Throwable t) {
					String tip = t.getMessage() == null ? "" : t.getMessage();
					// Errors other than RequestException are shown with the generic failure
					// string.
					if (!(t instanceof RequestErrors.RequestException)) {
						tip = StudentUnsubmittedTaskFragment.this.getAppResources().getString(R.string.reqeust_failure_tip);
					}
					// Existing rows stay and only a toast appears; with no rows the status layout
					// shows a failure screen.
					if (tasks.size() > 0) {
						ToastHelper.show(getActivity(), tip);
					}
					else {
						clearTasks();
						LoadingHelper.showFailure(getActivity(), statusLayout, tip);
					}
					pullToRefreshList.onRefreshComplete();
					pullToRefreshList.onLoadMoreComplete();
					pullToRefreshList.hideFooter();
				}
			});
		} catch (Exception e) {
			// Reached if creating or enqueuing the call throws: the list is emptied, both
			// indicators are stopped and an error screen is shown.
			e.printStackTrace();
			clearTasks();
			pullToRefreshList.onRefreshComplete();
			pullToRefreshList.onLoadMoreComplete();
			pullToRefreshList.hideFooter();
			LoadingHelper.showError(getActivity(), statusLayout, "获取任务列表异常~");
		}
	}
}
