/*
 * Fetches the current user's statistics for one classroom and draws them as up to two pie charts,
 * two bar charts and two short task lists, with loading, empty and error states in a status
 * overlay. onCreateView inflates the layout once, caches every block, hooks pull-to-refresh and
 * starts loadData, which calls requestStatistic. The async callback stores the response in
 * statisticData and calls showData, which shows or hides each block on its own. statisticData,
 * once set, decides whether a later failure becomes a toast over the old content or a full-page
 * error. setClassroomId must run before the view is created, because the first request reads
 * classroomId at that point.
 */
package com.baidu.classroom.fragment.classroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.classroom.BePraisedTaskListActivity;
import com.baidu.classroom.activitys.classroom.BeStoredTaskListActivity;
import com.baidu.classroom.activitys.user.MyTaskResultSimpleActivity;
import com.baidu.classroom.blocks.charts.BarLegendBlock;
import com.baidu.classroom.blocks.charts.PieLegendBlock;
import com.baidu.classroom.blocks.classroom.SimpleTaskHeaderMoreListBlock;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.baidu.classroom.model.statistic.ClassroomStatistics;
import com.baidu.classroom.model.task.TaskModel;
import com.baidu.classroom.model.statistic.TaskStatistics;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.PullToRefreshScrollView;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.utils.StatisticUtils;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.a.b;
import org.xclcharts.a.e;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用户类学习统计页面
 */
public class StudentClassroomStatisticFragment extends SuperFragment {
	// 数据部分
	private long classroomId;														// 页面加载时传入的参数classroomId
	/**
	 * Stays null until a response carries non-null data and is never reset afterwards. So it is
	 * null only before the first good load, which is what loadData and the failure paths test.
	 */
	private ClassroomStatistics statisticData;										// 加载和显示需要的数据
	
	// 组件部分
	private View rootView;															// 根视图
	private LinearLayout contentLayout;												// 数据顶层视图
	private PullToRefreshScrollView pullToRefresh;									// 下拉刷新视图
	private RelativeLayout statusLayout;											// 状态视图

	// 统计模块视图
	private PieLegendBlock taskStatisticBlock;										// 任务统计
	private PieLegendBlock publicTaskStatisticBlock;
	private BarLegendBlock myRatePointBlock;
	private BarLegendBlock myGetARateBlock;
	private SimpleTaskHeaderMoreListBlock reservedListBlock;
	private SimpleTaskHeaderMoreListBlock praisedListBlock;
	
	/**
	 * 类初始化调用，用于初始化必须赋值的参数
	 * @param classroomId
	 */
	public void setClassroomId(long classroomId){
		// Read when the view is first created and again later by the list click handlers, so a
		// value set after onCreateView reaches those handlers but not the request already sent.
		this.classroomId = classroomId;
	}
	
    /* (非 Javadoc)
     * <p>标题: onCreate</p>
     * <p>描述: Fragment的生命周期方法</p>
     * @param savedInstanceState
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 页面统计记录
		PageTracker.trackStudentClassroomStatistic(getContext());
	}

    /* (非 Javadoc)
     * <p>标题: onCreateView</p>
     * <p>描述: Fragment的生命周期方法</p>
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, lookups, the refresh listener and the first load happen only once per
		// instance. When the pager rebuilds the view, the cached rootView comes back as is,
		// without a new request.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.fragment_student_classroom_statistic, null);
			
			// 获取所需控件引用
			contentLayout = (LinearLayout) rootView.findViewById(R.id.content_ll);
			pullToRefresh = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_to_refresh);
			statusLayout = (RelativeLayout) rootView.findViewById(R.id.status_ll);
			
			taskStatisticBlock = (PieLegendBlock) rootView.findViewById(R.id.task_statistic_block);
			publicTaskStatisticBlock = (PieLegendBlock) rootView.findViewById(R.id.task_public_statistic_block);
			myRatePointBlock = (BarLegendBlock) rootView.findViewById(R.id.my_rate_point_block);
			myGetARateBlock = (BarLegendBlock) rootView.findViewById(R.id.my_getA_rate_block);
			reservedListBlock = (SimpleTaskHeaderMoreListBlock) rootView.findViewById(R.id.be_reserved_list_block);
			praisedListBlock = (SimpleTaskHeaderMoreListBlock) rootView.findViewById(R.id.be_praised_list_block);
			
			// 刷新监听器
			pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
				// Pulling re-runs the full load. Since data usually exists by then, loadData skips
				// the loading overlay and the old content stays visible until the answer arrives.
				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// 重新取教室信息
					loadData();
				}

				@Override
				public void onLoadMore(PullToRefreshBase<ScrollView> refreshView) {

				}
			});
			
			// 加载数据
			loadData();
		}
		return this.rootView;
	}
	
	/**
	 * 加载显示数据，整个页面数据加载的入口方法
	 */
	private void loadData(){
		// The full-page loading indicator appears only on the first load. Refreshes rely on the
		// pull-to-refresh animation instead.
		if (this.statisticData == null) {
			LoadingHelper.showLoading(getActivity(), this.statusLayout);
		}
		// Runs whether or not data already exists, so every call to loadData sends exactly one
		// request.
		requestStatistic();
	}
	
	/**
	 * 展示页面数据到当前这个页面展示
	 */
	private void showData(){
		// 不存在数据，则显示无数据提示
		if (this.statisticData == null) {
			// Reached when no response has ever delivered data, for example a successful call
			// whose data field was null.
			hideContent();
			LoadingHelper.showEmpty(getContext(), statusLayout, "暂无学情数据~");
		} else {
			this.contentLayout.setVisibility(View.VISIBLE);
			
			// 显示任务统计
			TaskStatistics statisticModel = this.statisticData.getTaskStatistic();
			// The pie appears only if at least one of the four counts is nonzero. With
			// non-negative counts this also keeps total above zero for the divisions below.
			if (statisticModel != null && (statisticModel.getOnTimeCount() != 0 || statisticModel.getUnsubmittedCount() != 0
					|| statisticModel.getLateCount() != 0 || statisticModel.getManualSubmittedCount() != 0)){
				this.taskStatisticBlock.setVisibility(View.VISIBLE);
				ArrayList<e> chartData = new ArrayList<e>();
                int total = statisticModel.getOnTimeCount() + statisticModel.getUnsubmittedCount() + statisticModel.getLateCount() + statisticModel.getManualSubmittedCount();
                // The 1.0f factor forces float division; integer division would give 0 for any
                // part smaller than total. Example: on time 6, unsubmitted 2, late 1, manual 1
                // gives total 10, so 6.0f/10*100 = 60.0 and likewise 20.0, 10.0, 10.0.
                float onSubPercent = statisticModel.getOnTimeCount()*1.0f/total*1.0f * 100;
                float unSubPercent = statisticModel.getUnsubmittedCount()*1.0f/total*1.0f * 100;
                float delaySubPercent = statisticModel.getLateCount()*1.0f/total*1.0f * 100;
                float handSubPercent = statisticModel.getManualSubmittedCount()*1.0f/total*1.0f * 100;
                // Always two decimals and at least one integer digit, so 60.0 formats as "60.00"
                // and 0.5 as "0.50".
                DecimalFormat format = new DecimalFormat("##0.00");
				// The entries are added in the order on time, manual, late, unsubmitted, not the
				// order they were computed. Each gets the label, the formatted percent, the raw
				// percent, the raw count and a fixed color.
				chartData.add(new e("按时上交", format.format(onSubPercent), onSubPercent, statisticModel.getOnTimeCount(), Color.rgb(250,161,161)));
				chartData.add(new e("手动设为已交", format.format(handSubPercent), handSubPercent, statisticModel.getManualSubmittedCount(), Color.rgb(250,212,157)));
				chartData.add(new e("晚交", format.format(delaySubPercent), delaySubPercent, statisticModel.getLateCount(), Color.rgb(169,204,253)));
				chartData.add(new e("未交", format.format(unSubPercent), unSubPercent, statisticModel.getUnsubmittedCount(), Color.rgb(245,123,84)));
				this.taskStatisticBlock.setChartData("任务统计", chartData);
			} else {
				this.taskStatisticBlock.setVisibility(View.GONE);
			}
			
			// 显示公开任务统计
			TaskStatistics pubstatisticModel = this.statisticData.getPublicTaskStatistic();
			// Hidden when the model is missing or both counts are zero, which also keeps total
			// above zero here.
			if (pubstatisticModel != null && (pubstatisticModel.getPrivateTaskCount() != 0 || pubstatisticModel.getPublicTaskCount() != 0)){
				this.publicTaskStatisticBlock.setVisibility(View.VISIBLE);
				ArrayList<e> chartData = new ArrayList<e>();
                int total = pubstatisticModel.getPrivateTaskCount() + pubstatisticModel.getPublicTaskCount();
                float privatePercent = pubstatisticModel.getPrivateTaskCount()*1.0f/total*1.0f * 100;
                float publicPercent = pubstatisticModel.getPublicTaskCount()*1.0f/total*1.0f * 100;
                DecimalFormat format = new DecimalFormat("##0.00");
				// Example: 3 public and 1 private give total 4, so "75.00" and "25.00".
				chartData.add(new e("公开任务数", format.format(publicPercent), publicPercent, pubstatisticModel.getPublicTaskCount(), Color.rgb(250,161,161)));
				chartData.add(new e("未公开任务数", format.format(privatePercent), privatePercent, pubstatisticModel.getPrivateTaskCount(), Color.rgb(250,212,157)));
				this.publicTaskStatisticBlock.setChartData("公开任务统计", chartData);
			} else {
				this.publicTaskStatisticBlock.setVisibility(View.GONE);
			}
			
			// 显示我的得分率统计
			TaskStatistics scorestatisticModel = this.statisticData.getScoreRateStatistic();
			// Drawn only when the average series is non-empty and has a nonzero sum, and the my,
			// average and label lists all have the same length, so each label has one value in
			// each series.
			if (scorestatisticModel != null && scorestatisticModel.getAverageList().size() != 0 && StatisticUtils.getTotal(scorestatisticModel.getAverageList()) != 0.0 &&
					scorestatisticModel.getAverageList().size() == scorestatisticModel.getMyList().size() && scorestatisticModel.getMyList().size() == scorestatisticModel.getLabelList().size()){
				this.myRatePointBlock.setVisibility(View.VISIBLE);
                List<b> chartBarData = new ArrayList<b>();
                List<Double> dataSeriesA = new ArrayList<Double>();
                dataSeriesA.addAll(scorestatisticModel.getMyList());
                // The first series holds the user's values and the second holds the averages, each
                // copied into a new list before it is passed on.
                b BarDataA = new b("我的得分率", dataSeriesA, Integer.valueOf(Color.rgb(125, 179, 238)));
                List<Double> dataSeriesB = new ArrayList<Double>();
                dataSeriesB.addAll(scorestatisticModel.getAverageList());
                b BarDataB = new b("平均得分率", dataSeriesB, Integer.valueOf(Color.rgb(235, 235, 235)));
                chartBarData.add(BarDataA);
                chartBarData.add(BarDataB);
                List<String> chartLabels = new ArrayList<String>();
                chartLabels.addAll(scorestatisticModel.getLabelList());
                // The scale argument is a fixed 100 with a "%" unit, unlike the excellence chart
                // below, whose scale comes from the data.
                this.myRatePointBlock.setChartData(chartBarData, chartLabels, "我的得分率", 100, "%");
			} else {
				this.myRatePointBlock.setVisibility(View.GONE);
			}
			
			// 显示我的得优数统计
			TaskStatistics AstatisticModel = this.statisticData.getExcellentStatistic();
			// Same guard as the score-rate chart: the three lists must be non-empty, the averages
			// must sum to nonzero, and the lengths must match.
			if (AstatisticModel != null && AstatisticModel.getAverageList().size() != 0 && StatisticUtils.getTotal(AstatisticModel.getAverageList()) != 0.0 &&
					AstatisticModel.getAverageList().size() == AstatisticModel.getMyList().size() && AstatisticModel.getMyList().size() == AstatisticModel.getLabelList().size()){
				this.myGetARateBlock.setVisibility(View.VISIBLE);
                List<b> chartBarData = new LinkedList<b>();
                List<Double> dataSeriesA = new LinkedList<Double>();
                dataSeriesA.addAll(AstatisticModel.getMyList());
                b BarDataA = new b("我的得优数", dataSeriesA, Integer.valueOf(Color.rgb(125, 179, 238)));
                List<Double> dataSeriesB = new LinkedList<Double>();
                dataSeriesB.addAll(AstatisticModel.getAverageList());
                b BarDataB = new b("平均得优数", dataSeriesB, Integer.valueOf(Color.rgb(235, 235, 235)));
                chartBarData.add(BarDataA);
                chartBarData.add(BarDataB);
                List<String> chartLabels = new LinkedList<String>();
                chartLabels.addAll(AstatisticModel.getLabelList());
                // Merges both series so StatisticUtils.getScaleCount sees every plotted value. Its
                // result times 5 becomes the chart's scale argument, with no unit.
                ArrayList<Double> clist = new ArrayList<Double>();
                clist.addAll(AstatisticModel.getMyList());
                clist.addAll(AstatisticModel.getAverageList());
                this.myGetARateBlock.setChartData(chartBarData, chartLabels, "我的得优数", StatisticUtils.getScaleCount(clist)*5L, "");
			} else {
				this.myGetARateBlock.setVisibility(View.GONE);
			}
			
			// 展示被收藏任务列表
			ArrayList<TaskModel> stored_top_list = this.statisticData.getStoredTopList();
			// A null or empty list hides the block instead of showing an empty list.
			if (stored_top_list != null && stored_top_list.size() != 0){
				this.reservedListBlock.setVisibility(View.VISIBLE);
				this.reservedListBlock.populateTasks(stored_top_list, "被收藏任务列表", "次数", 5, new SimpleTaskHeaderMoreListBlock.OnTaskClickListener() {
					
					@Override
					public void onTaskClick(TaskModel taskModel, boolean clickMore) {
						// The "more" click opens the full list for the whole classroom, passing
						// only the classroom id. A row click opens that task's result screen,
						// passing its task id and task map id.
						if (clickMore) {
							Intent intent = new Intent(getContext(), BeStoredTaskListActivity.class);
							intent.putExtra("classroom_id", classroomId);
							getContext().startActivity(intent);
						} else {
							Intent intent = new Intent(getContext(), MyTaskResultSimpleActivity.class);
							intent.putExtra("task_id", taskModel.getTaskId());
							intent.putExtra("task_map_id", taskModel.getTaskMapId());
							getContext().startActivity(intent);
						}
					}
				});
			} else {
				this.reservedListBlock.setVisibility(View.GONE);
			}
			
			// 展示被点赞任务列表
			ArrayList<TaskModel> admired_top_list = this.statisticData.getAdmiredTopList();
			if (admired_top_list != null && admired_top_list.size() != 0){
				this.praisedListBlock.setVisibility(View.VISIBLE);
				this.praisedListBlock.populateTasks(admired_top_list, "被点赞任务列表", "次数", 5, new SimpleTaskHeaderMoreListBlock.OnTaskClickListener() {
					
					@Override
					public void onTaskClick(TaskModel taskModel, boolean clickMore) {
						// Same routing as the stored list, but "more" opens the praised-task list.
						if (clickMore) {
							Intent intent = new Intent(getContext(), BePraisedTaskListActivity.class);
							intent.putExtra("classroom_id", classroomId);
							getContext().startActivity(intent);
						} else {
							Intent intent = new Intent(getContext(), MyTaskResultSimpleActivity.class);
							intent.putExtra("task_id", taskModel.getTaskId());
							intent.putExtra("task_map_id", taskModel.getTaskMapId());
							getContext().startActivity(intent);
						}
					}
				});
			} else {
				this.praisedListBlock.setVisibility(View.GONE);
			}
			
			// Covers non-null data where every section was hidden, such as all-zero counts and
			// empty lists. The page then shows the same empty notice as when there is no data at
			// all.
			if (this.taskStatisticBlock.getVisibility() == View.GONE && this.publicTaskStatisticBlock.getVisibility() == View.GONE &&
					this.myRatePointBlock.getVisibility() == View.GONE && this.myGetARateBlock.getVisibility() == View.GONE &&
					this.reservedListBlock.getVisibility() == View.GONE && this.praisedListBlock.getVisibility() == View.GONE){
				hideContent();
				LoadingHelper.showEmpty(getContext(), statusLayout, "暂无学情数据~");
			}
		}
	}
	
	/**
	 * 隐藏页面
	 */
	private void hideContent(){
		// Hides only the content area. The status overlay is shown or hidden separately through
		// LoadingHelper, so callers pair this with a showEmpty or showError call.
		this.contentLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 请求服务器，更新classroom数据
	 */
	private void requestStatistic(){
		// Without a session user id the request is still sent, with an empty string as the user.
		String userId = "";
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}
    	// Catches only exceptions thrown while building or enqueuing the call. Network and server
    	// errors arrive later in onFailure, which handles them the same way.
    	try {
			// 获取学生课堂统计信息
			ClassroomApi.getService().getStudentClassroomStatistic(userId, this.classroomId).enqueue(new ApiCallback<ApiResponse<ClassroomStatistics>>() {
				@Override
				public void onSuccess(final Call<ApiResponse<ClassroomStatistics>> call, final Response<ApiResponse<ClassroomStatistics>> response) {
					// A null data field keeps the previous statisticData, so showData redraws the
					// last good result, or shows the empty state if there never was one.
					if (response.body().data != null) {
						statisticData = response.body().data;
					}
					// The overlay is cleared first because showData may put the empty notice back
					// into the same layout.
					LoadingHelper.hideStatus(statusLayout);
					showData();
					
					// Ends the pull animation on every outcome, the first automatic load included.
					pullToRefresh.onRefreshComplete();
				}

				@Override
				public void onFailure(final Call<ApiResponse<ClassroomStatistics>> call, final Throwable t) {
					// Starts from the throwable's message, or an empty string when it has none.
					String tip = "";
					if (t.getMessage() == null) {
						tip = "";
					} else {
						tip = t.getMessage();
					}
					// Only RequestErrors.RequestException keeps its own message. Any other
					// throwable is replaced by the generic request-failure string resource.
					if (!(t instanceof RequestErrors.RequestException)) {
						tip = getHostContext().getString(R.string.reqeust_failure_tip);
	            	}
					
					// With data already shown, the failure becomes a toast and the old content
					// stays. Without data, the content is hidden and the error fills the status
					// area.
					if (statisticData != null) {
						ToastHelper.show(getContext(), tip);		// 显示错误提示
						LoadingHelper.hideStatus(statusLayout);
					} else {
						hideContent();
						LoadingHelper.showError(getContext(), statusLayout, tip);
					}
					pullToRefresh.onRefreshComplete();
				}
			});
    	} catch (Exception e) {
    		e.printStackTrace();
    		// A fixed message is used here, because no server message is available when enqueuing
    		// itself throws.
    		String tip = "获取学情信息失败~";
    		if (statisticData != null) {
				ToastHelper.show(getContext(), tip);		// 显示错误提示
				LoadingHelper.hideStatus(statusLayout);
			} else {
				hideContent();
				LoadingHelper.showError(getContext(), statusLayout, tip);
			}
			pullToRefresh.onRefreshComplete();
		} 
    }
	
	/* (非 Javadoc)
	 * <p>标题: onResume</p>
	 * <p>描述: Fragment的生命周期方法</p>
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		// These overrides only delegate to super. Nothing is released here, so rootView and
		// statisticData outlive a destroyed view and are reused by the next onCreateView.
		super.onResume();
		
	}

	/* (非 Javadoc)
	 * <p>标题: onDestroy</p>
	 * <p>描述: Fragment的生命周期方法</p>
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/* (非 Javadoc)
	 * <p>标题: onDetach</p>
	 * <p>描述: Fragment的生命周期方法</p>
	 * @see android.support.v4.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		
	}

	/* (非 Javadoc)
	 * <p>标题: onDestroyView</p>
	 * <p>描述: Fragment的生命周期方法</p>
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	/* (非 Javadoc)
	 * <p>标题: onAttach</p>
	 * <p>描述: Fragment的生命周期方法</p>
	 * @param activity
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
}
