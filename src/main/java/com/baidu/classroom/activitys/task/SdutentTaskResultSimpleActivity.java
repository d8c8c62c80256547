/*
 * Shows one student's submitted task result. It reads the task and task-map ids from the launching
 * intent, fetches the result through the classroom API and binds it into the views found once in
 * initViews. The fetched TaskResult is kept in a field that every later step shares.
 * Pull-to-refresh runs the same fetch again. The praise and reserve taps send their own requests,
 * update that same object's counts and flags, then call bindData so the screen is redrawn from it.
 * When a request fails, a toast appears if a result is already on screen; otherwise the content is
 * hidden and an error view is shown.
 */
package com.baidu.classroom.activitys.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.baidu.classroom.model.task.PraiseResult;
import com.baidu.classroom.model.task.ReserveResult;
import com.baidu.classroom.model.task.TaskResult;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.PullToRefreshScrollView;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.classroom.utils.AttachmentConverter;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.util.DateFormatter;
import com.baidu.skeleton.util.ImageLoader;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 学生任务成果详情（简单模式）
 */
public class SdutentTaskResultSimpleActivity extends SuperActivity{
	
	private PullToRefreshScrollView refreshView;
	private RelativeLayout statusLayout;
	private LinearLayout rootContainer;
	private RelativeLayout remarkContainer;
	private LinearLayout teacherRemarkLayout;
	private ImageView headPortrait;
	private TextView nameText;
	private TextView createTimeText;
	private TextView useTimeText;
	private TextView lateText;
	private TextView praiseText;
	private TextView commentText;
	private TextView resultText;
	private TextView reserveText;
	private ImageView praiseImage;
	private ImageView reserveImage;
	private LinearLayout commentLayout;
	private LinearLayout praiseLayout;
	private LinearLayout reserveLayout;
	private AttachmentViewGroup attachmentGroup;
	private TextView teacherAdviceText;
	private TextView stateCheckedText;
	private ImageView stateCheckedImage;
	
	/**
	 * Set to this activity in onCreate; the anonymous listeners and callbacks use it for toasts,
	 * resources and starting activities.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Both ids come from intent extras and default to 0 when absent; loadTaskResult sends them to
	 * the server unchanged.
	 */
	private long taskId;
	private long taskMapId;
	/**
	 * Null until the first successful fetch. Whether it is null decides if a failure shows a toast
	 * or a full error view. The praise and reserve callbacks change this object in place before
	 * rebinding.
	 */
	private TaskResult taskResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_student_task_result_detail);
		
		// get parameters from intent
		Intent intent = getIntent();
		// With no intent, both ids keep their field default of 0.
		if (null != intent){
			taskId = intent.getLongExtra("task_id", 0);
			taskMapId = intent.getLongExtra("task_map_id", 0);
		}
		
		// Must run after setContentView, because it looks up views in this layout and also starts
		// the first load.
		initViews();
	}
	
	private void initViews(){
		statusLayout = (RelativeLayout) findViewById(R.id.status_ll);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh);
		rootContainer = (LinearLayout) findViewById(R.id.root_container_ll);
		headPortrait = (ImageView) findViewById(R.id.headportait_iv);
		nameText = (TextView) findViewById(R.id.name_tv);
		createTimeText = (TextView) findViewById(R.id.back_create_time_tv);
		useTimeText = (TextView) findViewById(R.id.back_use_time_tv);
		lateText = (TextView) findViewById(R.id.back_is_late);
		commentText = (TextView) findViewById(R.id.comment_tv);
		praiseImage = (ImageView) findViewById(R.id.praise_img);
		praiseText = (TextView) findViewById(R.id.praise_tv);
		reserveImage = (ImageView) findViewById(R.id.reserve_img);
		reserveText = (TextView) findViewById(R.id.reserve_tv);
		commentLayout = (LinearLayout) findViewById(R.id.comment_ll);
		praiseLayout = (LinearLayout) findViewById(R.id.praise_ll);
		reserveLayout = (LinearLayout) findViewById(R.id.reserve_ll);
		remarkContainer = (RelativeLayout) findViewById(R.id.contnet_remark_container_super_rl);
		resultText = (TextView) findViewById(R.id.task_restlt_connte_tv);
		attachmentGroup = (AttachmentViewGroup) findViewById(R.id.attachment_view_group);
		teacherRemarkLayout = (LinearLayout) findViewById(R.id.teacer_remak_ll);
		teacherAdviceText = (TextView) findViewById(R.id.teacher_advice);
		stateCheckedText = (TextView) findViewById(R.id.task_state_checked_tv);
		stateCheckedImage = (ImageView) findViewById(R.id.task_state_checked_img);
		
		// A pull fetches the whole result again; onLoadMore does nothing on this page.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadTaskResult();
			}

			@Override
			public void onLoadMore(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		
		// Shows the content state before the first request returns; the callback later either
		// hides statusLayout or puts an error into it.
		LoadingHelper.showContent(context, statusLayout);
		// load data
		loadTaskResult();
	}
	
	/**
	 * Redraws every field from taskResult and is called after each fetch, praise and reserve
	 * response. When taskResult is null, only the root container is made visible.
	 */
	private void bindData(){
		rootContainer.setVisibility(View.VISIBLE);
		
		if (null != taskResult){
			// Empty or zero values are skipped rather than cleared, so an earlier value stays on
			// screen after a rebind.
			if (!TextUtils.isEmpty(taskResult.getUserName())){
				nameText.setText(taskResult.getUserName());
			}
			
			if (taskResult.getUserPortrait() != null){
				ImageLoader.display(context, taskResult.getUserPortrait(), R.drawable.base_portrait_default, headPortrait);
			}
			
			if (taskResult.getCreateTime() != 0){
				// createTime is multiplied by 1000 before building the Date, so it is treated as
				// seconds, e.g. 1500000000 becomes 1500000000000 ms.
				createTimeText.setText(DateFormatter.formatDate(new Date(taskResult.getCreateTime() * 1000L)));
			}
			
			useTimeText.setText("用时 " + DateFormatter.formatDuration(taskResult.getUseTime()));
			
			if (taskResult.getIsLate() == 1){
				lateText.setVisibility(View.VISIBLE);
			}else{
				lateText.setVisibility(View.GONE);
			}
			
			// Appending an empty string turns each numeric count into text, e.g. 3 becomes "3".
			praiseText.setText(taskResult.getPraiseCount()+"");
			commentText.setText(taskResult.getCommentCount()+"");
			reserveText.setText(taskResult.getReserveCount()+"");
			
			if (taskResult.getIsPraised() == 1){
				praiseImage.setImageResource(R.drawable.icon_paise_pressed);
			}else{
				praiseImage.setImageResource(R.drawable.icon_praise_normal);
			}
			
			if (taskResult.getIsReserved() == 1){
				reserveImage.setImageResource(R.drawable.icon_reserve_pressed);
			}else{
				reserveImage.setImageResource(R.drawable.icon_reserve_normal);
			}
			
			// The listeners read the taskResult field when clicked, not when bound, so they act on
			// whatever object the latest fetch stored.
			commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PageTracker.trackComment(context);
					Intent intent = new Intent(context, CommentActivity.class);
					intent.putExtra("result_id", taskResult.getResultId());
					context.startActivity(intent);
				}
			});
			
			praiseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PageTracker.trackPraise(context);
					praise(taskResult);
				}
			});
			
			reserveLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PageTracker.trackReserve(context);
					// Sends the opposite of the current flag: 1 sends 0, and 0 or any other value
					// sends 1.
					if (taskResult.getIsReserved() == 1){
						updateReserve(0,taskResult);
					}else{
						updateReserve(1,taskResult);
					}
				}
			});
			
			// 成果文字信息
			if (null != taskResult.getContent() && !taskResult.getContent().equalsIgnoreCase("") ){
				// Reached only when content is non-null and not empty; comparing with an empty
				// string is just an emptiness test.
				resultText.setVisibility(View.VISIBLE);
				resultText.setText(taskResult.getContent());
				
			}else{
				resultText.setVisibility(View.GONE);
			}
			
			// 附件
			if (taskResult.getAttachments() != null && taskResult.getAttachments().size() != 0){
				// AttachmentConverter turns the model's attachment list into what the view group
				// displays; a null or empty list hides the group instead.
				attachmentGroup.setAttachmentList(AttachmentConverter.convert(taskResult.getAttachments()));
				attachmentGroup.setVisibility(View.VISIBLE);
			}else{
				attachmentGroup.setVisibility(View.GONE);
			}
			
			// 老师点评
			if (taskResult.getStatus() == 5) {
				// Status 5 is the only status that shows the review panel. Its badge is an
				// outlined circle drawn in code.
				teacherRemarkLayout.setVisibility(View.VISIBLE);
				
				ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
		        // The stroke is 1dp converted to pixels; at density 2.0 it becomes (int)(1*2+0.5)
		        // = 2.
		        mDrawable.getPaint().setStrokeWidth(dipToPx(context, 1f));
		        mDrawable.getPaint().setStyle(Paint.Style.STROKE);
		        // Width and height use the same dimension, so the oval is drawn as a circle.
		        mDrawable.setIntrinsicHeight(context.getResources().getDimensionPixelOffset(R.dimen.task_state_checked_tv_wh));
		        mDrawable.setIntrinsicWidth(context.getResources().getDimensionPixelOffset(R.dimen.task_state_checked_tv_wh));
		        // 设置字体大小
		        stateCheckedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		        
		        // checkType chooses the badge. Type 3 shows a fixed character, but only when
		        // checkValue is nonzero. Type 2 shows the score followed by a unit character. Type
		        // 1 maps checkValue 1–12 to a grade. Any other type leaves the badge text and
		        // image as an earlier bind left them.
		        switch (taskResult.getCheckType()){
				
					// 已阅
					case 3:
						// With checkValue 0 nothing is set, so the badge keeps whatever an earlier
						// bind drew.
						if (taskResult.getCheckValue() != 0){
							int color;
							String title = "阅";
							color = Color.parseColor("#fba6a6");
							stateCheckedText.setText(title);
							mDrawable.getPaint().setColor(color);
							stateCheckedText.setTextColor(color);
							stateCheckedImage.setImageDrawable(mDrawable);
						}
						break;
					// 打分
					case 2:
						String title = "";
						int color = -65536;
						
						// Score text uses 15sp instead of the 20sp set above, and checkValue 87
						// renders as "87" plus the unit character.
						stateCheckedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						title = taskResult.getCheckValue() + "分";
						color = Color.parseColor("#fe7777");
						
						stateCheckedText.setText(title);
				        mDrawable.getPaint().setColor(color);
				        stateCheckedText.setTextColor(color);
				        stateCheckedImage.setImageDrawable(mDrawable);
						break;
					// 等级
					case 1:
						// -65536 is opaque red (0xFFFF0000). It stays only when checkValue is
						// outside 1–12; then the text is not changed, but the badge is still
						// redrawn in that color.
						int color1 = -65536;
						
						// Values come in four groups of three that share one color each (1–3, 4–6,
						// 7–9, 10–12). Within a group the first value gets a plus sign, the second
						// none and the third a minus sign.
						switch (taskResult.getCheckValue()){
							case 1:
								color1 = Color.parseColor("#fe7777");
								stateCheckedText.setText("优+");
								break;
							case 2:
								color1 = Color.parseColor("#fe7777");
								stateCheckedText.setText("优");
								break;
							case 3:
								color1 = Color.parseColor("#fe7777");
								stateCheckedText.setText("优-");
								break;	
							case 4:
								color1 = Color.parseColor("#ff8b58");
								stateCheckedText.setText("良+");
								break;
							case 5:
								color1 = Color.parseColor("#ff8b58");
								stateCheckedText.setText("良");
								break;
							case 6:
								color1 = Color.parseColor("#ff8b58");
								stateCheckedText.setText("良-");
								break;
							case 7:
								color1 = Color.parseColor("#fec076");
								stateCheckedText.setText("中+");
								break;
							case 8:
								color1 = Color.parseColor("#fec076");
								stateCheckedText.setText("中");
								break;
							case 9:
								color1 = Color.parseColor("#fec076");
								stateCheckedText.setText("中-");
								break;
							case 10:
								color1 = Color.parseColor("#63d8bb");
								stateCheckedText.setText("差+");
								break;
							case 11:
								color1 = Color.parseColor("#63d8bb");
								stateCheckedText.setText("差");
								break;
							case 12:
								color1 = Color.parseColor("#63d8bb");
								stateCheckedText.setText("差-");
								break;
						}
				        mDrawable.getPaint().setColor(color1);
				        stateCheckedText.setTextColor(color1);
				        stateCheckedImage.setImageDrawable(mDrawable);
						break;
				}
				
				// An empty or null remark shows a fixed placeholder text instead.
				if (TextUtils.isEmpty(taskResult.getTeacherRemark())){
					teacherAdviceText.setText("暂无评语");
				}else{
					teacherAdviceText.setText(taskResult.getTeacherRemark());
				}
				
			}else {
				teacherRemarkLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void hideContent(){
		rootContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the result for the current user and the intent's ids asynchronously. The callback
	 * runs later, and both success and failure end the pull-to-refresh spinner.
	 */
	private void loadTaskResult(){
		
		// A missing session user id is sent as an empty string rather than null.
		String userId = "";
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}
		
		try {
			ApiCallback<ApiResponse<TaskResult>> callback = new ApiCallback<ApiResponse<TaskResult>>() {
				@Override
				public void onSuccess(Call<ApiResponse<TaskResult>> call, Response<ApiResponse<TaskResult>> response) {
					// A null data payload keeps the previous taskResult, so a refresh that returns
					// no data still rebinds the old values.
					if (response.body().data != null) {
						taskResult = response.body().data;
					}
					bindData();
					refreshView.onRefreshComplete();
					LoadingHelper.hideStatus(statusLayout);
					
					// Status 6 overlays a notice on the remark container; any other status, or no
					// result at all, clears that overlay.
					if (taskResult != null && taskResult.getStatus() == 6){
						// 任务已被老师设为已交
						LoadingHelper.showError(context, remarkContainer, "别担心，你的任务已被老师设为已交~");
					}else{
						LoadingHelper.hideStatus(remarkContainer);
					}
				}

				@Override
				public void onError(Call<ApiResponse<TaskResult>> call, Throwable t) {
					String tip = "";

					if (t.getMessage() == null) {
						tip = "";
					} else {
						tip = t.getMessage();
					}
					// Only RequestErrors.RequestException messages are shown as they are; any
					// other throwable is replaced by the generic failure string.
					if (!(t instanceof RequestErrors.RequestException)) {
						tip = getResources().getString(R.string.reqeust_failure_tip);
					}
                    
					// show loading error view and no content view when failed
					if (null != taskResult){
						// With data already shown, a failed refresh only shows a toast and keeps
						// the old content. With no data, the content is hidden and the error goes
						// into statusLayout.
						ToastHelper.showToast(context, tip);
						LoadingHelper.hideStatus(statusLayout);
					}else{
						hideContent();
						LoadingHelper.showError(context, statusLayout, tip);
					}
					refreshView.onRefreshComplete();
				}

			};

			Call<ApiResponse<TaskResult>> call = ClassroomApi.getService().getTaskResult(userId,taskMapId, taskId);
			call.enqueue(callback);
		} catch (Exception e) {
			// Catches exceptions thrown while building or enqueuing the call, which happens
			// synchronously. They are reported the same way as in onError, but with a fixed
			// message.
			e.printStackTrace();
			
			String tip = "获取任务成果异常~";

			if (null != taskResult){
				ToastHelper.showToast(context, tip);
				LoadingHelper.hideStatus(statusLayout);
			}else{
				hideContent();
				LoadingHelper.showError(context, statusLayout, tip);
			}
			refreshView.onRefreshComplete();
			
		}
	}
	
	 /**
	  * dp to px
	  */
	 public int dipToPx(Context context, float dipValue){
		// Adding 0.5 before truncating rounds to the nearest pixel: 1.5dp at density 1.5 gives
		// 2.25+0.5 = 2.75, which becomes 2.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	 }
	 
	 /**
	  * 点赞
	  */
	 private void praise(final TaskResult model){
		final String s = "";
		String userId = "";
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}
		// Covers rootContainer with a loading view until the callback or the catch block hides it
		// again.
		LoadingHelper.showLoading(context, rootContainer);
		try {
			ApiCallback<ApiResponse<PraiseResult>> callback = new ApiCallback<ApiResponse<PraiseResult>>() {
				@Override
				public void onSuccess(Call<ApiResponse<PraiseResult>> call,Response<ApiResponse<PraiseResult>> response) {
					if (response.body().data != null) {
						model.setPraiseCount(response.body().data.getCount());
						// On success the flag is set to 1 and the count is taken from the server;
						// a later tap sends the same praise request again.
						model.setIsPraised(1);
					}
					bindData();
					LoadingHelper.hideStatus(rootContainer);
				}

				@Override
				public void onError(Call<ApiResponse<PraiseResult>> call, Throwable t) {
					String tip = "";
                    
					if (t.getMessage() == null) {
						tip = s;
					} else {
						tip = t.getMessage();
					}
					// s is the empty string, so a null message gives an empty tip, unless the
					// throwable is not a RequestException and the generic string replaces it.
					if (!(t instanceof RequestErrors.RequestException)) {
						tip = context.getString(R.string.reqeust_failure_tip);
					}

					ToastHelper.showToast(context, tip);
					LoadingHelper.hideStatus(rootContainer);
				}

			};
         
			Call<ApiResponse<PraiseResult>> call = ClassroomApi.getService().praiseResult(userId,model.getResultId());
			call.enqueue(callback);
		} catch (Exception e) {
			e.printStackTrace();
			String tip = "网络请求失败~";
			ToastHelper.showToast(context, tip);
			LoadingHelper.hideStatus(rootContainer);
		}
	}
	 
	/**
	 * tag is the reserved state the click handler asks for, 1 or 0. It is sent to the server and,
	 * on success, stored as isReserved along with the returned count.
	 */
	private void updateReserve(final int tag, final TaskResult model){
		final String s = "";
		String userId = "";
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}
		LoadingHelper.showLoading(context, rootContainer);
		try {
			ApiCallback<ApiResponse<ReserveResult>> callback = new ApiCallback<ApiResponse<ReserveResult>>() {
				@Override
				public void onSuccess(Call<ApiResponse<ReserveResult>> call,Response<ApiResponse<ReserveResult>> response) {
					if (response.body().data != null) {
						model.setReserveCount(response.body().data.getCount());
						model.setIsReserved(tag);
					}
					// Rebinding redraws the reserve icon from the new flag, and the next tap then
					// sends the opposite value.
					bindData();
					LoadingHelper.hideStatus(rootContainer);
				}

				@Override
				public void onError(Call<ApiResponse<ReserveResult>> call, Throwable t) {
					String tip = "";

					if (t.getMessage() == null) {
						tip = s;
					} else {
						tip = t.getMessage();
					}
					if (!(t instanceof RequestErrors.RequestException)) {
						tip = context.getString(R.string.reqeust_failure_tip);
					}

					ToastHelper.showToast(context, tip);
					LoadingHelper.hideStatus(rootContainer);
				}
			};

			Call<ApiResponse<ReserveResult>> call = ClassroomApi.getService().reserveResult(userId,model.getResultId(),tag);
			call.enqueue(callback);
		} catch (Exception e) {
			e.printStackTrace();
			String tip = "网络请求失败~";
			ToastHelper.showToast(context, tip);
			LoadingHelper.hideStatus(rootContainer);
		}
	}

}
