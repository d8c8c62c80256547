/*
 * Shows one task to a student, together with its list of TaskBack records, and lets the student
 * start or redo the task. onCreate reads the task id, task map id, status and missed flag from the
 * intent, builds the list with its header, shows the loading view and calls requestData.
 * requestData fetches the task detail, stores it in mTaskInfo and redraws the header, and only
 * then fetches the TaskBack list. That list fills mTaskBackList, the same list object the adapter
 * reads. Pull-to-refresh reruns the whole chain, and the static sMe lets close() finish the screen
 * from elsewhere.
 */
package com.baidu.classroom.task.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.model.task.TaskMapResult;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.classroom.task.DateTimeHelper;
import com.baidu.classroom.task.R;
import com.baidu.classroom.task.adapter.SdutentTaskBackListAdapter;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.baidu.skeleton.net.ApiCallback;
import com.baidu.skeleton.widget.ConfirmDialog;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.http.ApiResultCallBack;
import com.evrira.doyao.skeleton.task.model.TaskBack;
import com.evrira.doyao.skeleton.task.model.TaskInfo;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.StatusViews;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 任务详情／学生端
 */
public class StudentTaskDetailActivity extends BaseActivity {
    private RelativeLayout mContentView;

    /**
     * Holds the status view that replaces the content when nothing could be loaded. It is hidden
     * again once a later load succeeds.
     */
    private RelativeLayout mStatusViewContaienr;

    /**
     * Shows the loading view from onCreate, and again while requestTaskMap runs, until a request
     * ends in success or failure.
     */
    private RelativeLayout mLoadingViewContaienr;

    /**
     * Owns mListView. Its refresh gesture calls requestData, and every request callback ends the
     * refresh through onRefreshComplete.
     */
    private PullToRefreshAutoListView mPullRefreshListView;

    private ListView mListView;
    /**
     * listview的头部
     */
    private LinearLayout mListViewHeader;

    /**
     * 关闭按钮
     */
    private RelativeLayout mCloseButton;

    /**
     * 任务回执列表
     */
    private ArrayList<TaskBack> mTaskBackList;

    private Context mContext;
    /**
     * Points at the most recently created instance so that close() can finish it. onCreate sets it
     * and onDestroy clears it.
     */
    private static StudentTaskDetailActivity sMe;

    private LayoutInflater mInflater;
    private LinearLayout mBackHeaderView;

    private TextView mTaskTypeTv;

    private TextView mTaskCreateTimeTv;

    private TaskInfo mTaskInfo;

    private AttachmentViewGroup mAttachmentViewGroup;
    private SdutentTaskBackListAdapter mTaskBackListAdapter;
    private TextView mSubmitButton;
    private TextView mTaskTitleTv;
    private TextView mTaskContentTv;
    private TextView mTaskExpiryTv;

    public static final String TASK_ID_EXTRA = "task_id";
    public static final String TASK_STATUS_EXTRA = "task_status";
    public static final String TASK_MAP_ID_EXTRA = "task_map_id";
    /**
     * Extras are read once in onCreate. Missing ids and status default to 0, and a missing missed
     * flag defaults to 2, which counts as not missed.
     */
    public static final String TASK_IS_MISSED_EXTRA = "task_is_missed";
    //任务ID
    private long mTaskId;
    //任务映射ID
    private long mTaskMapId;
    //任务状态
    private int mTaskStatus;
    /**
     * 1 for a missed task (the student has no task map yet): the button asks for confirmation and
     * requests a task map before the task screen opens. Stays 2 when the extra is missing.
     */
    private int mTaskIsMissed;
    /**
     * Finishes the instance held in sMe, if there is one and it is not already finishing. It does
     * nothing when sMe is null.
     */
    public static void close() {
        if (sMe != null && !sMe.isFinishing()) {
            sMe.finish();
        }
    }
    /**
     * Creates the list before onCreate runs, because setupViews hands this same instance to the
     * adapter. Later clear and addAll calls then show up after notifyDataSetChanged.
     */
    public StudentTaskDetailActivity(){
        super();
        mTaskBackList=new ArrayList<TaskBack>();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Stored before any view setup, so close() works even while the first request is still
        // pending.
        sMe = this;
        mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_student_task_detail);
        Intent bundle=getIntent();
        if(bundle!=null){
            // The intent must be read before setupViews, because setupViews picks the button label
            // from mTaskStatus.
            mTaskId=bundle.getLongExtra(TASK_ID_EXTRA,0);
            mTaskMapId=bundle.getLongExtra(TASK_MAP_ID_EXTRA,0);
            mTaskStatus=bundle.getIntExtra(TASK_STATUS_EXTRA,0);
            mTaskIsMissed=bundle.getIntExtra(TASK_IS_MISSED_EXTRA,2);
        }
        // setupViews must run first: setupListViewHeader inflates into mListView, which setupViews
        // obtains from the pull-to-refresh view.
        setupViews();
        setupListViewHeader();
        // The loading view stays up until requestTaskBackList answers or a request fails, not just
        // until the detail arrives.
        StatusViews.showLoadingView(mContext, mLoadingViewContaienr);
        requestData();
    }

    /**
     * 填充列表View
     */
    private void setupListViewHeader(){
        // The header is added before any data exists. It is passed mListView as parent only for
        // layout params, so it is not attached twice.
        mListViewHeader = (LinearLayout) mInflater.inflate(R.layout.view_student_task_detail_header, mListView, false);
        mListViewHeader.setClickable(false);
        mListView.addHeaderView(mListViewHeader);
        mBackHeaderView = (LinearLayout) mListViewHeader.findViewById(R.id.task_tack_header_ll);
        mAttachmentViewGroup=(AttachmentViewGroup)mListViewHeader.findViewById(R.id.attachment_view_group);
        mTaskContentTv=(TextView)mListViewHeader.findViewById(R.id.task_connte_tv);
        mTaskExpiryTv=(TextView)mListViewHeader.findViewById(R.id.task_expiry_time_tv);
        mTaskTypeTv = (TextView) mListViewHeader.findViewById(R.id.task_type_tv);
        mTaskCreateTimeTv = (TextView) mListViewHeader.findViewById(R.id.task_create_time_tv);
        mTaskTitleTv=(TextView)mListViewHeader.findViewById(R.id.task_title_tv);
        // The header section for TaskBack records starts hidden. refreshListHeaderView shows it
        // once mTaskBackList has at least one entry.
        hideBackHeader(true);
    }

    /**
     *  刷新listViewHeader
     */
    private void refreshListHeaderView() {
        if(mTaskInfo!=null){
            // A null or empty description hides the text view, so no blank row is left in the
            // header.
            if(mTaskInfo.getDesc()!=null&&!mTaskInfo.getDesc().equalsIgnoreCase("")){
                mTaskContentTv.setVisibility(View.VISIBLE);
                mTaskContentTv.setText(mTaskInfo.getDesc());
            }else{
                mTaskContentTv.setVisibility(View.GONE);
            }
            // Joins subject and type with a dot, so subject "A" and type "B" give "A.B".
            mTaskTypeTv.setText(mTaskInfo.getSubject_name()+"."+mTaskInfo.getType_name());
            // Times arrive in seconds and are turned into milliseconds for Date, so 90 becomes
            // 90000 ms. A release time of 0 leaves whatever text the view already had.
            if(mTaskInfo.getRelease_at()!=0){
                mTaskCreateTimeTv
                        .setText(DateTimeHelper.parseYMDHM(new Date(mTaskInfo.getRelease_at()*1000L) ));
            }
            // A deadline of 0 means no deadline and shows the fixed unlimited label instead of a
            // date.
            if(mTaskInfo.getDeadline_at()!=0){
                mTaskExpiryTv
                        .setText(DateTimeHelper.parseYMDHM(new Date(mTaskInfo.getDeadline_at() * 1000L) ));
            }else{
                mTaskExpiryTv.setText("无限制");
            }
            mTaskTitleTv.setText(mTaskInfo.getTitle());
            // Attachments are shown only for a non-null, non-empty list. Otherwise the group is
            // hidden, so earlier attachments do not linger after a refresh.
            if(mTaskInfo.getAttachments()!=null&&mTaskInfo.getAttachments().size()!=0){
                mAttachmentViewGroup.setAttachmentList(HttpAttachmentUtil.parseHttpAttachment(mTaskInfo.getAttachments()));
                mAttachmentViewGroup.setVisibility(View.VISIBLE);
            }else{
                mAttachmentViewGroup.setVisibility(View.GONE);
            }
        }
        if(mTaskBackList.size()>0){
            hideBackHeader(false);
        }else{
            hideBackHeader(true);
        }
        // Once the detail has loaded, the server's map status replaces the status passed in the
        // intent. Without a detail, the intent value still decides the button.
        if(mTaskInfo!=null){
            mTaskStatus=mTaskInfo.getMap_status();
        }

        // Status 2 shows the redo label and status 1 shows the do label. Any other value,
        // including the default 0, hides the button.
        if(mTaskStatus==2){
            mSubmitButton.setVisibility(View.VISIBLE);
            mSubmitButton.setText("重做任务");
        }else if(mTaskStatus==1){
            mSubmitButton.setVisibility(View.VISIBLE);
            mSubmitButton.setText("做任务");
        }else{
            mSubmitButton.setVisibility(View.GONE);
        }

    }

    private void hideBackHeader(boolean hide){
        if(hide){
            mBackHeaderView.setVisibility(View.GONE);
        }else{
            mBackHeaderView.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews() {
        mContentView = (RelativeLayout) findViewById(R.id.content_ll);
        mStatusViewContaienr = (RelativeLayout) findViewById(R.id.status_ll);
        mLoadingViewContaienr = (RelativeLayout) findViewById(R.id.loading_ll);
        mPullRefreshListView = (PullToRefreshAutoListView) findViewById(R.id.pull_to_refresh);
        // Every list setting below applies to the inner ListView, not to the pull-to-refresh
        // wrapper.
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setFocusable(false);
        mListView.setClickable(false);
        // A transparent selector and divider leave only the divider height as spacing between
        // rows.
        mListView.setSelector(new ColorDrawable(0));

        mListView.setAddStatesFromChildren(false);
        mListView.setCacheColorHint(0);
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
        mListView.setFooterDividersEnabled(true);
        mListView.setHeaderDividersEnabled(false);
        mTaskBackListAdapter=new SdutentTaskBackListAdapter(this,mTaskBackList);
        mListView.setAdapter(mTaskBackListAdapter);
        mCloseButton = (RelativeLayout) findViewById(R.id.title_left_lv);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing()){
                    finish();
                }
            }
        });
        mSubmitButton=(TextView)findViewById(R.id.submit_btn_tv);
        // Load-more is unused: the footer is hidden and onLoadMore below is empty. Only pull-down
        // refresh triggers requestData.
        mPullRefreshListView.hideFooter(true);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData();
            }
            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // Sets an early label from the intent status. The button stays visible until
        // refreshListHeaderView applies the loaded status, which may hide it.
        if(mTaskStatus==2){
            mSubmitButton.setText("重做任务");
        }else{
            mSubmitButton.setText("做任务");
        }
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missed task has no usable map id yet. After confirmation, requestTaskMap
                // fetches one and opens NewTaskActivity itself, so the direct launch below must
                // not run.
                if(mTaskIsMissed==1){
                    ConfirmDialog.getInstance(mContext).setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            requestTaskMap();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).setMessage("是否开始做任务，确定后任务将移至“课堂任务”，请按老师要求完成！").show();
                    return;
                }
                Intent intent=new Intent(mContext,NewTaskActivity.class);
                intent.putExtra("task_id",mTaskId);
                intent.putExtra("task_map_id",mTaskMapId);
                // Only the first TaskBack entry's content is passed on, and only when it is
                // non-null.
                if(mTaskBackList.size()>0){
                    TaskBack taskBack=mTaskBackList.get(0);
                    if(taskBack.getContent()!=null){
                        intent.putExtra("task_content",taskBack.getContent());
                    }
                }
                mContext.startActivity(intent);
            }
        });
        //添加底部的空白
        View spaceFooter = new View(mContext);
        // The -1 width is MATCH_PARENT. This blank footer keeps the last row clear of the space at
        // the bottom of the screen.
        spaceFooter.setLayoutParams(new AbsListView.LayoutParams(-1,(int)getResources().getDimension(R.dimen.list_view_space_footer_view_height)));
        mListView.addFooterView(spaceFooter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, close() does nothing until another instance runs onCreate, unless a newer
        // instance already holds sMe.
        if (sMe == this) {
            sMe = null;
        }
    }

    /**
     * Used only when no detail is loaded. It hides the whole header, and with it the title and
     * button labels, leaving the status view alone.
     */
    private void clearListView(){
        mTaskBackList.clear();
        if(mTaskBackListAdapter!=null){
            mTaskBackListAdapter.notifyDataSetChanged();
        }
        mListViewHeader.setVisibility(View.GONE);
    }

    /**
     * Makes the header visible again in case clearListView hid it after an earlier failure. It is
     * called after the detail arrives and again after the TaskBack list arrives.
     */
    private void refreshListView(){
        mListViewHeader.setVisibility(View.VISIBLE);
        refreshListHeaderView();
        if(mTaskBackListAdapter!=null){
            mTaskBackListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes requestTaskDetail a callback that handles all three outcomes: a response, a transport
     * failure and an ApiException thrown while building the call.
     */
    private void requestData(){
        requestTaskDetail(new ApiResultCallBack<ApiResponse<TaskInfo>>() {
            @Override
            public void onSuccess(Call<ApiResponse<TaskInfo>> call, Response<ApiResponse<TaskInfo>> response) {
                // A response with no body is treated as a failure, using the HTTP message as the
                // tip.
                if(response.body()==null){
                    onFailed(call, new Exception(response.message()));
                    return;
                }
                // The body's data may be null. In that case the header keeps its earlier text and
                // the intent status still decides the button.
                mTaskInfo=response.body().data;
                //再请求打回列表
                refreshListView();
                // The TaskBack list is fetched only after the detail succeeds, so a failed detail
                // never triggers a list request.
                requestTaskBackList();
            }

            @Override
            public void onFailed(Call<ApiResponse<TaskInfo>> call, Throwable t) {
                String tip = t.getMessage() == null ? "" : t.getMessage();
                // If a detail has already been loaded, as with a failed pull-to-refresh after a
                // success, the old content stays and only a toast is shown. On a first-load
                // failure the list is cleared and the status view shows the tip.
                if (mTaskInfo!=null) {
                    Toasts.show(mContext, tip);
                    StatusViews.hideAllStatusView(mStatusViewContaienr);
                    StatusViews.hideAllStatusView(mLoadingViewContaienr);
                } else {
                    clearListView();
                    StatusViews.showContentView(mContext, mStatusViewContaienr, tip);
                    StatusViews.hideAllStatusView(mLoadingViewContaienr);
                }
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onException(ApiException e) {
                e.printStackTrace();
                String tip = "获取详情异常~";
                if (mTaskInfo!=null) {
                    Toasts.show(mContext, tip);
                    StatusViews.hideAllStatusView(mStatusViewContaienr);
                    StatusViews.hideAllStatusView(mLoadingViewContaienr);
                } else {
                    clearListView();
                    StatusViews.showContentView(mContext, mStatusViewContaienr, tip);
                    StatusViews.hideAllStatusView(mLoadingViewContaienr);
                }
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 请求任务打回列表
     */
    private void requestTaskBackList(){
        // The same user and task ids go both into the signed parameter map and into the call
        // arguments. A null user id is sent as an empty string.
        Map<String, Object> requestparam = new HashMap<String, Object>();
        String userId="";
        if (UserCenter.shared().getUserId()!=null) {
            userId=UserCenter.shared().getUserId();
        }
        requestparam.put("user_id", userId);
        requestparam.put("task_id", mTaskId);
        try {
            Skeleton.component().interactorApiService().taskResultBackList(userId,mTaskId,
                    ApiConstants.ApiClientHelper.singParams(requestparam)).enqueue(new Callback<ApiResponse<List<TaskBack>>>() {
                @Override
                public void onResponse(Call<ApiResponse<List<TaskBack>>> call, Response<ApiResponse<List<TaskBack>>> response) {
                    // A response with no body is sent to onFailure with the HTTP message, so it
                    // shares the failure branching below.
                    if(response.body()==null){
                        onFailure(call, new Exception(response.message()));
                        return;
                    }
                    // The list is replaced, not appended to, so a refresh does not duplicate
                    // entries. A null data field leaves it empty.
                    mTaskBackList.clear();
                    if(response.body().data!=null){
                        mTaskBackList.addAll(response.body().data);
                    }
                    // Redraws the header so the TaskBack section appears or hides to match the new
                    // list, then notifies the adapter.
                    refreshListView();
                    mPullRefreshListView.onRefreshComplete();
                    StatusViews.hideAllStatusView(mStatusViewContaienr);
                    StatusViews.hideAllStatusView(mLoadingViewContaienr);
                }

                @Override
                public void onFailure(Call<ApiResponse<List<TaskBack>>> call, Throwable t) {
                    Log.d("cc", String.valueOf(t.getMessage()));
                    String tip = t.getMessage() == null ? "" : t.getMessage();
                    // A failure caused by IllegalStateException only clears the status and loading
                    // views. No toast is shown and the list is kept.
                    if(t.getCause() instanceof IllegalStateException){
                        StatusViews.hideAllStatusView(mStatusViewContaienr);
                        StatusViews.hideAllStatusView(mLoadingViewContaienr);
                    }else{
                        // The detail callback has already run by now, so this else branch is
                        // reached only when its data was null.
                        if (mTaskInfo!=null) {
                            Toasts.show(mContext, tip);
                            StatusViews.hideAllStatusView(mStatusViewContaienr);
                            StatusViews.hideAllStatusView(mLoadingViewContaienr);
                        } else {
                            clearListView();
                            StatusViews.showContentView(mContext, mStatusViewContaienr, tip);
                            StatusViews.hideAllStatusView(mLoadingViewContaienr);
                        }
                    }
                    mPullRefreshListView.onRefreshComplete();
                }

            });
        } catch (ApiException e) {
            // The call could not be built. The same branching as a request failure decides between
            // a toast and the status view.
            e.printStackTrace();
            String tip = "获取打回记录异常~";
            if (mTaskInfo!=null) {
                Toasts.show(mContext, tip);
                StatusViews.hideAllStatusView(mStatusViewContaienr);
                StatusViews.hideAllStatusView(mLoadingViewContaienr);
            } else {
                clearListView();
                StatusViews.showContentView(mContext, mStatusViewContaienr, tip);
                StatusViews.hideAllStatusView(mLoadingViewContaienr);
            }
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Requests a task map for the missed task, then opens NewTaskActivity with the returned id.
     */
    private void requestTaskMap(){
        // No parameter map is built here, unlike the other two requests. Only the user id and task
        // id are passed to getTaskMap.
        String userId="";
        if (UserCenter.shared().getUserId()!=null) {
            userId=UserCenter.shared().getUserId();
        }
        // Shows loading over the content until the map request answers. Both callbacks hide it.
        StatusViews.showLoadingView(mContext, mLoadingViewContaienr);
        ClassroomApi.getService().getTaskMap(userId,mTaskId).enqueue(new ApiCallback<ApiResponse<TaskMapResult>>() {
            @Override
            public void onSuccess(Call<ApiResponse<TaskMapResult>> call, Response<ApiResponse<TaskMapResult>> response) {
                StatusViews.hideAllStatusView(mLoadingViewContaienr);
                // When data is null, loading is hidden and nothing else happens. On success
                // NewTaskActivity opens with the new map id and without any TaskBack content.
                if(response.body().data!=null){
                    Intent intent=new Intent(mContext,NewTaskActivity.class);
                    intent.putExtra("task_id",mTaskId);
                    intent.putExtra("task_map_id",response.body().data.getTaskMapId());
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onError(Call<ApiResponse<TaskMapResult>> call, Throwable t) {
                StatusViews.hideAllStatusView(mLoadingViewContaienr);
                Toasts.show(mContext, t.getMessage() == null ? "" : t.getMessage());
            }
        });
    }

    /**
     * 请求任务详情
     */
    private void requestTaskDetail(final  ApiResultCallBack callBack){
        // Builds the same user and task parameter map as requestTaskBackList before passing it
        // through singParams for this request.
        Map<String, Object> requestparam = new HashMap<String, Object>();
        String userId="";
        if (UserCenter.shared().getUserId()!=null) {
            userId=UserCenter.shared().getUserId();
        }
        requestparam.put("user_id", userId);
        requestparam.put("task_id", mTaskId);
        try {
            // Both Retrofit callbacks are forwarded unchanged. Null-body handling is left to the
            // caller's onSuccess.
            Skeleton.component().interactorApiService().taskDetail(userId,mTaskId,
                    ApiConstants.ApiClientHelper.singParams(requestparam)).enqueue(new Callback<ApiResponse<TaskInfo>>() {
                @Override
                public void onResponse(Call<ApiResponse<TaskInfo>> call, Response<ApiResponse<TaskInfo>> response) {
                    callBack.onSuccess(call, response);
                }

                @Override
                public void onFailure(Call<ApiResponse<TaskInfo>> call, Throwable t) {
                    callBack.onFailed(call,t);
                }

            });
        } catch (ApiException e) {
            // Called synchronously on the calling thread when building or enqueuing the call
            // throws, before any network request has been made.
            callBack.onException(e);
        }
    }

}
