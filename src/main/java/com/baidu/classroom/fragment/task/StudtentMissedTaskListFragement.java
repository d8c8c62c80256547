/*
 * Shows the paged list of missed tasks in a pull-to-refresh list, either for every classroom or
 * for the one in classroomId. onCreateView binds the adapter to the shared missedTasks list and
 * sends pull-down to reloadFirstPage and load-more to requestMissedTasks, then loads the first
 * page. The "task_related_refresh" bus event also calls reloadFirstPage. reloadFirstPage sets a
 * new requestTime and resets pageIndex, and each reply appends one page and advances pageIndex.
 * setClassroomId must be called before onCreateView for the first request to use it.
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
import com.baidu.classroom.adapter.task.TaskAdapter;
import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.evrira.doyao.skeleton.task.Task;
import com.baidu.classroom.model.task.TaskPage;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.classroom.time.ServerClock;
import com.baidu.skeleton.event.BusEvent;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StudtentMissedTaskListFragement extends SuperFragment {
	// adapter
	private TaskAdapter taskAdapter = null;
	// pull process list view
	private PullToRefreshAutoListView pullToRefreshList = null;
	// 内层列表实体
	private ListView listView = null;
	// 内容 容器
	private RelativeLayout contentLayout = null;
	// 列表状态页面
	private RelativeLayout statusLayout = null;
	// task list datasource
	private ArrayList<Task> missedTasks = new ArrayList<Task>();
	// data
	private int pageSize = 20;
	/**
	 * Next page to fetch, counted from 1. It moves forward only when a reply is allowed to add
	 * rows.
	 */
	private int pageIndex = 1;
	// param
	private long requestTime = 0;
	/**
	 * Zero selects the endpoint that covers all classrooms; any other value selects the endpoint
	 * for that one classroom.
	 */
	private long classroomId = 0;

	@Override
	public void onReceiveEvent(BusEvent eventArgs) {
		// The type is compared ignoring case, and an event with a null type is ignored. A match
		// restarts from page 1 with a new snapshot time.
		if (eventArgs.type != null && eventArgs.type.equalsIgnoreCase("task_related_refresh")) {
			reloadFirstPage();
		}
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
		listView.setDividerHeight(getAppResources().getDimensionPixelOffset(R.dimen.listview_divider_height));

		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);

		// The adapter shares the missedTasks list object, so edits to that list followed by
		// notifyDataSetChanged redraw the rows. init() runs before the adapter is attached.
		taskAdapter = new TaskAdapter(getContext(), missedTasks);
		taskAdapter.init();
		listView.setAdapter(taskAdapter);

		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reloadFirstPage();
			}

			@Override
			public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
				// Load-more keeps the current requestTime and pageIndex, so the next page comes
				// from the same snapshot.
				requestMissedTasks();
			}
		});
		reloadFirstPage();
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
	 * A new requestTime makes replies to older requests fail the staleness check in the callback.
	 * The spinner is shown only when the list is empty, so existing rows stay visible during a
	 * refresh.
	 */
	private void reloadFirstPage() {
		requestTime = ServerClock.instance.getTime();
		pageIndex = 1;
		if (missedTasks.size() <= 0) {
			LoadingHelper.show(getActivity(), statusLayout);
		}
		requestMissedTasks();
	}

	private void clearMissedTasks() {
		missedTasks.clear();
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
	 * An absent user id is sent as an empty string. Example with total_num 30 and pageSize 20:
	 * page 1 adds 20 rows and hasMore stays true, then page 2 adds 10 rows and hasMore turns false
	 * at 30.
	 */
	private void requestMissedTasks() {
		String userId = "";
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}
		try {
			Call<ApiResponse<TaskPage<List<Task>>>> call = null;
			// The classroom choice is read on every call, so a change made between pages switches
			// the endpoint for the next page.
			if (classroomId == 0) {
				call = ClassroomApi.getService().getMissedTasks(userId, requestTime, pageIndex, pageSize);
			} else {
				call = ClassroomApi.getService().getClassroomMissedTasks(userId, classroomId, requestTime, pageIndex,
						pageSize);
			}
			// Captured when the request is sent, so the reply can tell whether a newer load or
			// page has replaced it.
			final int requestedPage = pageIndex;
			final long requestedTime = requestTime;
			call.enqueue(new ApiCallback<ApiResponse<TaskPage<List<Task>>>>() {
				@Override
				public void onSuccess(Call<ApiResponse<TaskPage<List<Task>>>> call,
						Response<ApiResponse<TaskPage<List<Task>>>> response) {
					// A reply for a page or load that is no longer current is dropped.
					if (requestedPage != pageIndex || requestedTime != requestTime) {
						return;
					}

					// On page 1 the old rows are dropped only when the reply arrives, so a refresh
					// never shows a blank list while it waits.
					if (pageIndex == 1) {
						missedTasks.clear();
					}
					int currentCount = missedTasks.size();
					int totalCount = response.body().data.total_num;
					// Once total_num rows are held, a late reply adds nothing and leaves pageIndex
					// unchanged, which keeps rows from being duplicated.
					if (currentCount < totalCount) {
						// 取出结果
						List<Task> taskList = response.body().data.list;
						pageIndex++;
						// 更新到本地
						if (taskList != null) {
							missedTasks.addAll(taskList);
						}
						notifyAdapterChanged();
						// 隐藏 status
						LoadingHelper.hide(statusLayout);
					}
					// empty
					if (missedTasks == null || missedTasks.size() == 0) {
						clearMissedTasks();
						LoadingHelper.showEmpty(getActivity(), statusLayout, "还没有数据~");
						pullToRefreshList.hideFooter();
					}
					// 状态改变
					pullToRefreshList.onRefreshComplete();
					// Both indicators are finished whichever gesture started the request.
					pullToRefreshList.onLoadMoreComplete();
					// 设置是否加载更多
					if (missedTasks.size() >= totalCount) {
						pullToRefreshList.setHasMore(false);
					} else {
						pullToRefreshList.setHasMore(true);
					}
				}

				@Override
				public void onError(Call<ApiResponse<TaskPage<List<Task>>>> call, Throwable t) {
					String tip = t.getMessage() == null ? "" : t.getMessage();
					// Only a RequestErrors.RequestException keeps its own message; any other
					// failure shows the generic string resource.
					if (!(t instanceof RequestErrors.RequestException)) {
						tip = getAppResources().getString(R.string.reqeust_failure_tip);
					}
					// Rows already on screen are kept and the failure is shown as a toast; an
					// empty list shows the error page instead.
					if (missedTasks.size() > 0) {
						ToastHelper.show(getActivity(), tip);
					} else {
						clearMissedTasks();
						LoadingHelper.showError(getActivity(), statusLayout, tip);
					}
					// 状态改变
					pullToRefreshList.onRefreshComplete();
					pullToRefreshList.onLoadMoreComplete();
					pullToRefreshList.hideFooter();
				}
			});
		} catch (Exception ex) {
			// Reached when creating or enqueuing the call throws, so no reply will come. The list
			// is cleared and the exception page is shown.
			ex.printStackTrace();
			clearMissedTasks();
			pullToRefreshList.onRefreshComplete();
			pullToRefreshList.onLoadMoreComplete();
			pullToRefreshList.hideFooter();
			LoadingHelper.showException(getActivity(), statusLayout, "获取任务列表异常~");
		}
	}
}
