/*
 * Loads the user's classroom statistics from the API and shows them in two pie-chart blocks: task
 * submission outcomes, and public versus private tasks. Loading runs on open and on each pull to
 * refresh. The last good result is kept in statistics, so a failed refresh only toasts the error
 * and leaves the shown data. A failure with nothing loaded shows the error in the status area
 * instead. Rendering hides each block whose counts are all zero and shows an empty message when no
 * data has been loaded.
 */
package com.baidu.classroom.activitys.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.blocks.charts.PieLegendBlock;
import com.baidu.classroom.model.statistic.ClassroomStatistics;
import com.baidu.classroom.model.statistic.TaskStatistics;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.PullToRefreshScrollView;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.xclcharts.a.e;

import retrofit2.Call;
import retrofit2.Response;

public class MyClassroomStatisticsActivity extends SuperActivity {

    private TextView titleText;
    private LinearLayout contentLayout;
    private PullToRefreshScrollView refreshView;
    private RelativeLayout statusLayout;
    private Context context;
    /**
     * Last loaded data; it stays null until a response carries data, and later failures do not
     * clear it.
     */
    private ClassroomStatistics statistics;


    private PieLegendBlock taskStatisticBlock;
    private PieLegendBlock publicStatisticBlock;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_myclassroom_statistics);
        initViews();

    }

    private void initViews(){
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        refreshView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh);
        statusLayout = (RelativeLayout) findViewById(R.id.status_ll);

        taskStatisticBlock = (PieLegendBlock) findViewById(R.id.task_statistic_block);
        publicStatisticBlock = (PieLegendBlock) findViewById(R.id.task_public_statistic_block);

        titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setText("我的课堂统计");

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // Pull to refresh reloads the same data; load more does nothing here.
                loadStatistics();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ScrollView> pullToRefreshBase) {
            }
        });
        loadStatistics();
    }

    private void renderStatistics(){
        // Null only when no response has carried data yet, because a response without data keeps
        // the older value.
        if(statistics == null){
            hideContent();
            LoadingHelper.showEmpty(context, statusLayout, "暂无学情数据~");
        }else {
            contentLayout.setVisibility(View.VISIBLE);
            TaskStatistics statisticModel = statistics.getTaskStatistics();
            // A block is hidden when its model is absent or all its counts are zero. This also
            // keeps the divisions below from dividing by a zero total.
            boolean showTaskStatistic =  !(statisticModel == null || (statisticModel.getOnTimeCount() == 0 && statisticModel.getUnsubmittedCount()==0
                    && statisticModel.getLateCount() == 0 && statisticModel.getManualSubmittedCount() == 0));

            if(!showTaskStatistic){
                taskStatisticBlock.setVisibility(View.GONE);
            }else{
                taskStatisticBlock.setVisibility(View.VISIBLE);
                ArrayList<e> chartData = new ArrayList<e> ();

                // With 3 on time, 1 unsubmitted and none late or manually submitted, total is 4,
                // so on time is 75 and unsubmitted is 25 percent.
                float total = (statisticModel.getOnTimeCount() + statisticModel.getUnsubmittedCount() + statisticModel.getLateCount() + statisticModel.getManualSubmittedCount());
                float onSubPercent = statisticModel.getOnTimeCount()*1.0f / total*1.0f * 100;
                float unSubPercent = (statisticModel.getUnsubmittedCount())*1.0f / total*1.0f * 100;
                float delaySubPercent = (statisticModel.getLateCount())*1.0f / total*1.0f * 100;
                float handSubPercent = (statisticModel.getManualSubmittedCount())*1.0f / total*1.0f * 100;
                // The pattern ##0.00 keeps at least one integer digit and always two decimals, so
                // 75 prints as 75.00 and 7.5 prints as 7.50.
                DecimalFormat df=new DecimalFormat("##0.00");

                // Entries are added in the order on time, manually submitted, late, unsubmitted.
                // Each gets its label, formatted and raw percent, count and a fixed RGB color.
                chartData.add(new e("按时上交",df.format(onSubPercent) , onSubPercent, statisticModel.getOnTimeCount(), Color.rgb(250,161,161)));
                chartData.add(new e("手动设为已交",df.format(handSubPercent) , handSubPercent, statisticModel.getManualSubmittedCount(), Color.rgb(250,212,157)));
                chartData.add(new e("晚交",df.format(delaySubPercent) + "", delaySubPercent, statisticModel.getLateCount(), Color.rgb(169,204,253)));
                chartData.add(new e("未交",df.format(unSubPercent) + "", unSubPercent, statisticModel.getUnsubmittedCount(), Color.rgb(245,123,84)));

                taskStatisticBlock.setChartData("所有任务统计", chartData);
            }

            TaskStatistics pubstatisticModel = statistics.getPublicStatistics();
            boolean showTaskPublicStatistic =  !(pubstatisticModel == null || (pubstatisticModel.getPrivateCount() == 0 && pubstatisticModel.getPublicCount() == 0));
            if(!showTaskPublicStatistic){
                publicStatisticBlock.setVisibility(View.GONE);
            }else{
                publicStatisticBlock.setVisibility(View.VISIBLE);
                ArrayList<e> pubChartData = new ArrayList<e> ();
                // Same share calculation for public versus private: 1 private and 3 public give
                // 25.00 and 75.00, and the public entry is listed first.
                int pub_total = (pubstatisticModel.getPrivateCount() + pubstatisticModel.getPublicCount());
                float pri_pub_total_pre = pubstatisticModel.getPrivateCount()*1.0f / pub_total*1.0f * 100;
                float pub_pub_total_pre = pubstatisticModel.getPublicCount()*1.0f / pub_total*1.0f * 100;
                DecimalFormat pub_df=new DecimalFormat("##0.00");

                pubChartData.add(new e("公开任务数",pub_df.format(pub_pub_total_pre) , pub_pub_total_pre, pubstatisticModel.getPublicCount(), Color.rgb(250,161,161)));
                pubChartData.add(new e("未公开任务数",pub_df.format(pri_pub_total_pre) , pri_pub_total_pre, pubstatisticModel.getPrivateCount(), Color.rgb(250,212,157)));
                publicStatisticBlock.setChartData("公开任务统计", pubChartData);
            }
        }
    }

    private void hideContent(){
        contentLayout.setVisibility(View.GONE);
    }

    private void loadStatistics() {
        String userId = "";
        if (UserSession.getInstance().getUserId() != null) {
            userId = UserSession.getInstance().getUserId();
        }

        try {
            Call<ApiResponse<ClassroomStatistics>> statisticsCall = ClassroomApi.getService().getClassroomStatistics(userId);
            statisticsCall.enqueue(new ApiCallback<ApiResponse<ClassroomStatistics>>() {
                @Override
                public void onSuccess(Call<ApiResponse<ClassroomStatistics>> call, Response<ApiResponse<ClassroomStatistics>> response) {

                    // A body without data keeps any earlier statistics, so a refresh that returns
                    // nothing still renders the old values.
                    if(response.body().data != null) {
                        statistics = response.body().data;
                    }
                    // Hidden before rendering, so the empty state that rendering may show stays.
                    LoadingHelper.hide(statusLayout);
                    renderStatistics();
                    refreshView.onRefreshComplete();
                }

                @Override
                public void onError(Call<ApiResponse<ClassroomStatistics>> call, Throwable t) {
                    String msg = t.getMessage() ==null? "": t.getMessage();
                    if(!(t instanceof RequestErrors.RequestException)){
                        msg = getResources().getString(R.string.reqeust_failure_tip);
                    }
                    // With data already shown, the error is only toasted and the content stays.
                    // With nothing loaded, the content is hidden and the error takes the status
                    // area.
                    if(statistics != null) {
                        ToastHelper.show(context, msg);
                        LoadingHelper.hide(statusLayout);
                    }else{
                        hideContent();
                        LoadingHelper.showError(context, statusLayout, msg);
                    }
                    // Stops the pull indicator on every outcome, including the success and throw
                    // paths.
                    refreshView.onRefreshComplete();
                }
            });

        } catch (Exception ex) {
            // Failures while building the call follow the same two branches as request errors,
            // with a fixed message.
            ex.printStackTrace();
            String errorTip = "获取学情信息失败~";

            if(statistics != null) {
                ToastHelper.show(context, errorTip);
                LoadingHelper.hide(statusLayout);
            }else{
                hideContent();
                LoadingHelper.showError(context, statusLayout, errorTip);
            }
            refreshView.onRefreshComplete();
        }
    }
}
