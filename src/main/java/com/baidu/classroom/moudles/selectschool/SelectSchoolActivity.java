/*
 * Shows the schools for the chosen area, using the district code when present and the city code
 * otherwise. It marks the SelectModel as level 3, requests the list through ClassroomApi with an
 * asynchronous Retrofit call, and shows results in a SchoolAdapter inside a pull-to-refresh list.
 * Each load starts from onCreate or a pull-down refresh, goes through loadSchools to
 * requestSchools, and ends in the callback. On success the callback shows the rows or an
 * empty-area status. On error it shows a toast if rows exist, or a failure status if not. An
 * exception while issuing the call shows an error status.
 */
package com.baidu.classroom.moudles.selectschool;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.moudles.selectschool.adapter.SchoolAdapter;
import com.baidu.classroom.moudles.selectschool.model.School;
import com.baidu.classroom.moudles.selectschool.model.SelectModel;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.util.Logger;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @description 选择区内的学校
 */
public class SelectSchoolActivity extends SuperActivity {
    /**
     * The activity kept as a Context for the status and toast helpers called from inside the
     * callback.
     */
    private Context context;
    //listview
    private SchoolAdapter adapter;
    private ArrayList<School> schools = new ArrayList<>();
    private SelectModel model;
    //UI
    private RelativeLayout statusLayout;
    /**
     * Pull-to-refresh wrapper; the ListView inside it is the one configured below and given the
     * adapter.
     */
    private PullToRefreshAutoListView refreshLayout;
    private ListView listView;//pullToRefreshlistview

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            model = (SelectModel) intent.getSerializableExtra("select_school_modle");
        }
        if (model != null) {
            model.setLevel(3);
        } else {
            return;
        }
        setContentView(R.layout.activity_select_school);
        TextView titleTV = (TextView) findViewById(R.id.title_center_tv);
        titleTV.setText("选择学校");
        statusLayout = (RelativeLayout) findViewById(R.id.status_ll);
        refreshLayout = (PullToRefreshAutoListView) findViewById(R.id.pull_to_refresh);
        listView = refreshLayout.getRefreshableView();
        listView.setFocusable(false);
        listView.setClickable(false);
        listView.setAddStatesFromChildren(false);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(-1052689));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        refreshLayout.removeFooter();
        adapter = new SchoolAdapter(SelectSchoolActivity.this, schools, model);
        listView.setAdapter(adapter);
        // Only onRefresh reloads data; onLoadMore is left empty, so no paging happens.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reruns the full request; rows already shown stay visible because
                // loadSchools shows the loading view only over an empty list.
                loadSchools();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {

            }
        });
        loadSchools();
    }

    /**
     * Empties the list and notifies the adapter, so the empty, failure or error status never sits
     * over stale rows.
     */
    private void clearAndRefresh(){
        schools.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshList() {
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
    }

    private void loadSchools() {
        // On the first load the list is always empty, so the loading view is shown.
        if (schools.size() <= 0) {
            LoadingHelper.showLoading(SelectSchoolActivity.this, statusLayout);
        }
        requestSchools();
    }

    private void requestSchools() {
        // 优先按区查询，没有区时按市查询
        String code = model.getDistrictCode();
        // Only a null district code falls back. A model with a district code sends that code,
        // while a model whose district code is null sends its city code.
        if (code == null) {
            code = model.getCityCode();
        }
        try {
            // enqueue returns at once; results arrive later through onSuccess or onError.
            ClassroomApi.getService().getSchools(code).enqueue(new ApiCallback<ApiResponse<List<School>>>() {
                @Override
                public void onSuccess(Call<ApiResponse<List<School>>> call, Response<ApiResponse<List<School>>> response) {
                    Logger.log("data", ",size:" + (response.body().data == null ? 0 : response.body().data.size()));
                    // Clearing on every success keeps a refresh from duplicating rows; null data
                    // leaves the list empty.
                    schools.clear();
                    List<School> data = response.body().data;
                    if (data != null) {
                      schools.addAll(data);
                    }
                    // An empty result, such as null data or zero schools, shows the empty-area
                    // message in place of a blank list.
                    if (schools == null || schools.size() == 0) {
                        clearAndRefresh();
                        LoadingHelper.showEmpty(context, statusLayout, "暂无本区域学校~");
                    } else {
                       refreshList();
                        LoadingHelper.hideStatus(statusLayout);
                    }
                    // Called on every outcome so the pull-to-refresh indicator always stops.
                    refreshLayout.onRefreshComplete();
                }

                @Override
                public void onError(Call<ApiResponse<List<School>>> call, Throwable t) {
                    // Only a RequestErrors.RequestException keeps its own message (or an empty
                    // string when that is null); any other throwable is replaced by the generic
                    // request-failure string.
                    String msg = t.getMessage() == null ? "" : t.getMessage();
                    if (!(t instanceof RequestErrors.RequestException)) {
                        msg = getResources().getString(R.string.reqeust_failure_tip);
                    }
                    // When a refresh fails over existing rows, the old list stays and a toast
                    // reports the error; with no rows, the failure status takes over the screen.
                    if (schools.size() > 0) {
                        ToastHelper.show(context, msg);
                    } else {
                        clearAndRefresh();
                        LoadingHelper.showFailure(context, statusLayout, msg);
                    }
                    refreshLayout.onRefreshComplete();
                }
            });
        } catch(Exception e){
            // Covers exceptions thrown while building or enqueueing the call, not failures that
            // are later delivered to onError.
            e.printStackTrace();
            clearAndRefresh();
            refreshLayout.onRefreshComplete();
            LoadingHelper.showError(context, statusLayout, "获取学校列表异常~");
        }
    }

}
