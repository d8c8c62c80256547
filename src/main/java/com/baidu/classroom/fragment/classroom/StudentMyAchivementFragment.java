/*
 * Shows a student's achievements for one course as a three-column pull-to-refresh grid, loading
 * pages of 20 from the classroom service. onCreateView builds the grid once and starts a delayed
 * first load. Pull-down calls loadData, which restarts at page 1 with a fresh requestTime;
 * load-more calls requestAchievements for the next page. requestAchievements records pageIndex and
 * requestTime so its callback can drop replies from a load that has since been replaced. Each
 * accepted reply appends items, advances pageIndex and updates the header count, the status layout
 * and the grid's has-more flag.
 */
package com.baidu.classroom.fragment.classroom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.adapter.classroom.AchievementAdapter;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.baidu.classroom.model.achievement.Achievement;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.GridViewWithHeaderAndFooter;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoGridView;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.classroom.time.ServerClock;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.PageData;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.util.DisplayUtils;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StudentMyAchivementFragment extends SuperFragment {

	private View rootView;
	private RelativeLayout contentLayout;
	private RelativeLayout statusLayout;
	private LayoutInflater inflater;
	private long courseId;
	private PullToRefreshAutoGridView pullToRefreshGrid;
	private GridViewWithHeaderAndFooter gridView;
	private AchievementAdapter achievementAdapter;
	/**
	 * Server time of the current load; it is sent with every page request and compared in
	 * callbacks, so replies to requests made before the latest loadData are discarded.
	 */
	private long requestTime;
	private ArrayList<Achievement> achievements = new ArrayList<Achievement>();
	private int pageSize = 20;
	/**
	 * Next 1-based page to request; loadData resets it to 1 and only a reply that adds items
	 * increments it.
	 */
	private int pageIndex = 1;
	/**
	 * Chooses which header layout createHeaderView inflates, so it must be set before onCreateView
	 * runs.
	 */
	private boolean showSummaryHeader = true;
	private TextView titleView;
	/**
	 * Total from the last accepted reply, shown in the header title by refreshViews.
	 */
	private long totalCount;

	public void setShowSummaryHeader(boolean showSummaryHeader) {
		this.showSummaryHeader = showSummaryHeader;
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
		PageTracker.trackAchievementPage(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree, adapter and first load are created once per fragment instance; later
		// calls return the cached rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_student_achivement, null);
			contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_ll);
			statusLayout = (RelativeLayout) rootView.findViewById(R.id.status_ll);
			pullToRefreshGrid = (PullToRefreshAutoGridView) rootView.findViewById(R.id.pull_to_refresh);
			gridView = pullToRefreshGrid.getRefreshableView();

			// The header is added to the grid before its adapter is set.
			createHeaderView();

			gridView.setHorizontalSpacing((int) (getAppResources().getDimension(R.dimen.myclass_grid_spacing)));
			gridView.setPadding(DisplayUtils.dpToPx(getContext(), 2.0F), 0, DisplayUtils.dpToPx(getContext(), 2.0F), 0);
			gridView.setVerticalSpacing((int) (getAppResources().getDimension(R.dimen.myclass_grid_spacing)));
			gridView.setNumColumns(3);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			achievementAdapter = new AchievementAdapter(getContext(), achievements);
			gridView.setAdapter(achievementAdapter);
			pullToRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
				@Override
				public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
					// Pull-down restarts from page 1 without the start-up delay.
					loadData(false);
				}

				@Override
				public void onLoadMore(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
					// Load-more requests whatever page pageIndex already points at.
					requestAchievements();
				}
			});
			loadData(true);
		}
		return rootView;
	}
	
	/**
	 * Both layouts must hold a TextView with id title, because titleView is read from whichever
	 * header was inflated and starts at a zero count until the first reply.
	 */
	private View createHeaderView() {
		View headerView = null;
		
		if (showSummaryHeader) {
			headerView = inflater.inflate(R.layout.view_classroom_my_achivement_header, gridView, false);
			gridView.addHeaderView(headerView);
		}
		else {
			headerView = inflater.inflate(R.layout.common_view_simple_text_header, gridView, false);
			gridView.addHeaderView(headerView);
		}
		titleView = (TextView) headerView.findViewById(R.id.title);
		titleView.setText("成就总数(0)");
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
		// The full-screen loading state appears only when nothing is listed, so a refresh over
		// existing items keeps them visible.
		if (achievements.size() <= 0) {
			LoadingHelper.showLoading(getActivity(), statusLayout);
		}
		
		// the first load waits a second before requesting
		if (delay && rootView != null) {
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestAchievements();
				}
			}, 1000);
		}
		else {
			requestAchievements();
		}
	}
	
	private void clearAchievements() {
		achievements.clear();
		if (achievementAdapter != null) {
			achievementAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshViews() {
		if (achievementAdapter != null) {
			achievementAdapter.notifyDataSetChanged();
		}
		
		if (titleView != null) {
			titleView.setText("成就总数(" + totalCount + ")");
		}
	}
	
	private void requestAchievements() {
		String userId = "";
		// Falls back to an empty user id when the session has none.
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}
		
		try {
			// Captured before the call so the callback can tell whether the page or the load has
			// moved on; for example, a refresh during a page 3 request resets pageIndex to 1 and
			// sets a new requestTime, so the page 3 reply is dropped.
			final int requestedPage = pageIndex;
			final long requestedTime = requestTime;
			ClassroomApi.getService().getStudentAchievements(userId, courseId, requestTime, pageIndex, pageSize).enqueue(new ApiCallback<ApiResponse<PageData<List<Achievement>>>>() {

				@Override
				public void onSuccess(Call<ApiResponse<PageData<List<Achievement>>>> call, Response<ApiResponse<PageData<List<Achievement>>>> response) {
					// A reply for a page or load that is no longer current is dropped.
					if (requestedPage != pageIndex || requestedTime != requestTime) {
						return;
					}
					// A page 1 reply replaces the list instead of appending to it.
					if (pageIndex == 1) {
						achievements.clear();
					}
					int currentCount = achievements.size();
					int totalCount = response.body().data.total_num;
					StudentMyAchivementFragment.this.totalCount = totalCount;
					// Items are appended and pageIndex advanced only while fewer items are held
					// than the total; with a total of 45, pages 1, 2 and 3 bring the list to 20,
					// 40 and 45 and pageIndex to 4.
					if (currentCount < totalCount) {
						List<Achievement> taskList = response.body().data.list;
						pageIndex++;
						if (taskList != null) {
							achievements.addAll(taskList);
						}
						refreshViews();
						LoadingHelper.hide(statusLayout);
					}
					// An empty list after the reply switches to the empty state and hides the
					// load-more footer.
					if (achievements == null || achievements.size() == 0) {
						clearAchievements();
						LoadingHelper.showEmpty(getActivity(), statusLayout, "你暂时还没有成就卡，加油哦！");
						pullToRefreshGrid.hideFooter();
					}
					// Both indicators are finished because this one callback serves both pull-down
					// and load-more.
					pullToRefreshGrid.onRefreshComplete();
					pullToRefreshGrid.onLoadMoreComplete();
					// Load-more stays enabled only while fewer items are held than the total; at
					// 45 of 45 it is turned off.
					if (achievements.size() >= totalCount) {
						pullToRefreshGrid.setHasMore(false);
					}
					else {
						pullToRefreshGrid.setHasMore(true);
					}
				}

				@Override
				public void onError(Call<ApiResponse<PageData<List<Achievement>>>> call, Throwable t) {
					// Errors other than RequestException show the generic failure string instead
					// of their own message.
					String tip = t.getMessage() == null ? "" : t.getMessage();
					if (!(t instanceof RequestErrors.RequestException)) {
						tip = StudentMyAchivementFragment.this.getAppResources().getString(R.string.reqeust_failure_tip);
					}
					// When items are already shown the error is only a toast; when none are shown
					// the status layout shows a failure screen.
					if (achievements.size() > 0) {
						ToastHelper.show(getActivity(), tip);
					}
					else {
						clearAchievements();
						LoadingHelper.showFailure(getActivity(), statusLayout, tip);
					}
					pullToRefreshGrid.onRefreshComplete();
					pullToRefreshGrid.onLoadMoreComplete();
					pullToRefreshGrid.hideFooter();
				}
			});
		} catch (Exception e) {
			// Reached if building or enqueuing the call throws: the list is cleared, both
			// indicators are stopped and an error screen is shown.
			e.printStackTrace();
			clearAchievements();
			pullToRefreshGrid.onRefreshComplete();
			pullToRefreshGrid.onLoadMoreComplete();
			pullToRefreshGrid.hideFooter();
			LoadingHelper.showError(getActivity(), statusLayout, "获取成就列表异常~");
		}
	}
}
