/*
 * Shows one task's details to a student, loaded from the server by the task id passed in the
 * intent. onCreate binds the views, shows a loading state and calls requestTaskDetail, and
 * pull-to-refresh repeats that same request. A successful response stores the TaskInfo in
 * mTaskInfo, and refreshView copies it into the views. On failure, the error is toasted over the
 * content when data was loaded before; otherwise the content is hidden and the message appears in
 * the status container. A static reference to the live instance lets other screens finish it
 * through close().
 */
package com.baidu.classroom.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.PullToRefreshScrollView;
import com.baidu.classroom.task.DateTimeHelper;
import com.baidu.classroom.task.R;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.task.model.TaskInfo;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.StatusViews;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentTaskDetailSimpleActivity extends BaseActivity {
    public static final String TASK_ID_EXTRA = "task_id";

    private LayoutInflater mInflater;
    private LinearLayout mRootContaier;
    private Context mContext;
    private long mTaskId;
    private LinearLayout mTitleHeaderContaier;
    private RelativeLayout mCloseButton;
    private TextView mTaskTypeTv;
    private TextView mTaskTitleTv;
    private TextView mTaskExpiryTv;
    private TextView mTaskContentTv;
    private AttachmentViewGroup mAttachmentViewGroup;

    private PullToRefreshScrollView mPullToRefreshScrollView;
    private RelativeLayout mStatusViewContaienr;
    private TaskInfo mTaskInfo;
    private TextView mTaskCreateTimeTv;
    /**
     * Set in onCreate and cleared in onDestroy, so close() can reach the current instance from
     * outside.
     */
    private static StudentTaskDetailSimpleActivity sMe;

    /**
     * Does nothing when no instance is alive or the instance is already finishing.
     */
    public static void close() {
        if(sMe != null && !sMe.isFinishing()) {
            sMe.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        sMe = this;
        mInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_student_task_detail_simple);

        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 0 when the extra is absent, and with no intent at all mTaskId also
            // stays 0; that id is still sent in the request.
            mTaskId = intent.getLongExtra(TASK_ID_EXTRA, 0);
        }
        // Views must be bound first, because StatusViews and the request callbacks use the fields
        // assigned in setupViews.
        setupViews();
        StatusViews.showLoadingView(mContext, mStatusViewContaienr);
        requestTaskDetail();
    }

    private void setupViews() {
        mStatusViewContaienr = (RelativeLayout) findViewById(R.id.status_ll);
        mCloseButton = (RelativeLayout) findViewById(R.id.title_left_lv);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    finish();
            }
        });
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh);
        mRootContaier = (LinearLayout) findViewById(R.id.root_container_ll);
        mTitleHeaderContaier = (LinearLayout) findViewById(R.id.header_container_ll);
        // Setting even an empty listener makes the header clickable, so taps on it are consumed
        // and do nothing.
        mTitleHeaderContaier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mTaskTypeTv = (TextView) findViewById(R.id.task_type_tv);
        mTaskTitleTv = (TextView) findViewById(R.id.task_title_tv);
        mTaskExpiryTv = (TextView) findViewById(R.id.task_expiry_time_tv);
        mTaskCreateTimeTv = (TextView) findViewById(R.id.task_create_time_tv);
        mTaskContentTv = (TextView) findViewById(R.id.task_restlt_connte_tv);
        mAttachmentViewGroup = (AttachmentViewGroup) findViewById(R.id.attachment_view_group);
        // Pull-down re-runs the detail request, and each of its outcomes calls onRefreshComplete
        // to end the indicator.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestTaskDetail();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        StatusViews.showLoadingView(mContext, mStatusViewContaienr);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so close() stops pointing at this destroyed instance.
        sMe = null;
    }

    /**
     * The content container is always shown, but it is filled only when a TaskInfo exists; with
     * null, the views keep whatever text they had.
     */
    private void refreshView() {
        mRootContaier.setVisibility(View.VISIBLE);
        if (mTaskInfo != null) {
            // Joins subject and type with a dot; for example, subject Math and type Quiz show as
            // "Math.Quiz".
            mTaskTypeTv.setText(mTaskInfo.getSubject_name() + "." + mTaskInfo.getType_name());

            if(mTaskInfo.getRelease_at() != 0) {
                // Times are in seconds and are multiplied by 1000 into the milliseconds Date
                // expects, so 1,500,000,000 becomes 1,500,000,000,000 ms; a zero release time
                // leaves the view untouched.
                mTaskCreateTimeTv.setText(DateTimeHelper.parseYMDHM(new Date(mTaskInfo.getRelease_at() * 1000)));
            }

            if(mTaskInfo.getDeadline_at() != 0) {
                // A zero deadline is treated as having no deadline and shows the fixed no-limit
                // text instead of a date.
                mTaskExpiryTv.setText(DateTimeHelper.parseYMDHM(new Date(mTaskInfo.getDeadline_at() * 1000)));
            } else {
                mTaskExpiryTv.setText("无限制");
            }

            mTaskTitleTv.setText(mTaskInfo.getTitle());

            // A null or empty description hides the text view entirely rather than leaving a blank
            // line.
            if(mTaskInfo.getDesc() != null && !mTaskInfo.getDesc().equalsIgnoreCase("")) {//有任务描述
                mTaskContentTv.setVisibility(View.VISIBLE);
                mTaskContentTv.setText(mTaskInfo.getDesc());
            } else {
                mTaskContentTv.setVisibility(View.GONE);
            }

            // Attachments are converted by HttpAttachmentUtil into the model list the group
            // displays; a null or empty list hides the group.
            if (mTaskInfo.getAttachments() != null && mTaskInfo.getAttachments().size() != 0) {
                mAttachmentViewGroup.setAttachmentList(HttpAttachmentUtil.parseHttpAttachment(mTaskInfo.getAttachments()));
                mAttachmentViewGroup.setVisibility(View.VISIBLE);
            } else {
                mAttachmentViewGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides only the content; callers manage the status container themselves.
     */
    private void clearView() {
        mRootContaier.setVisibility(View.GONE);
    }

    /**
     * user_id falls back to an empty string when the user center has no id, and the same values go
     * into the signed map passed to singParams.
     */
    private void requestTaskDetail() {
        Map<String, Object> requestparam = new HashMap<String, Object>();
        String userId = "";
        if (UserCenter.shared().getUserId() != null) {
            userId = UserCenter.shared().getUserId();
        }
        requestparam.put("user_id", userId);
        requestparam.put("task_id", mTaskId);

        try {
            // The request runs asynchronously, so its callbacks update the views later.
            Call taskDetailCall = Skeleton.component().interactorApiService().taskDetail(userId, mTaskId, ApiConstants.ApiClientHelper.singParams(requestparam));
            taskDetailCall.enqueue(new Callback<ApiResponse<TaskInfo>>() {
                @Override
                public void onResponse(Call<ApiResponse<TaskInfo>> call, Response<ApiResponse<TaskInfo>> response) {
                    // A null body keeps the previous mTaskInfo, so refreshView redraws the last
                    // loaded data, or leaves the views as they are if nothing was ever loaded.
                    if (response.body() != null) {
                        mTaskInfo = response.body().data;
                    }
                    refreshView();
                    StatusViews.hideAllStatusView(mStatusViewContaienr);
                    mPullToRefreshScrollView.onRefreshComplete();
                }

                @Override
                public void onFailure(Call<ApiResponse<TaskInfo>> call, Throwable t) {
                    String tip = t.getMessage() == null ? "" : t.getMessage();
                    // Toasting keeps the earlier content visible on a refresh failure, while a
                    // failed first load shows the message in place of the content.
                    if (mTaskInfo != null) {
                        Toasts.show(mContext, tip);
                        StatusViews.hideAllStatusView(mStatusViewContaienr);
                    } else {
                        clearView();
                        StatusViews.showContentView(mContext, mStatusViewContaienr, tip);
                    }
                    mPullToRefreshScrollView.onRefreshComplete();
                }
            });
        } catch (ApiException e) {
            // If building the call throws ApiException, the outcome matches a network failure, but
            // with a fixed message.
            e.printStackTrace();
            String tip = "获取详情异常~";
            if (mTaskInfo != null) {
                Toasts.show(mContext, tip);
                StatusViews.hideAllStatusView(mStatusViewContaienr);
            } else {
                clearView();
                StatusViews.showContentView(mContext, mStatusViewContaienr, tip);
            }
            mPullToRefreshScrollView.onRefreshComplete();
        }
    }
}
