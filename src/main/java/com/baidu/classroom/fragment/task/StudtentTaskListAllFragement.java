/*
 * Shows all the student's tasks for a classroom in a paged pull-to-refresh list, with a header
 * above it giving the number of missed tasks. Each reply to requestAllTasks appends a page to the
 * shared allTasks list. Each reply also carries history_num, which showMissedHeader turns into a
 * tappable header that opens the missed-task list for the same classroomId. reloadFirstPage starts
 * a new snapshot with a new requestTime and pageIndex 1. onCreateView, pull-down and the
 * "task_related_refresh" bus event all call it. setClassroomId must be called before onCreateView.
 */
package com.baidu.classroom.fragment.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.adapter.task.TaskAdapter;
import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.activitys.task.StudentMissedTaskListActivity;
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

public class StudtentTaskListAllFragement extends SuperFragment {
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
	private ArrayList<Task> allTasks = new ArrayList<Task>();
	// data
	private int pageSize = 20;
	private int pageIndex = 1;
	// param
	private long requestTime = 0;
	private long classroomId = 0;
	// header view for missed task
	private ViewStub missedHeaderStub = null;
	/**
	 * Null until the stub is first inflated; afterwards it holds the inflated header so that later
	 * calls only show or hide it.
	 */
	private View missedHeaderView = null;
	private TextView missedHeaderTitle = null;
	/**
	 * Number of missed tasks from the latest accepted reply. Above zero shows the header; zero
	 * hides it.
	 */
	private int historyNum = 0;

	@Override
	public void onReceiveEvent(BusEvent eventArgs) {
		// Matched ignoring case; a null type is ignored. A match reloads from page 1, which also
		// refreshes the missed-task count.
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
		View view = inflater.inflate(R.layout.fragment_task_all_list, null);
		missedHeaderStub = (ViewStub) view.findViewById(R.id.missed_task_header_stub);
		// Cleared because this call inflates a new layout with its own stub, and a header kept
		// from an earlier view would not belong to it.
		missedHeaderView = null;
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

		// The adapter shares the allTasks list object, so the callback edits that list and then
		// notifies the adapter.
		taskAdapter = new TaskAdapter(getContext(), allTasks);
		listView.setAdapter(taskAdapter);

		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reloadFirstPage();
			}

			@Override
			public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
				requestAllTasks();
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
	 * The new requestTime makes any reply still in flight stale. The spinner appears only when no
	 * rows are shown yet.
	 */
	private void reloadFirstPage() {
		requestTime = ServerClock.instance.getTime();
		pageIndex = 1;
		if (allTasks.size() <= 0) {
			LoadingHelper.show(getActivity(), statusLayout);
		}
		requestAllTasks();
	}

	private void clearAllTasks() {
		allTasks.clear();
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
	 * Called after every accepted reply, so the header follows the latest history_num even when
	 * the reply adds no rows.
	 */
	private void showMissedHeader() {
		if (historyNum > 0) {
			// A ViewStub can be inflated only once, so the inflated header is kept and reused on
			// every later call for the same view.
			if (missedHeaderView == null) {
				missedHeaderView = missedHeaderStub.inflate();
			}
			missedHeaderView.setVisibility(View.VISIBLE);
			// Looked up again on each call from the header that is kept.
			missedHeaderTitle = (TextView) missedHeaderView.findViewById(R.id.missed_task_title);
			int count = historyNum;
			// Example with historyNum 3: the digit "3" is found at index 5 of the message, so
			// characters 5 to 6 are drawn 1.5 times larger and in orange.
			String total = "您已错过了" + count + "个任务，快去查看吧！";
			SpannableString msp = new SpannableString(total);
			String str = String.valueOf(count);
			if (str != null) {
				int index = total.indexOf(str);
				if (index != -1) {
					msp.setSpan(new RelativeSizeSpan(1.5f), index, index + str.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_orange)), index, index
							+ str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					missedHeaderTitle.setText(msp);
				}
			}
			// Replaces any earlier listener on each call. The tap passes classroomId as the
			// "classroom_id" extra so the missed list uses the same classroom.
			missedHeaderView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), StudentMissedTaskListActivity.class);
					intent.putExtra("classroom_id", classroomId);
					getContext().startActivity(intent);
				}
			});
		} else {
			// If the stub was never inflated there is nothing to hide, and the header stays
			// uninflated.
			if (missedHeaderView != null) {
				missedHeaderView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * An absent user id is sent as an empty string. Example with total_num 25 and history_num 2:
	 * page 1 adds 20 rows and shows the header with 2, then page 2 adds 5 rows and hasMore turns
	 * false.
	 */
	private void requestAllTasks() {
		String userId = "";
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}
		try {
			Call<ApiResponse<TaskPage<List<Task>>>> call = ClassroomApi.getService().getAllTasks(userId, classroomId,
					requestTime, pageIndex, pageSize);
			// Captured at send time so the reply can be matched against the fields, which may have
			// changed since then.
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
					// A reply without data is passed to onFailure with the response message, and
					// nothing else in this method runs.
					if (response.body().data == null) {
						onFailure(call, new Throwable(response.message()));
						return;
					}

					if (pageIndex == 1) {
						allTasks.clear();
					}
					int currentCount = allTasks.size();
					int totalCount = response.body().data.total_num;
					// Taken from every accepted page, not only the first, and applied to the
					// header before the row count is checked.
					historyNum = response.body().data.history_num;
					// show header
					showMissedHeader();
					// Once total_num rows are held, later replies add nothing and leave pageIndex
					// unchanged, so rows are never appended twice.
					if (currentCount < totalCount) {
						// 取出结果
						List<Task> taskList = response.body().data.list;
						pageIndex++;
						// 更新到本地
						if (taskList != null) {
							allTasks.addAll(taskList);
						}
						notifyAdapterChanged();
						// 隐藏 status
						LoadingHelper.hide(statusLayout);
					}
					// empty
					if (allTasks == null || allTasks.size() == 0) {
						clearAllTasks();
						pullToRefreshList.hideFooter();
						// The empty message depends on history_num: one text when tasks were
						// missed, another when none were.
						if (historyNum > 0) {
							LoadingHelper.showEmpty(getActivity(), statusLayout, "啊哦，你没在的日子错过了不少任务哦！");
						} else {
							LoadingHelper.showEmpty(getActivity(), statusLayout, "棒棒哒，你的任务都完成啦！~");
						}
					}
					// 状态改变
					pullToRefreshList.onRefreshComplete();
					// Both indicators are finished whichever gesture started the request.
					pullToRefreshList.onLoadMoreComplete();
					// 设置是否加载更多
					if (allTasks.size() >= totalCount) {
						pullToRefreshList.setHasMore(false);
					} else {
						pullToRefreshList.setHasMore(true);
					}

				}

				@Override
				public void onError(Call<ApiResponse<TaskPage<List<Task>>>> call, Throwable t) {
					String tip = t.getMessage() == null ? "" : t.getMessage();
					// Only a RequestErrors.RequestException keeps its own message; any other
					// failure falls back to the generic string resource.
					if (!(t instanceof RequestErrors.RequestException)) {
						tip = getAppResources().getString(R.string.reqeust_failure_tip);
					}
					// Rows already shown stay on screen with a toast; with no rows, the status
					// layer shows the error page.
					if (allTasks.size() > 0) {
						ToastHelper.show(getActivity(), tip);
					} else {
						clearAllTasks();
						LoadingHelper.showError(getActivity(), statusLayout, tip);
					}
					// 状态改变
					pullToRefreshList.onRefreshComplete();
					pullToRefreshList.onLoadMoreComplete();
					pullToRefreshList.hideFooter();
				}
			});
		} catch (Exception ex) {
			// Reached when building or enqueuing the call throws, so no callback will follow. Rows
			// are cleared and the exception page is shown.
			ex.printStackTrace();
			clearAllTasks();
			pullToRefreshList.onRefreshComplete();
			pullToRefreshList.onLoadMoreComplete();
			pullToRefreshList.hideFooter();
			LoadingHelper.showException(getActivity(), statusLayout, "获取任务列表异常~");
		}
	}
}
