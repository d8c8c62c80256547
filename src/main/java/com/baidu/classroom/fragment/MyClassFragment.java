/*
 * Classroom screen that lists the user's classes in a two-column pull-to-refresh grid and lets the
 * user join a class by typing a code or scanning a QR code. Every reload goes through resreshData,
 * which puts up a loading view only while the grid is empty and then calls refrashClassList.
 * Reloads come from view creation, pulls, the task_related_refresh event, login, the
 * submitted-task broadcast and any result for JOIN_CLASS_REQUEST_CODE. mClassroomList is shared
 * with MyClassGridAdapter, so it is cleared and refilled in place and the adapter only notified.
 */
package com.baidu.classroom.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.baidu.classroom.R;
import com.baidu.classroom.adapter.MyClassGridAdapter;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.PullToRefreshGridView;
import com.baidu.classroom.qr.zxing.CaptureActivity;
import com.baidu.classroom.qr.zxing.OnQrScanListener;
import com.baidu.classroom.task.activity.JoinClassActivity;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.eventcenter.Event;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.model.Classroom;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.PopWindow;
import com.evrira.doyao.skeleton.widget.StatusViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyClassFragment extends com.evrira.doyao.skeleton.app.BaseFragment implements OnQrScanListener {

    /**
     * Shared by the code-entry and QR-scan launches, so onActivityResult reloads the list after
     * either screen returns, whatever the result code.
     */
    public final static int JOIN_CLASS_REQUEST_CODE = 0xFF;

    private RelativeLayout mContentView;

    private RelativeLayout mStatusViewContaienr;

    /**
     * Drop-down content holding the two join options; inflated once per view and shown by
     * PopWindow under the add button.
     */
    private View mPopView;

    private RelativeLayout mAddClassButton;
    private View mInputCodeButton;
    private View mQRCodeScanButton;

    private GridView mGridView;
    private MyClassGridAdapter mMyClassGridAdapter;
    private PullToRefreshGridView mPullRefreshGridView;

    /**
     * The very list handed to the adapter; assigning a new list to the field would detach it from
     * the grid.
     */
    private ArrayList<Classroom> mClassroomList = new ArrayList<>();

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onReceiveEvent(Event event) {
        // Events with a null category are ignored, and the category match ignores case.
        if(event.catagory != null) {
            if (event.catagory.equalsIgnoreCase("task_related_refresh")) {
                resreshData();
            }
        }
    }

    @Override
    public void onLogin(Account account) {
        resreshData();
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

        // Registered on the host activity here and unregistered in onDestroy; the two calls must
        // stay paired on the same receiver object.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (action != null && action.equalsIgnoreCase("on_student_submitted_task_result")) {
                        resreshData();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("on_student_submitted_task_result");
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app__fragment_myclass, null);

        mAddClassButton = (RelativeLayout) view.findViewById(R.id.add_class);
        mContentView = (RelativeLayout) view.findViewById(R.id.content_ll);
        mStatusViewContaienr = (RelativeLayout) view.findViewById(R.id.status_ll);

        mPullRefreshGridView = (PullToRefreshGridView)view.findViewById(R.id.pull_to_refresh);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.myclass_grid_spacing));
        mGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.myclass_grid_spacing));
        // Two columns that stretch to share the width, with the grid spacing dimension between
        // cells both ways.
        mGridView.setNumColumns(2);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mMyClassGridAdapter = new MyClassGridAdapter(getContext(), mClassroomList);
        mGridView.setAdapter(mMyClassGridAdapter);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                resreshData();
            }

            // Only pull-down reloads; load-more does nothing, as the whole list comes in one
            // unpaged request.
            @Override
            public void onLoadMore(PullToRefreshBase<GridView> refreshView) {

            }
        });

        mPopView = inflater.inflate(R.layout.view_studtent_join_class_popview, null);
        mInputCodeButton = mPopView.findViewById(R.id.input_code);
        mQRCodeScanButton = mPopView.findViewById(R.id.qr_scan);

        mAddClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopWindow.showAsDropDown(getContext(), mAddClassButton, mPopView);
            }
        });

        mInputCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before launching, and the request code makes the list reload
                // once the join screen returns.
                PopWindow.dismiss();
                Intent intent = new Intent(getContext(), JoinClassActivity.class);
                startActivityForResult(intent, JOIN_CLASS_REQUEST_CODE);
            }
        });

        mQRCodeScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopWindow.dismiss();
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                // The scanned text comes back through onScanResult rather than the result intent,
                // so the listener is set statically before the launch.
                CaptureActivity.setOnQrScanListener(MyClassFragment.this);
                startActivityForResult(intent, JOIN_CLASS_REQUEST_CODE);
            }
        });

        resreshData();

        return view;
    }

    @Override
    public void onScanResult(String result) {
        // A null scan result is ignored; any other text is sent as the classroom code.
        if(result != null) {
            requestJoinClass(result);
        }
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

    private void resreshData() {
        // The loading view appears only when no classes are on screen, so refreshing a filled grid
        // keeps it visible while the pull indicator shows progress.
        if (mClassroomList.size() <= 0) {
            StatusViews.showLoadingView(getActivity(),  mStatusViewContaienr);
        }
        refrashClassList();
    }

    private void clearGridView() {
        // Empties the shared list in place and notifies, so the grid drops all cells.
        mClassroomList.clear();
        if(mMyClassGridAdapter != null) {
            mMyClassGridAdapter.notifyDataSetChanged();
        }
    }

    private void refreshGridView() {
        if(mMyClassGridAdapter != null) {
            mMyClassGridAdapter.notifyDataSetChanged();
        }
    }

    private void refrashClassList() {

        Map<String, Object> requestparam = new HashMap<String, Object>();
        // An absent user id is sent as an empty string, both in the signature map and in the call.
        String userId = "";
        if(UserCenter.shared().getUserId() != null) {
            userId = UserCenter.shared().getUserId();
        }
        requestparam.put("user_id", userId);

        try {

            Skeleton.component().interactorApiService().getClassRoomList(userId, ApiConstants.ApiClientHelper.singParams(requestparam)).enqueue(new Callback<ApiResponse<List<Classroom>>>() {
                @Override
                public void onResponse(Call<ApiResponse<List<Classroom>>> call, Response<ApiResponse<List<Classroom>>> response) {
                    // A reply without a body takes the failure path, so shown classes stay.
                    if(response.body() == null) {
                        onFailure(call, new Exception("获取课堂列表失败~"));
                        return;
                    }
                    // The old list is replaced only once a body arrived; a body with null data
                    // leaves it empty, which leads to the empty hint below.
                    mClassroomList.clear();
                    if(response.body().data != null) {
                        mClassroomList.addAll(response.body().data);
                    }

                    refreshGridView();
                    // hideAllStatusView runs before the empty check, so the loading view is
                    // removed and only the empty hint remains when there are no classes.
                    mPullRefreshGridView.onRefreshComplete();
                    StatusViews.hideAllStatusView(mStatusViewContaienr);

                    if(mClassroomList.size() == 0) {
                        StatusViews.showEmptyView(getContext(), mStatusViewContaienr, "点击右上角\"+\"加入课堂~");
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<List<Classroom>>> call, Throwable t) {
                    // Three outcomes: a failure caused by IllegalStateException only removes
                    // status views; with classes on screen the message is toasted and they stay;
                    // with none, the grid is cleared and the message shown in the status
                    // container. The body-less reply above passes an exception without a cause, so
                    // it lands in the second or third case with the list-failure text.
                    String tip = t.getMessage() == null ? "" : t.getMessage();
                    if(t.getCause() instanceof IllegalStateException) {
                        StatusViews.hideAllStatusView(mStatusViewContaienr);
                    } else if( mClassroomList.size() > 0) {
                        Toasts.show(getContext(), tip);
                        StatusViews.hideAllStatusView(mStatusViewContaienr);
                    } else {
                        clearGridView();
                        StatusViews.showContentView(getContext(), mStatusViewContaienr, tip);
                    }

                    // Called in every branch so the pull indicator stops after any failure.
                    mPullRefreshGridView.onRefreshComplete();
                }
            });

        } catch (ApiException e) {
            // Mirrors the second and third onFailure cases with a fixed list-failure text, since
            // no request was sent.
            e.printStackTrace();
            String tip = "获取课堂列表失败~";
            if(mClassroomList.size() > 0) {
                Toasts.show(getContext(), tip);
                StatusViews.hideAllStatusView(mStatusViewContaienr);
            } else {
                clearGridView();
                StatusViews.showContentView(getContext(), mStatusViewContaienr, tip);
            }

            mPullRefreshGridView.onRefreshComplete();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return for this code reloads the list, whether the join succeeded, failed or was
        // cancelled; resultCode and data are not read.
        if(JOIN_CLASS_REQUEST_CODE == requestCode) {
            resreshData();
        }
    }

    private void requestJoinClass(String classCode) {
        // The user id and classroom code are signed together and also passed as arguments to
        // joinClass.
        Map<String, Object> requestparam = new HashMap<>();
        String userId = "";
        if(UserCenter.shared().getUserId() != null) {
            userId = UserCenter.shared().getUserId();
        }
        requestparam.put("user_id", userId);
        requestparam.put("classroom_code", classCode);

        try {

            Skeleton.component().interactorApiService().joinClass(userId, classCode, ApiConstants.ApiClientHelper.singParams(requestparam)).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // Status views are cleared in mContentView here, not in the list's status
                    // container.
                    StatusViews.hideAllStatusView(mContentView);

                    // isSuccessful reflects only the HTTP status code, so any 2xx reply counts as
                    // joined whatever the body holds.
                    if (response.isSuccessful()) {
                        Toasts.show(getContext(), "加入课堂成功");
                    } else {
                        Toasts.show(getContext(), "加入课堂失败~");
                    }

                    // The scanner is closed only on a reply; onFailure and the ApiException path
                    // leave it as it is.
                    CaptureActivity.close();

                    // 刷新接口
                    resreshData();
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    // A failure without a message shows an empty toast text.
                    String s = t.getMessage() == null ? "" : t.getMessage();
                    Toasts.show(getContext(), s);

                    StatusViews.hideAllStatusView(mContentView);
                }
            });

        } catch (ApiException e) {
            e.printStackTrace();

            String tip = "加入课堂失败~";
            Toasts.show(getContext(), tip);
            StatusViews.hideAllStatusView(mContentView);
        }
    }
}
