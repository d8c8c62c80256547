/*
 * Shows the paged results for one task in a pull-to-refresh list, with a status layer for the
 * loading, empty and error states. onCreateView binds an adapter to the shared taskResults list,
 * sends pull-down to loadFirstPage and load-more to requestTaskResults, then starts the first
 * load. loadFirstPage sets a new requestTime and resets pageIndex to 1. Each reply appends one
 * page, advances pageIndex and decides whether more pages remain. setTaskId has to be called
 * before onCreateView, because the adapter receives taskId when it is built.
 */
package com.baidu.classroom.fragment.task;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.classroom.R;
import com.baidu.classroom.adapter.result.TaskResultAdapter;
import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.baidu.classroom.model.task.TaskResult;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.classroom.time.ServerClock;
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

public class StudentTaskResultListFragment extends SuperFragment {
	// adapter
	private TaskResultAdapter taskAdapter = null;
	// pull process list view
	private PullToRefreshAutoListView pullToRefreshList = null;
	// 内层列表实体
	private ListView listView = null;
	// 内容 容器
	private RelativeLayout contentLayout = null;
	// 列表状态页面
	private RelativeLayout statusLayout = null;
	// task result list datasource
	private ArrayList<TaskResult> taskResults = new ArrayList<TaskResult>();
	// data
	private int pageSize = 20;
	/**
	 * Next page to fetch, counted from 1. loadFirstPage resets it, and a reply advances it only
	 * when that reply is allowed to add rows.
	 */
	private int pageIndex = 1;
	// param
	private long requestTime = 0;
	/**
	 * Sent with every request but given to the adapter only once, at construction, so a later
	 * change reaches requests and not the adapter.
	 */
	private long taskId = 0;
	private long classroomId = 0;

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public void setClassroomId(long classroomId) {
		this.classroomId = classroomId;
	}

	// 公用
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PageTracker.init(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_fragment_listview_container, null);
		contentLayout = (RelativeLayout) view.findViewById(R.id.content_ll);
		statusLayout = (RelativeLayout) view.findViewById(R.id.status_ll);
		pullToRefreshList = (PullToRefreshAutoListView) view.findViewById(R.id.pull_to_refresh);
		listView = pullToRefreshList.getRefreshableView();
		listView.setFocusable(false);
		listView.setClickable(false);
		listView.setAddStatesFromChildren(false);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(0xffefefef));
		listView.setDividerHeight(getAppResources().getDimensionPixelOffset(R.dimen.listview_big_divider_height));

		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);

		// The adapter holds the same list object as taskResults, so the callback changes that list
		// in place and then calls notifyDataSetChanged to redraw.
		taskAdapter = new TaskResultAdapter(getContext(), taskResults, contentLayout, taskId);
		listView.setAdapter(taskAdapter);

		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFirstPage();
			}

			@Override
			public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
				// Load-more keeps the current requestTime and pageIndex, so each further page
				// belongs to the same snapshot as the earlier ones.
				requestTaskResults();
			}
		});
		loadFirstPage();
		return view;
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * A new requestTime makes any reply still in flight fail the callback's staleness check. The
	 * full spinner is shown only when the list is empty, so a pull-down keeps the old rows until
	 * the new first page arrives.
	 */
	private void loadFirstPage() {
		requestTime = ServerClock.instance.getTime();
		pageIndex = 1;
		if (taskResults.size() <= 0) {
			LoadingHelper.show(getActivity(), statusLayout);
		}
		requestTaskResults();
	}

	private void clearTaskResults() {
		taskResults.clear();
		if (taskAdapter != null) {
			taskAdapter.notifyDataSetChanged();
		}
	}

	private void notifyAdapterChanged() {
		if (taskAdapter != null) {
			taskAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * An absent user id is sent as an empty string. Example with total_num 45 and pageSize 20: the
	 * replies add 20, 20 and 5 rows, pageIndex goes from 1 to 4, and hasMore turns false once 45
	 * rows are held.
	 */
	private void requestTaskResults() {
		String userId = "";
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}
		try {
			Call<ApiResponse<PageData<List<TaskResult>>>> call = ClassroomApi.getService().getTaskResults(userId, taskId,
					requestTime, pageIndex, pageSize);
			// Captured when the request is sent, because the fields may have moved on by the time
			// the reply arrives.
			final int requestedPage = pageIndex;
			final long requestedTime = requestTime;
			call.enqueue(new ApiCallback<ApiResponse<PageData<List<TaskResult>>>>() {
				@Override
				public void onSuccess(Call<ApiResponse<PageData<List<TaskResult>>>> call,
						Response<ApiResponse<PageData<List<TaskResult>>>> response) {
					// A reply for a page or load that is no longer current is dropped.
					if (requestedPage != pageIndex || requestedTime != requestTime) {
						return;
					}

					// The first page replaces the old rows here, when its reply arrives, not when
					// the refresh starts.
					if (pageIndex == 1) {
						taskResults.clear();
					}
					int currentCount = taskResults.size();
					int totalCount = response.body().data.total_num;
					// Once total_num rows are held, a further reply adds nothing and leaves
					// pageIndex unchanged, so repeated load-more does not duplicate rows.
					if (currentCount < totalCount) {
						// 取出结果
						List<TaskResult> taskList = response.body().data.list;
						pageIndex++;
						// 更新到本地
						if (taskList != null) {
							taskResults.addAll(taskList);
						}
						notifyAdapterChanged();
						// 隐藏 status
						LoadingHelper.hide(statusLayout);
					}
					// empty
					if (taskResults == null || taskResults.size() == 0) {
						clearTaskResults();
						LoadingHelper.showEmpty(getActivity(), statusLayout, "还没有同学的任务成果被公开~");
						pullToRefreshList.hideFooter();
					}
					// 状态改变
					pullToRefreshList.onRefreshComplete();
					// Both completions run whichever gesture started the request, so neither
					// indicator stays stuck.
					pullToRefreshList.onLoadMoreComplete();
					// 设置是否加载更多
					if (taskResults.size() >= totalCount) {
						pullToRefreshList.setHasMore(false);
					} else {
						pullToRefreshList.setHasMore(true);
					}
				}

				@Override
				public void onError(Call<ApiResponse<PageData<List<TaskResult>>>> call, Throwable t) {
					String tip = t.getMessage() == null ? "" : t.getMessage();
					// Only a RequestErrors.RequestException keeps its own message; any other
					// failure shows the generic failure string.
					if (!(t instanceof RequestErrors.RequestException)) {
						tip = getAppResources().getString(R.string.reqeust_failure_tip);
					}
					// If rows are already shown, the failure is only a toast and the rows stay. If
					// there are none, the status layer shows the error page.
					if (taskResults.size() > 0) {
						ToastHelper.show(getActivity(), tip);
					} else {
						clearTaskResults();
						LoadingHelper.showError(getActivity(), statusLayout, tip);
					}
					// 状态改变
					pullToRefreshList.onRefreshComplete();
					pullToRefreshList.onLoadMoreComplete();
					pullToRefreshList.hideFooter();
				}
			});
		} catch (Exception ex) {
			// Reached when building or enqueuing the call throws before any reply comes back.
			ex.printStackTrace();
			clearTaskResults();
			pullToRefreshList.onRefreshComplete();
			pullToRefreshList.onLoadMoreComplete();
			pullToRefreshList.hideFooter();
			LoadingHelper.showException(getActivity(), statusLayout, "获取任务成果列表异常~");
		}
	}
}
