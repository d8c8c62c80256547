/*
 * Task list screen that shows the current user's tasks in a RecyclerView inside a
 * SwipeRefreshLayout, loaded when the view is created, on every resume and on each pull.
 * reFrashTaskList reads the cached account, sends a signed request and, in the callback, refills
 * allTaskList and either shows it through TaskItemAdapter or shows the no-content page with an
 * empty or failure text. The adapter holds the same list object, so the list is refilled in place
 * and the adapter only notified.
 */
package com.baidu.classroom.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.adapter.TaskItemAdapter;
import com.baidu.classroom.usercenter.util.AccountCache;
import com.evrira.doyao.common.util.AppContext;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.http.ApiSetResponse;
import com.evrira.doyao.skeleton.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{
    RecyclerView task_listview;

    private TaskItemAdapter mAdapter;

    RelativeLayout noContentpage;
    TextView show_con;
    List<Task> allTaskList = new ArrayList<>();
    SwipeRefreshLayout swipe_refresh;

    /**
     * Read only for the signature map and the page check; nothing here changes it, so it stays 1.
     */
    int currentPage = 1;

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView also calls reFrashTaskList, so the first time the fragment appears two
        // requests go out.
        reFrashTaskList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view so that after the view is recreated setAdapter binds a new adapter
        // to the new RecyclerView instead of notifying one tied to the old view.
        mAdapter = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Sizes the drawable to a 60dp square via dip2px because setCompoundDrawables draws using the
     * drawable's bounds; a null drawable leaves the button with no top image.
     */
    private void setBtnDrawableTop(Context context,Button radioButton,int id){
        Drawable drawable = context.getResources().getDrawable(id);
        if (drawable != null) {
            drawable.setBounds(0, 0, AppContext.dip2px(Skeleton.app(), 60), AppContext.dip2px(Skeleton.app(), 60));
        }
        radioButton.setCompoundDrawables((Drawable)null, drawable, (Drawable)null, (Drawable)null);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAdapter hands this same object to the adapter, so later code mutates it rather than
        // reassigning it.
        allTaskList = new ArrayList<Task>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app__fragment_home, null);
        noContentpage=(RelativeLayout)view.findViewById(R.id.page);
        show_con=(TextView)view.findViewById(R.id.show_con);
        swipe_refresh=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        task_listview=(RecyclerView)view.findViewById(R.id.task_listview);
        task_listview.setLayoutManager(new LinearLayoutManager(getContext()));
        // Posted so it runs after onCreateView returns; the no-account path below posts its stop
        // the same way so that it comes after this.
        swipe_refresh.post(new Runnable() {
            @Override public void run() {
                swipe_refresh.setRefreshing(true);
            }
        });

        ((TextView)view.findViewById(R.id.title_center_tv)).setText("任务中心");
        reFrashTaskList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void setAdapter() {
        // The first non-empty load creates the adapter over allTaskList; later loads only notify,
        // since the adapter already sees the refilled list.
        if(mAdapter==null) {
            mAdapter = new TaskItemAdapter(getContext(), allTaskList);
            task_listview.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        reFrashTaskList();
    }

    private void reFrashTaskList() {
        AccountDetail account = AccountCache.getInstance().getAccount();
        if(account!=null) {
            // The map only feeds singParams to build the signature; the call itself passes the
            // user id, a fresh time, page 1 and limit 20 as separate arguments.
            Map<String, Object> requestparam = new HashMap<String, Object>();
            requestparam.put("user_id", account.getUser_id());
            requestparam.put("access_time", ApiConstants.ApiClientHelper.getCurrentTime());
            requestparam.put("page", currentPage);
            requestparam.put("limit", 20);
            try {
                Skeleton.component().interactorApiService().currentTaskList(account.getUser_id(), ApiConstants.ApiClientHelper.getCurrentTime(), 1, 20, ApiConstants.ApiClientHelper.singParams(requestparam)).enqueue(new Callback<ApiResponse<ApiSetResponse<List<Task>>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ApiSetResponse<List<Task>>>> call, Response<ApiResponse<ApiSetResponse<List<Task>>>> response) {
                        // A reply without a body shows the load-failed text and stops the spinner,
                        // leaving the previous list and adapter untouched.
                        if (response.body() == null) {
                            noContentpage.setVisibility(View.VISIBLE);
                            swipe_refresh.setRefreshing(false);
                            show_con.setText("加载失败！");
                            return;
                        }
                        Log.e("data", "description:" + response.body().description + ",,," + response.body().data.total_num);
                        // When total_num is 0, the list is cleared. Example:
                        // total_num 45 gives (45+19)/20 = 3 pages, so currentPage 1 to 3 passes
                        // the check.
                        if (response.body().data.total_num > 0) {
                            // page count rounded up, so a last partial page still counts
                            if (currentPage <= (response.body().data.total_num + 19) / 20) {
                                Log.e("allTaskList", response.body().data.list.toString().trim());
                                List<Task> tasklist = response.body().data.list;
                                Log.e("allTaskList", ",,,," + tasklist);
                                // When the list is null, or the page check above fails,
                                // allTaskList keeps what the previous load put there.
                                if (tasklist != null) {
                                    // the first page is reloaded on every refresh, so replace it
                                    allTaskList.clear();
                                    allTaskList.addAll(tasklist);
                                }
                            }
                        } else {
                            allTaskList.clear();
                            // The adapter is null before the first non-empty load, so there is
                            // nothing to notify yet.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // An empty list, cleared above or never filled, shows the empty text;
                        // otherwise the page is hidden and setAdapter creates or notifies the
                        // adapter.
                        if (allTaskList == null || allTaskList.size() == 0) {
                            noContentpage.setVisibility(View.VISIBLE);
                            show_con.setText("空空如也！");
                        } else {
                            noContentpage.setVisibility(View.GONE);
                            setAdapter();
                        }
                        swipe_refresh.setRefreshing(false);
                    }
                    @Override
                    public void onFailure(Call<ApiResponse<ApiSetResponse<List<Task>>>> call, Throwable t) {
                        // A failed call shows the load-failed text but keeps the list and adapter
                        // as they were.
                        noContentpage.setVisibility(View.VISIBLE);
                        swipe_refresh.setRefreshing(false);
                        show_con.setText("加载失败！");
                    }
                });
            } catch (ApiException e) {
                // If building or enqueueing the call throws ApiException, only the spinner is
                // stopped and the no-content page is left as it was.
                e.printStackTrace();
                swipe_refresh.setRefreshing(false);
            }
        }else{
            noContentpage.setVisibility(View.VISIBLE);
            show_con.setText("空空如也！");
            // Posted so it runs after the setRefreshing(true) that onCreateView queued; a direct
            // call would come first and the spinner would keep turning.
            swipe_refresh.post(new Runnable() {
                @Override public void run() {
                    swipe_refresh.setRefreshing(false);
                }
            });
        }
    }
}
