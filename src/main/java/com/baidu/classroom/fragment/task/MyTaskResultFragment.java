/*
 * Shows a student's submitted result for one task inside a pull-to-refresh scroll view and lets
 * the student act on it. The host sets the task and mapping ids, onCreateView builds the views,
 * and loadResult fetches the result, stores it in the shared taskResult field and calls
 * renderResult, which fills every view from that field. Pulling down repeats the fetch. The praise
 * and reserve actions send a request under a progress overlay on the root container, then patch
 * taskResult and re-render. A withdrawal instead opens the task editor with the old answer and
 * finishes the host activity.
 */
package com.baidu.classroom.fragment.task;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.task.CommentActivity;
import com.baidu.classroom.task.activity.NewTaskActivity;
import com.baidu.classroom.task.activity.StudentTaskDetailActivity;
import com.baidu.classroom.task.attachment.views.AttachmentViewGroup;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.baidu.classroom.model.task.PraiseResult;
import com.baidu.classroom.model.task.ReserveResult;
import com.baidu.classroom.model.task.TaskResult;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.PullToRefreshScrollView;
import com.baidu.classroom.utils.AttachmentConverter;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.attachment.Attachments;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.util.DateFormatter;
import com.baidu.skeleton.widget.DialogHelper;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;
import com.baidu.skeleton.widget.ToastUtils;


import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 
 * 任务结果详情
 *
 */
public class MyTaskResultFragment extends SuperFragment{
  /**
   * Area where LoadingHelper shows the loading state or a full-screen error; a successful load
   * hides it again.
   */
  private RelativeLayout statusLayout;
  private PullToRefreshScrollView pullToRefresh;
	/**
	 * Cached in onCreate and used by every callback to start activities, show toasts and resolve
	 * sizes.
	 */
	private Context context;
  /**
   * Holds all result content. hideContent hides it when no result can be shown, and each render
   * makes it visible again. It also hosts the progress overlay during praise, reserve and withdraw
   * requests.
   */
  private LinearLayout rootContainer;
  private TextView taskTypeText;
  private TextView taskTitleText;
  private TextView expiryTimeText;
  private TextView createTimeText;
  private TextView submitTimeText;
  private TextView useTimeText;
  /**
   * Gets an overlay notice when the loaded result has status 6; otherwise any overlay on it is
   * hidden.
   */
  private RelativeLayout contentRemarkContainer;
  private TextView resultContentText;
  private AttachmentViewGroup attachmentGroup;
  private TextView teacherAdviceText;
  /**
   * Tapping it opens the task detail screen, using the listener attached in renderResult.
   */
  private LinearLayout headerContainer;
  
  /**
   * Set by the host through setTaskId before the view is created, because onCreateView starts the
   * first fetch with it. It is sent to getTaskResult and withdrawTask and passed on to the
   * activities started from here.
   */
  private long taskId;
  /**
   * Set through setTaskMapId before the view is created for the same reason as taskId; it is sent
   * with the first and every later fetch.
   */
  private long taskMapId;
  private long taskStatus;
  
  /**
   * Last result returned by the server, and null until a load succeeds with data. Every render
   * reads it, and the praise and reserve calls patch it in place. Failure handling checks it for
   * null to choose between a full-screen error and a toast.
   */
  private TaskResult taskResult;
  private TextView stateCheckedText;
  private ImageView stateCheckedImage;
  private TextView lateSubmitText;
  private LinearLayout teacherRemarkContainer;
  private LinearLayout commentContainer;
  private LinearLayout secretContainer;
  private TextView commentText;
  private TextView secretText;
  private ImageView secretImage;
  private LinearLayout praiseContainer;
  private TextView praiseText;
  private ImageView praiseImage;
  private LinearLayout reserveContainer;
  private TextView reserveText;
  private ImageView reserveImage;
  /**
   * Withdraw button; renderResult shows it only when the result allows cancelling and its status
   * is 3.
   */
  private TextView cancelResultText;
  
  public void setTaskId(long taskId) {
	this.taskId = taskId;
  }
  
  public void setTaskMapId(long taskMapId) {
	this.taskMapId = taskMapId;
  }
  
  public void setTaskStatus(long taskStatus) {
	this.taskStatus = taskStatus;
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
    context = getContext();
    // The page view is recorded once per fragment creation; onResume records nothing.
    PageTracker.trackPage(getContext());
  }
 

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    
    View contentView = inflater.inflate(R.layout.fragment_my_task_result_detail, null);
    statusLayout = (RelativeLayout) contentView.findViewById(R.id.status_ll);
    pullToRefresh = (PullToRefreshScrollView) contentView.findViewById(R.id.pull_to_refresh);
    rootContainer = (LinearLayout) contentView.findViewById(R.id.root_container_ll);
    headerContainer = (LinearLayout) contentView.findViewById(R.id.header_container_ll);
    taskTypeText = (TextView) contentView.findViewById(R.id.task_type_tv);
    taskTitleText = (TextView) contentView.findViewById(R.id.task_title_tv);
    expiryTimeText = (TextView) contentView.findViewById(R.id.task_expiry_time_tv);
    createTimeText = (TextView) contentView.findViewById(R.id.task_create_time_tv);
    submitTimeText = (TextView) contentView.findViewById(R.id.result_submit_time_tv);
    useTimeText = (TextView) contentView.findViewById(R.id.use_time_tv);
    lateSubmitText = (TextView) contentView.findViewById(R.id.result_submit_late_tv);
    contentRemarkContainer = (RelativeLayout) contentView.findViewById(R.id.contnet_remark_container_super_rl);
    resultContentText = (TextView) contentView.findViewById(R.id.task_restlt_connte_tv);
    attachmentGroup = (AttachmentViewGroup) contentView.findViewById(R.id.attachment_view_group);
    useTimeText = (TextView) contentView.findViewById(R.id.use_time_tv);
    useTimeText = (TextView) contentView.findViewById(R.id.use_time_tv);
    teacherRemarkContainer = (LinearLayout) contentView.findViewById(R.id.teacer_remak_ll);
    teacherAdviceText = (TextView) contentView.findViewById(R.id.teacher_advice);
    stateCheckedText = (TextView) contentView.findViewById(R.id.task_state_checked_tv);
    stateCheckedImage = (ImageView) contentView.findViewById(R.id.task_state_checked_img);
    commentContainer = (LinearLayout) contentView.findViewById(R.id.comment_ll);
    commentText = (TextView) contentView.findViewById(R.id.comment_tv);
    secretContainer = (LinearLayout) contentView.findViewById(R.id.secrect_ll);
    secretText = (TextView) contentView.findViewById(R.id.secrect_tv);
    secretImage = (ImageView) contentView.findViewById(R.id.secrect_img);
    praiseContainer = (LinearLayout) contentView.findViewById(R.id.praise_ll);
    praiseText = (TextView) contentView.findViewById(R.id.praise_tv);
    praiseImage = (ImageView) contentView.findViewById(R.id.praise_img); 
    reserveContainer = (LinearLayout) contentView.findViewById(R.id.reserve_ll);
    reserveText = (TextView) contentView.findViewById(R.id.reserve_tv);
    reserveImage = (ImageView) contentView.findViewById(R.id.reserve_img);
    cancelResultText = (TextView) contentView.findViewById(R.id.cancel_result);

    
    // Stays hidden until renderResult confirms the result may be withdrawn, so its click handler
    // cannot run before taskResult is loaded.
    cancelResultText.setVisibility(View.GONE);
    cancelResultText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			withdrawTask();
		}
	});
    
    // Pulling down reloads the result; onLoadMore is empty, so pulling up does nothing.
    pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			loadResult();
		}

		@Override
		public void onLoadMore(PullToRefreshBase<ScrollView> refreshView) {
			
		}
	});
    
    // The loading state covers the status area until loadResult's callback hides it or replaces it
    // with an error.
    LoadingHelper.show(context, statusLayout);
    loadResult();
    
    return contentView;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
  }
  
  /**
   * Copies taskResult into the views. It runs after every load, praise and reserve response, so
   * each call sets both the shown and hidden state of each view rather than relying on the
   * previous render.
   */
  private void renderResult() {
	// The root may have been hidden by hideContent after an earlier failed load.
	rootContainer.setVisibility(View.VISIBLE);

	if (taskResult != null && taskResult.getCanCancel() == 1   && taskResult.getStatus() ==3) {
	  cancelResultText.setVisibility(View.VISIBLE);
	} else {
	  cancelResultText.setVisibility(View.GONE);
	}

	// The listener is replaced on every render and uses the ids given by the host, not values from
	// taskResult.
	headerContainer.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
	      PageTracker.trackTaskDetailClick(getContext());
          Intent taskDetail = new Intent(context, StudentTaskDetailActivity.class);
          taskDetail.putExtra("task_map_id", taskMapId);
          taskDetail.putExtra("task_id", taskId);
          taskDetail.putExtra("hide_bottom_bar", true);
          context.startActivity(taskDetail);
		}
	});
	
	if (taskResult != null) {
	  // The index and name are joined with a dot: index 2 and name X give "2.X".
	  taskTypeText.setText(taskResult.getTypeIndex() +"." + taskResult.getTypeName());
	  // Server times are in seconds; multiplying by the long 1000L gives milliseconds for Date, so
	  // 1 becomes 1000. A zero time leaves the text as it was.
	  if (taskResult.getCreateTime() != 0) {
	      createTimeText.setText(DateFormatter.formatDateTime(new Date(taskResult.getCreateTime()  * 1000L)));
	  }
	  // A zero expiry shows a no-limit label instead of a date.
	  if (taskResult.getExpiryTime() != 0) {
	      expiryTimeText.setText(DateFormatter.formatDateTime(new Date(taskResult.getExpiryTime() * 1000L)));
	  } else {
		expiryTimeText.setText("无限制");
	  }
	  taskTitleText.setText(taskResult.getTitle());
	  if (taskResult.getSubmitTime() != 0) {
	     submitTimeText.setText(DateFormatter.formatDateTime(new Date(taskResult.getSubmitTime() * 1000L)));
	  }
	  useTimeText.setText("用时 " + DateFormatter.formatDuration(taskResult.getUseTime()));
	  if (taskResult.getIsLate() == 1) {
		 lateSubmitText.setVisibility(View.VISIBLE);
	  } else {
		 lateSubmitText.setVisibility(View.GONE); 
	  }
	  
	  // Only privacy 2 counts as public; any other value, including 0, gets the private label,
	  // colour and icon.
	  if (taskResult.getPrivacy() == 2) { //公开
		  secretText.setText("公开");
		  secretText.setTextColor(getAppResources().getColor(R.color.theme_color));
		  secretImage.setImageResource(R.drawable.icon_secrect_no);
	  } else {  //私密
		  secretText.setText("私密");
		  secretText.setTextColor(getAppResources().getColor(R.color.text_color_normal));
		  secretImage.setImageResource(R.drawable.icon_secrect_yes);
	  }
	  
	  
	  // Statuses 1, 2 and 3 hide the comment, praise and reserve row. Any other status, such as 5,
	  // shows the row and rebinds its listeners.
	  if (taskResult.getStatus() != 1 && taskResult.getStatus() != 2 && taskResult.getStatus() != 3) {
	     commentContainer.setVisibility(View.VISIBLE);
	     praiseContainer.setVisibility(View.VISIBLE);
	     reserveContainer.setVisibility(View.VISIBLE);
	     
	     // These listeners read taskResult when clicked; they are attached only inside this
	     // branch, where taskResult is non-null.
	     commentContainer.setOnClickListener(new View.OnClickListener() {
	  	   @Override
	 	   public void onClick(View v) {
	 		  PageTracker.trackCommentClick(getContext());
	 		  Intent intent = new Intent(context, CommentActivity.class);
	 		  intent.putExtra("result_id", taskResult.getResultId());
	 	      context.startActivity(intent);
	 	   }
	  	});
        praiseContainer.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
		     PageTracker.trackPraiseClick(getContext());
 		     togglePraise();
    	  }
        });
    
        reserveContainer.setOnClickListener(new View.OnClickListener() {
	      @Override
          public void onClick(View v) {
	    	PageTracker.trackReserveClick(getContext());
	        // Sends the opposite of the current flag: reserved (1) sends 0 and anything else sends
	        // 1. toggleReserve stores the sent value as the new flag on success.
	        if (taskResult.getIsReserved() == 1) {
	          toggleReserve(0);
	        } else {
	          toggleReserve(1);
	        }
	      }
        });
	     
	     // Concatenating with an empty string turns the numeric counts into text.
	     praiseText.setText("" + taskResult.getPraiseCount());
	     commentText.setText("" + taskResult.getCommentCount());
	     reserveText.setText("" + taskResult.getReserveCount());
	     if (taskResult.getIsPraised() == 1) {
	    	praiseImage.setImageResource(R.drawable.icon_paise_pressed);
	     } else {
	     	praiseImage.setImageResource(R.drawable.icon_praise_normal);
	     }
	      
	     if (taskResult.getIsReserved() == 1) {
	    	reserveImage.setImageResource(R.drawable.icon_reserve_pressed);
	     } else {
	    	reserveImage.setImageResource(R.drawable.icon_reserve_normal);
	     }
	     
   
	     // Privacy 1 hides the comment entry shown just above. A privacy value of 0 still shows
	     // the entry while the label reads private.
	     if (taskResult.getPrivacy() == 1) {
	    	commentContainer.setVisibility(View.GONE);
	     } else {
	    	commentContainer.setVisibility(View.VISIBLE);
	     }
	  } else {
          commentContainer.setVisibility(View.GONE);
          praiseContainer.setVisibility(View.GONE);
          reserveContainer.setVisibility(View.GONE);
      }
	  
	  
	  // Null or empty content hides the text view instead of leaving an empty line.
	  if (taskResult.getContent() == null || taskResult.getContent().equalsIgnoreCase("")) {
	    resultContentText.setVisibility(View.GONE);
	  } else {
	    resultContentText.setVisibility(View.VISIBLE);
	    resultContentText.setText(taskResult.getContent());
	  }
	  
	  // Attachments are converted into the view group's own type, and only a non-empty list is
	  // shown.
	  if (taskResult.getAttachments() == null || taskResult.getAttachments().size() == 0) {
	     attachmentGroup.setVisibility(View.GONE);
	  } else {
	     attachmentGroup.setAttachmentList(AttachmentConverter.convert(taskResult.getAttachments()));
	     attachmentGroup.setVisibility(View.VISIBLE);
	  }
	  
	  // Only status 5 shows the teacher's grade and advice. The grade badge is an oval outline
	  // whose colour matches the grade text.
	  if (taskResult.getStatus() == 5) {
		teacherRemarkContainer.setVisibility(View.VISIBLE);
		ShapeDrawable grad = new ShapeDrawable(new OvalShape());
		// The outline is one dp wide in pixels, for example 2 px at density 2.0.
		int lineWidth = dip2px(context, 1);
		grad.getPaint().setStrokeWidth(lineWidth);
		grad.getPaint().setStyle(Paint.Style.STROKE);
		// Equal intrinsic width and height make the oval a circle.
		int wh = context.getResources().getDimensionPixelOffset(R.dimen.task_state_checked_tv_wh);
		grad.setIntrinsicHeight(wh);
		grad.setIntrinsicWidth(wh);
		
		// This fallback red is used only when grade type 1 has a value outside 1 to 12; the label
		// then keeps whatever text it showed before.
		int normalColor = 0xffff0000;
		// The starting 20sp size is replaced by each branch that sets a label. Grade type 3 with
		// value 0, or an unknown grade type, keeps 20sp and leaves the badge image and text
		// unchanged.
		stateCheckedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	    switch (taskResult.getGradeType()) {
		  case 1:
			switch(taskResult.getGradeValue()) { //优良中差  (1-12 依次是优+、优、优-、良+、良、良-、中+、中、中-、差+、 差、差-)
			  case 1:
	            normalColor = Color.parseColor("#fe7777");
	            stateCheckedText.setText("优+");
	            break;
			  case 2:
		        normalColor = Color.parseColor("#fe7777");
			    stateCheckedText.setText("优");
			    break;
			  case 3:
		        normalColor = Color.parseColor("#fe7777");
				stateCheckedText.setText("优-");
				break;
			  case 4:
		        normalColor = Color.parseColor("#ff8b58");
				stateCheckedText.setText("良+");
				break;
			  case 5:
	            normalColor = Color.parseColor("#ff8b58");
				stateCheckedText.setText("良");
				break;
			  case 6:
				normalColor = Color.parseColor("#ff8b58");
				stateCheckedText.setText("良-");
				break;
			  case 7:
				normalColor = Color.parseColor("#fec076");
				stateCheckedText.setText("中+");
				break;
			  case 8:
				normalColor = Color.parseColor("#fec076");
				stateCheckedText.setText("中");
				break;
			  case 9:
                normalColor = Color.parseColor("#fec076");
				stateCheckedText.setText("中-");
				break;
			  case 10:
				normalColor = Color.parseColor("#63d8bb");
				stateCheckedText.setText("差+");
				break;
			  case 11:
				normalColor = Color.parseColor("#63d8bb");
				stateCheckedText.setText("差");
				break;
			  case 12:
				normalColor = Color.parseColor("#63d8bb");
				stateCheckedText.setText("差-");
				break;
			  default:
				break;
			}
			// All twelve levels share this size, outline and colour step; the colour changes only
			// per group of three.
			stateCheckedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			grad.getPaint().setColor(normalColor);
		    stateCheckedText.setTextColor(normalColor);
		    stateCheckedImage.setImageDrawable(grad);
		    break;
		  // A grade value of 85 is shown as "85分" at 12sp in the same red as the top levels.
		  case 2: //分数
			String scoreDesc = null;	
			stateCheckedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			scoreDesc =  taskResult.getGradeValue() +"分";
			normalColor =  Color.parseColor("#fe7777");
			stateCheckedText.setText(scoreDesc);
			grad.getPaint().setColor(normalColor);
		    stateCheckedText.setTextColor(normalColor);
		    stateCheckedImage.setImageDrawable(grad);
			break;
		  case 3: //已阅
		    // A zero value shows no mark at all.
		    if (taskResult.getGradeValue() != 0) {
		      scoreDesc = "阅";
			  stateCheckedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			  normalColor =  Color.parseColor("#fba6a6");
			  stateCheckedText.setText(scoreDesc);
			  grad.getPaint().setColor(normalColor);
			  stateCheckedText.setTextColor(normalColor);
			  stateCheckedImage.setImageDrawable(grad);
			}
		    break;
		  default:
			break;
		  }
	  
		  // Null or empty advice shows a placeholder line instead of a blank.
		  if (TextUtils.isEmpty(taskResult.getTeacherAdvice())) {
			 teacherAdviceText.setText("暂无评语~");
		  } else {
			 teacherAdviceText.setText(taskResult.getTeacherAdvice());
		  }
		} else {
		   teacherRemarkContainer.setVisibility(View.GONE);
		}
		}
	  
  }
  
  /**
   * Hides all result content so only the error in the status area remains visible.
   */
  private void hideContent() {
	rootContainer.setVisibility(View.GONE);  
  }
  
  /**
   * Fetches the result for taskMapId and taskId. Each path here, including the early return and
   * the catch, completes the pull-to-refresh so the spinner stops after a reload.
   */
  private void loadResult() {
	// A missing user id is sent as an empty string rather than null.
	String token = "";
	if (UserSession.getInstance().getUserId() != null) {
	    token = UserSession.getInstance().getUserId();
	}
	
	// The catch handles RequestErrors thrown while building or enqueuing the call, before any
	// callback. It reports the error the way onFailure does, but with a fixed message.
	try {
	    ClassroomApi.getService().getTaskResult(token, taskMapId, taskId).enqueue(new ApiCallback<ApiResponse<TaskResult>>() {
			@Override
			public void onSuccess(Call<ApiResponse<TaskResult>> call, Response<ApiResponse<TaskResult>> response) {
                // Null data keeps the previously loaded result. A refresh that returns no data
                // re-renders the old values instead of clearing the screen; with no result yet,
                // the error view is shown instead.
                if (response.body().data != null) {
                    taskResult = response.body().data;
                } else if (taskResult == null) {
                    pullToRefresh.onRefreshComplete();
                    hideContent();
                    LoadingHelper.showError(context, statusLayout, "获取任务成果异常~");
                    return;
                }
                
                renderResult();
                
				// Refresh and loading states are cleared after rendering, so the fields are
				// already filled when the status area disappears.
				pullToRefresh.onRefreshComplete();
                LoadingHelper.hide(statusLayout);
				// Status 6 places a notice over the content area; any other status removes an
				// overlay left from an earlier load.
				if (taskResult != null && taskResult.getStatus() == 6) {
				   LoadingHelper.showError(context, contentRemarkContainer, "别担心，你的任务已被老师设为已交~");
				} else {
			      LoadingHelper.hide(contentRemarkContainer);
				}
				
			}
			
			@Override
			public void onFailure(Call<ApiResponse<TaskResult>> call, Throwable t) {
	            String errorMessage = "";
                if (t.getMessage() != null) {
                    errorMessage = t.getMessage();
                }
                
                // Only a RequestException keeps its own message; any other throwable is replaced
                // by the generic failure text from resources.
                if (!(t instanceof RequestErrors.RequestException)) {
                  errorMessage = getAppResources().getString(R.string.reqeust_failure_tip);
                }
                
                // If a result is already on screen, the error is only a toast and the old content
                // stays. On a first load, the content is hidden and the error fills the status
                // area.
                if (taskResult != null) {
                	ToastHelper.showError(context, errorMessage);
                	LoadingHelper.hide(statusLayout);
                } else {
                	hideContent();
                	LoadingHelper.showError(context, statusLayout, errorMessage);
                }
                pullToRefresh.onRefreshComplete();
			}
		});
	} catch (RequestErrors e) {
        e.printStackTrace();
        String errorMessage = "获取任务成果异常~";
        if (taskResult != null) {
          ToastHelper.showError(context, errorMessage);
          LoadingHelper.hide(statusLayout);
        } else {
          hideContent();
          LoadingHelper.showError(context, statusLayout, errorMessage);
        }
        pullToRefresh.onRefreshComplete();
	}
  }
      
  /**
   * Converts density-independent pixels to whole pixels, rounding to nearest: 1dp at density 2.0
   * gives 2.5, truncated to 2, and at density 1.5 gives 2.0, also 2.
   */
  public int dip2px(Context context, float dipValue)   {  
      final float scale = context.getResources().getDisplayMetrics().density;  
      return (int) (dipValue * scale + 0.5f);  
  }
  
  /**
   * Sends a praise for the shown result; it is reached only from the praise listener, which exists
   * only once taskResult is loaded. The request carries no on or off flag. A successful response
   * with data takes the count from the server and marks the result as praised.
   */
  private void togglePraise() {
	String token = "";
    if (UserSession.getInstance().getUserId() != null) {
        token = UserSession.getInstance().getUserId();
    }
        
    // The progress overlay covers the root until each path below hides it.
    LoadingHelper.showProgress(context, rootContainer);
    try {
      ClassroomApi.getService().praiseResult(token,  taskResult.getResultId()).enqueue(new ApiCallback<ApiResponse<PraiseResult>>() {
        @Override
        public void onSuccess(Call<ApiResponse<PraiseResult>> call, Response<ApiResponse<PraiseResult>> response) {
           // With null data, the count and flag stay as they were, but the view is still
           // re-rendered and the overlay removed.
           if (response.body().data != null) {
              taskResult.setPraiseCount((long) response.body().data.getPraiseCount());
              taskResult.setIsPraised(1);
           }
                    
           renderResult();
           LoadingHelper.hide(rootContainer);
        }
                
        @Override
        public void onFailure(Call<ApiResponse<PraiseResult>> call, Throwable t) {
          String errorMessage = "";
          if (t.getMessage() != null) {
              errorMessage = t.getMessage();
          }
                    
          if (!(t instanceof RequestErrors.RequestException)) {
              errorMessage = getAppResources().getString(R.string.reqeust_failure_tip);
          }
                
          // On failure, the local praise state is untouched, so the screen keeps showing the
          // previous count and icon.
          ToastHelper.showError(context, errorMessage);
          LoadingHelper.hide(rootContainer);
        }
      });
    } catch (RequestErrors e) {
       e.printStackTrace();
       String errorMessage = "网络请求失败~";
       ToastHelper.showError(context, errorMessage);
       LoadingHelper.hide(rootContainer);
    }
  }
  
  /**
   * tag is the requested state, 1 to reserve and 0 to remove. On success it becomes the local flag
   * and the server's count replaces the local one, so the count is never changed locally by
   * itself.
   */
  private void toggleReserve(final int tag) {
	String token = "";
    if (UserSession.getInstance().getUserId() != null) {
       token = UserSession.getInstance().getUserId();
    }
    LoadingHelper.showProgress(context, rootContainer);
    try {
        ClassroomApi.getService().reserveResult(token,  taskResult.getResultId(), tag).enqueue(new ApiCallback<ApiResponse<ReserveResult>>() {
            @Override
            public void onSuccess(Call<ApiResponse<ReserveResult>> call, Response<ApiResponse<ReserveResult>> response) {
                if (response.body().data != null) {
                   taskResult.setReserveCount((long) response.body().data.getReserveCount());
                   taskResult.setIsReserved(tag);
                }
                // The re-render swaps the reserve icon and count to match the patched fields.
                renderResult();
                LoadingHelper.hide(rootContainer);
            }
                    
            @Override
            public void onFailure(Call<ApiResponse<ReserveResult>> call, Throwable t) {
                String errorMessage = "";
                if (t.getMessage() != null) {
                      errorMessage = t.getMessage();
                }
                    
                if (!(t instanceof RequestErrors.RequestException)) {
                    errorMessage = getAppResources().getString(R.string.reqeust_failure_tip);
                }
                    
                ToastHelper.showError(context, errorMessage);
                LoadingHelper.hide(rootContainer);
            }
        });
    } catch (RequestErrors e) {
        e.printStackTrace();
        String errorMessage = "网络请求失败~";
        ToastHelper.showError(context, errorMessage);
        LoadingHelper.hide(rootContainer);
    }
  }
  
  /**
   * Withdraws the submission by task id, then reopens it for editing. On success it opens the task
   * editor with the ids and the old content and attachments, then closes the current screen.
   */
  private void withdrawTask() {
	String token = "";
    if (UserSession.getInstance().getUserId() != null) {
      token = UserSession.getInstance().getUserId();
    }
    LoadingHelper.showProgress(context, rootContainer);
    try {
      // The raw ApiResponse type is used because the success path reads nothing from the body.
      ClassroomApi.getService().withdrawTask(token, taskId).enqueue(new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
          
          Intent intent = new Intent(context, NewTaskActivity.class);
          intent.putExtra("task_id", taskId);
          intent.putExtra("task_map_id", taskMapId);
          intent.putExtra("task_result_id", taskResult.getResultId());
          ToastUtils.showToast(context, "撤回成功");
          // Content is added only when non-empty, so for an empty answer the editor receives no
          // content extra at all.
          if (taskResult != null && !TextUtils.isEmpty(taskResult.getContent())) {
            intent.putExtra("task_content", taskResult.getContent());
          }
          
          if (taskResult != null && taskResult.getAttachments() !=null && taskResult.getAttachments().size() > 0) {
            // The attachment list goes as a Serializable list: the program's Attachments has no
            // Parceler class, so a wrapped list could not be parcelled into the Intent.
            intent.putExtra("task_attachment", new ArrayList<Attachments>(taskResult.getAttachments()));
          }
          
          context.startActivity(intent);
          LoadingHelper.hide(rootContainer);
          // Finishing is skipped if the fragment was detached while the request ran, since
          // getActivity then has no activity to finish.
          if (isAdded() && !getActivity().isFinishing()) {
            getActivity().finish();
          }
        }
                
        @Override
        public void onFailure(Call<ApiResponse> call, Throwable t) {
           String errorMessage = "";
           if (t.getMessage() != null) {
              errorMessage = t.getMessage();
           }
                    
           // Non-RequestException failures toast the generic text. Every RequestException,
           // whatever its message, instead shows a dialog saying grading has started and the
           // answer can no longer be withdrawn.
           if (!(t instanceof RequestErrors.RequestException)) {
               errorMessage = getResources().getString(R.string.reqeust_failure_tip);
               ToastHelper.showError(context, errorMessage);
           } else {
               DialogHelper.create(context).setCallback(new DialogHelper.DialogCallback() {
				@Override
				public void onConfirm() {
					DialogHelper.create(context).dismiss();
				}
			  }).setMessage("老师已经开始批改，不能撤回了~").show();
           }
                
           // The overlay is removed on both failure branches, so the screen stays usable for
           // another attempt.
           LoadingHelper.hide(rootContainer);
        }
      });
    } catch (RequestErrors e) {
       e.printStackTrace();
       String errorMessage = "网络请求失败~";
       ToastHelper.showError(context, errorMessage);
       LoadingHelper.hide(rootContainer);
    }
  }
}
