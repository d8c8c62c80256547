/*
 * Shows a student's submitted result for one task, loaded from the server using the task id and
 * task-map id passed in the launching Intent. onCreate reads those ids, and setupViews binds the
 * views, shows a loading state and sends the first request; each pull-to-refresh sends the same
 * request again. A successful response is stored in mTaskResultInfo, and refreshView renders it:
 * times, content, attachments and, for some statuses, the teacher's evaluation badge and advice.
 * The same field decides what happens on an error: an earlier result stays on screen with a toast,
 * and with no earlier result the content is hidden and an error message is shown instead. Every
 * path through the request ends the pull-to-refresh animation.
 */
package com.baidu.classroom.task.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.evrira.doyao.skeleton.task.model.TaskResultInfo;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.StatusViews;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 任务成果的activity
 *
 */

public class SdutentTaskResultActivity extends BaseActivity{
    /**
     * Intent extra keys read in onCreate; refreshView also uses TASK_ID_EXTRA when it starts the
     * detail screen.
     */
    public static final String TASK_ID_EXTRA = "task_id";
    public static final String TASK_MAP_ID_EXTRA = "task_map_id";
    private Context mContext;
    private LayoutInflater mInflater;
    private long mTaskId;
    private long mTaskMapId;
    /**
     * Holds the most recent non-null result from the server. It is never reset to null, so once
     * one request succeeds, later failures or empty responses keep rendering this value.
     */
    private TaskResultInfo mTaskResultInfo;
    private RelativeLayout mCloseButton;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private RelativeLayout mStatusViewContaienr;
    private LinearLayout mRootContaier;

    private LinearLayout mTitleHeaderContaier;
    private TextView mTaskTypeTv;
    private TextView mTaskTitleTv;
    private TextView mTaskCreateTimeTv;
    private TextView mTaskExpiryTv;
    private TextView mTaskResultSubmitTimeTv;
    private TextView mTaskResultUseTimeTv;
    private RelativeLayout mTaskResultContentContainer; // 任务被老师设为已交时显示状态
    private TextView mTaskIsLateTv;
    private TextView mTaskResultContentTv;
    private AttachmentViewGroup mAttachmentViewGroup;
    private LinearLayout mTeacherAdviceContainer;
    private TextView mTaskResultTeacherAdviceTv;
    private ImageView task_state_checked_img;
    private TextView task_state_checked_tv;

    /**
     * The layout must be set before setupViews runs, because setupViews looks up views in it and
     * starts the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_student_task_result_detail);
        Intent intent = getIntent();
        // A missing extra falls back to 0. If there is no Intent at all, both ids keep their
        // default of 0, and the request is still sent with those zeros.
        if (intent != null) {
            mTaskId = intent.getLongExtra(TASK_ID_EXTRA, 0);
            mTaskMapId = intent.getLongExtra(TASK_MAP_ID_EXTRA, 0);
        }
        setupViews();
    }
    /**
     * Binds every view, then wires closing and refreshing. It ends by showing the loading state
     * and starting the first request, so the request must come after all views are bound, since
     * its callbacks use them.
     */
    private void setupViews() {
        mStatusViewContaienr = (RelativeLayout) findViewById(R.id.status_ll);
        mCloseButton = (RelativeLayout) findViewById(R.id.title_left_lv);
        mCloseButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check stops a second tap from calling finish again while the activity is
                // already closing.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh);
        mRootContaier = (LinearLayout) findViewById(R.id.root_container_ll);
        mTitleHeaderContaier = (LinearLayout) findViewById(R.id.header_container_ll);
        mTaskTypeTv = (TextView) findViewById(R.id.task_type_tv);
        mTaskTitleTv = (TextView) findViewById(R.id.task_title_tv);
        mTaskExpiryTv = (TextView) findViewById(R.id.task_expiry_time_tv);
        mTaskCreateTimeTv = (TextView) findViewById(R.id.task_create_time_tv);
        mTaskResultSubmitTimeTv = (TextView) findViewById(R.id.result_submit_time_tv);
        mTaskResultUseTimeTv =   (TextView) findViewById(R.id.use_time_tv);
        mTaskIsLateTv = (TextView) findViewById(R.id.result_submit_late_tv);
        mTaskResultContentContainer = (RelativeLayout) findViewById(R.id.contnet_remark_container_super_rl);
        mTaskResultContentTv = (TextView)findViewById(R.id.task_restlt_connte_tv);
        mAttachmentViewGroup = (AttachmentViewGroup) findViewById(R.id.attachment_view_group);
        mTaskResultUseTimeTv = (TextView) findViewById(R.id.use_time_tv);
        mTaskResultUseTimeTv = (TextView) findViewById(R.id.use_time_tv);

        mTeacherAdviceContainer = (LinearLayout) findViewById(R.id.teacer_remak_ll);
        mTaskResultTeacherAdviceTv = (TextView) findViewById(R.id.teacher_advice);


        task_state_checked_tv   = (TextView) findViewById(R.id.task_state_checked_tv);
        task_state_checked_img = (ImageView) findViewById(R.id.task_state_checked_img);
        // Only pull-down refresh does anything here. onLoadMore is empty, so pulling up starts no
        // request.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestTaskResult();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        // The loading view sits in the status container until the response or failure handler
        // hides it or replaces it with a message.
        StatusViews.showLoadingView(mContext, mStatusViewContaienr);
        requestTaskResult();
    }

    /**
     * Makes the content visible and fills it from mTaskResultInfo. It runs again on every
     * successful refresh, so each branch sets a view explicitly, but a few fields are only written
     * when non-zero and otherwise keep the text from before.
     */
    private void refreshView() {
        mRootContaier.setVisibility(View.VISIBLE);
        // Set again on each refresh, replacing the earlier listener. The detail screen receives
        // only the task id, not the task-map id.
        mTitleHeaderContaier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StudentTaskDetailSimpleActivity.class);
                intent.putExtra(TASK_ID_EXTRA, mTaskId);
                mContext.startActivity(intent);
            }
        });
        if (mTaskResultInfo != null) {
            mTaskTypeTv.setText(mTaskResultInfo.getTask_type_subject_name()+"."+mTaskResultInfo.getTask_type_name());    // 学科. 类型
            // Timestamps are in seconds and are turned into milliseconds for Date. The cast to
            // long applies before the multiply, so for example 1500000000 becomes 1500000000000L.
            // A value of 0 leaves the earlier text in place.
            if (mTaskResultInfo.getTask_release_at() != 0) {
                mTaskCreateTimeTv.setText(DateTimeHelper.parseYMDHM(new Date((long) mTaskResultInfo.getTask_release_at()*1000)));
            }
            // A deadline of 0 means no deadline, so fixed text is shown instead of a date.
            if (mTaskResultInfo.getTask_deadline_at() != 0) {
                mTaskExpiryTv.setText(DateTimeHelper.parseYMDHM(new Date((long)mTaskResultInfo.getTask_deadline_at()*1000)));
            } else {
                mTaskExpiryTv.setText("无限制");
            }
            mTaskTitleTv.setText(mTaskResultInfo.getTask_title());
            if (mTaskResultInfo.getFirst_submited_at() != 0) {
                mTaskResultSubmitTimeTv.setText(DateTimeHelper.parseYMDHM(new Date((long)mTaskResultInfo.getFirst_submited_at()*1000)));
            }
            mTaskResultUseTimeTv.setText("用时 " + DateTimeHelper.useTime(mTaskResultInfo.getDuration_num()));
            // Only the exact value 1 shows the late marker; any other value hides it.
            if (mTaskResultInfo.getIs_late() == 1) {
                mTaskIsLateTv.setVisibility(View.VISIBLE);
            } else {
                mTaskIsLateTv.setVisibility(View.GONE);
            }
            // Both null and an empty string hide the content text, so an empty submission takes up
            // no space.
            if (!(mTaskResultInfo.getContent() == null)&& !(mTaskResultInfo.getContent().equalsIgnoreCase(""))) {
                mTaskResultContentTv.setVisibility(View.VISIBLE);
                mTaskResultContentTv.setText(mTaskResultInfo.getContent());
            } else {
                mTaskResultContentTv.setVisibility(View.GONE);
            }

            // Server attachments are converted by HttpAttachmentUtil before they go to the view
            // group; a null or empty list hides the group.
            if (mTaskResultInfo.getAttachments() == null || mTaskResultInfo.getAttachments().size() == 0) {
                mAttachmentViewGroup.setVisibility(View.GONE);
            } else {
                mAttachmentViewGroup.setAttachmentList(HttpAttachmentUtil.parseHttpAttachment(mTaskResultInfo.getAttachments()));
                mAttachmentViewGroup.setVisibility(View.VISIBLE);
            }

            // The evaluation block is shown only when map_status is exactly 4 or 5. Any other
            // status hides it, and the badge and advice below are not touched.
            if (!(mTaskResultInfo.getMap_status() == 4 || mTaskResultInfo.getMap_status() == 5)) {
                mTeacherAdviceContainer.setVisibility(View.GONE);
            } else {
                mTeacherAdviceContainer.setVisibility(View.VISIBLE);
                // Builds an oval badge outline with a 1dp stroke, its size taken from the
                // task_state_checked_tv_wh dimension, and its colour set later to match the label.
                ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
                shapeDrawable.getPaint().setStrokeWidth(dip2px(mContext,1));//线的宽度
                shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);//空心形式
                shapeDrawable.setIntrinsicHeight(mContext.getResources().getDimensionPixelOffset(R.dimen.task_state_checked_tv_wh));
                shapeDrawable.setIntrinsicWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.task_state_checked_tv_wh));
                String tip;
                // Red and 20sp are the defaults. A grade value outside 1 to 12 leaves the text as
                // it was but still draws the badge in red.
                int color = Color.RED;
                task_state_checked_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

                // 评价类型：1 等级，2 分数，3 已阅
                switch (mTaskResultInfo.getEvaluate_type()) {
                    case 1:
                        // Grades 1 to 12 map to four tiers of three labels (plus, plain, minus),
                        // and all three labels in a tier share one colour. For example, value 5
                        // gives the middle label of the second tier in that tier's colour.
                        switch (mTaskResultInfo.getEvaluate_value()) {
                            case 1:
                                task_state_checked_tv.setText("优+");
                                color = Color.parseColor("#fe7777");
                                break;
                            case 2:
                                task_state_checked_tv.setText("优");
                                color = Color.parseColor("#fe7777");
                                break;
                            case 3:
                                task_state_checked_tv.setText("优-");
                                color = Color.parseColor("#fe7777");
                                break;
                            case 4:
                                task_state_checked_tv.setText("良+");
                                color = Color.parseColor("#ff8b58");
                                break;
                            case 5:
                                task_state_checked_tv.setText("良");
                                color = Color.parseColor("#ff8b58");
                                break;
                            case 6:
                                task_state_checked_tv.setText("良-");
                                color = Color.parseColor("#ff8b58");
                                break;
                            case 7:
                                task_state_checked_tv.setText("中+");
                                color = Color.parseColor("#fec076");
                                break;
                            case 8:
                                task_state_checked_tv.setText("中");
                                color = Color.parseColor("#fec076");
                                break;
                            case 9:
                                task_state_checked_tv.setText("中-");
                                color = Color.parseColor("#fec076");
                                break;
                            case 10:
                                task_state_checked_tv.setText("差+");
                                color = Color.parseColor("#63d8bb");
                                break;
                            case 11:
                                task_state_checked_tv.setText("差");
                                color = Color.parseColor("#63d8bb");
                                break;
                            case 12:
                                task_state_checked_tv.setText("差-");
                                color = Color.parseColor("#63d8bb");
                                break;
                        }

                        shapeDrawable.getPaint().setColor(color);
                        task_state_checked_tv.setTextColor(color);
                        task_state_checked_img.setImageDrawable(shapeDrawable);
                        break;

                    // A score is shown as the number followed by a unit suffix, at a smaller 15sp
                    // so longer numbers fit inside the badge. For example, 95 gives the text 95
                    // followed by that suffix.
                    case 2:
                        tip = mTaskResultInfo.getEvaluate_value() + "分";
                        color = Color.parseColor("#fe7777");
                        task_state_checked_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                        task_state_checked_tv.setText(tip);
                        shapeDrawable.getPaint().setColor(color);
                        task_state_checked_tv.setTextColor(color);
                        task_state_checked_img.setImageDrawable(shapeDrawable);
                        break;
                    case 3:
                        // With a value of 0 nothing is set, so the badge keeps whatever it showed
                        // before. Evaluation types other than 1, 2 and 3 also leave it untouched.
                        if (!(mTaskResultInfo.getEvaluate_value() == 0)) {
                            tip = "阅";
                            color = Color.parseColor("#fba6a6");
                            task_state_checked_tv.setText(tip);
                            shapeDrawable.getPaint().setColor(color);
                            task_state_checked_tv.setTextColor(color);
                            task_state_checked_img.setImageDrawable(shapeDrawable);
                        }
                        break;
                }
                // Empty or null advice shows placeholder text rather than an empty line.
                if (TextUtils.isEmpty(mTaskResultInfo.getAdvice())) {
                    mTaskResultTeacherAdviceTv.setText("暂无评语");
                } else {
                    mTaskResultTeacherAdviceTv.setText(mTaskResultInfo.getAdvice());
                }
            }
        }

    }

    /**
     * Hides only the content. The caller puts a message into the status container separately.
     */
    private void clearView() {
        mRootContaier.setVisibility(View.GONE);
    }
    /**
     * Sends an asynchronous request for this task's result. The same three values go both into the
     * call and into the map that is signed, so the signature covers exactly what is sent.
     */
    private void requestTaskResult() {
        Map<String, Object> requestparam = new HashMap<>();
        String userId = "";
        // A null user id becomes an empty string, so the request is still sent.
        if (UserCenter.shared().getUserId() != null) {
            userId = UserCenter.shared().getUserId();
        }
        requestparam.put("user_id", userId);
        requestparam.put("task_map_id", mTaskMapId);
        requestparam.put("task_id", mTaskId);

        try {
            Skeleton.component().interactorApiService().taskResultDetail(
                    userId,
                    mTaskMapId,
                    mTaskId,
                    ApiConstants.ApiClientHelper.singParams(requestparam)
            ).enqueue(new Callback<ApiResponse<TaskResultInfo>>() {
                @Override
                public void onResponse(Call<ApiResponse<TaskResultInfo>> call, Response<ApiResponse<TaskResultInfo>> response) {
                    // A missing body or missing data keeps the previous result. When one exists,
                    // refreshView still runs, so a pull refresh that returns nothing leaves the
                    // earlier result on screen.
                    if (response.body() != null && response.body().data != null) {
                        mTaskResultInfo = response.body().data;
                    } else if (mTaskResultInfo == null) {
                        mPullToRefreshScrollView.onRefreshComplete();
                        clearView();
                        StatusViews.showContentView(mContext, mStatusViewContaienr, "获取任务成果异常~");
                        return;
                    }
                    refreshView();
                    mPullToRefreshScrollView.onRefreshComplete();
                    StatusViews.hideAllStatusView(mStatusViewContaienr);
                    if(mTaskResultInfo != null && mTaskResultInfo.getMap_status()==6){
                        StatusViews.showContentView(mContext, mTaskResultContentContainer, "别担心，你的任务已被老师设为已交~");
                    }else{
                        StatusViews.hideAllStatusView(mTaskResultContentContainer);
                    }
                }
                @Override
                public void onFailure(Call<ApiResponse<TaskResultInfo>> call, Throwable t) {
                    // A null message is written to the log as the text null, and it becomes an
                    // empty string for the user-facing tip.
                    Log.d("cc",String.valueOf(t.getMessage()));
                    String tip;
                    if (t.getMessage() == null) {
                        tip = "";
                    } else {
                        tip = t.getMessage();
                    }
                    // When the failure's cause is an IllegalStateException, only the loading state
                    // is hidden: no message is shown and the content is left as it is.
                    if (t.getCause() instanceof IllegalStateException) {
                        StatusViews.hideAllStatusView(mStatusViewContaienr);
                    } else {// 不是由于数据加载未完成：有数据时提示错误信息，否则显示错误状态
                        // With earlier data the screen stays as it is and a toast reports the
                        // error. Without it, the content is hidden and the message takes its place
                        // in the status container.
                        if (mTaskResultInfo != null) {
                            Toasts.show(mContext, tip);
                            StatusViews.hideAllStatusView(mStatusViewContaienr);
                        } else {
                            clearView();
                            StatusViews.showContentView(mContext, mStatusViewContaienr, tip);
                        }
                    }
                    // Called last on every failure path so the pull-to-refresh spinner always
                    // stops.
                    mPullToRefreshScrollView.onRefreshComplete();
                }
            });
        } catch (ApiException e) {
            e.printStackTrace();
            String tip = "获取任务成果异常~";
            if (mTaskResultInfo != null) {
                Toasts.show(mContext, tip);
                StatusViews.hideAllStatusView(mStatusViewContaienr);
            } else {
                clearView();
                StatusViews.showContentView(mContext, mStatusViewContaienr, tip);
            }
            mPullToRefreshScrollView.onRefreshComplete();
        }
    }



    /**
     * Converts dp to whole pixels, adding 0.5 before truncating so positive values round to the
     * nearest pixel. For example, 1dp at density 1.5 gives 1.5 + 0.5 = 2.0, which is 2px, and at
     * density 2.0 gives 2.5, which truncates to 2px.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
