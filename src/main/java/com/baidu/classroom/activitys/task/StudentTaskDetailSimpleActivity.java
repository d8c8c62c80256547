/*
 * Shows one task read-only. onCreate takes task_id from the Intent, and loadTask fetches the task
 * with the missed flag fixed at 2; bindTask then fills the title, type, times, content and
 * attachments. A pull refresh repeats loadTask. On failure, a task already shown stays and a toast
 * appears; with no task, the content root is hidden and the status layout shows the error. The
 * static instance is set in onCreate and cleared in onDestroy.
 */
package com.baidu.classroom.activitys.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.blocks.attachment.views.AttachmentViewGroup;
import com.baidu.classroom.model.task.Task;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.PullToRefreshScrollView;
import com.baidu.classroom.utils.AttachmentConverter;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.network.ApiCallback;
import com.baidu.skeleton.network.ApiResponse;
import com.baidu.skeleton.network.RequestErrors;
import com.baidu.skeleton.util.DateFormatter;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class StudentTaskDetailSimpleActivity extends SuperActivity {

	private static StudentTaskDetailSimpleActivity instance;
	private Context context;
	private LayoutInflater inflater;

	private long taskId;
	private Task task;

	private LinearLayout rootLayout;
	private RelativeLayout statusLayout;
	private PullToRefreshScrollView refreshView;

	private LinearLayout headerLayout;

	private TextView titleText;
	private TextView typeText;
	private TextView createTimeText;
	private TextView expiryText;
	private AttachmentViewGroup attachmentGroup;
	
	private TextView resultText;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		instance = this;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_student_task_detail_simple);

		Intent intent = getIntent();
		if (intent != null) {
			// Falls back to task id 0 when the extra is missing.
			taskId = intent.getLongExtra("task_id", 0);
		}

		initViews();

		LoadingHelper.showLoading(context, statusLayout);

		loadTask();

	}

	private void initViews() {
		statusLayout = (RelativeLayout) findViewById(R.id.status_ll);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh);
		rootLayout = (LinearLayout) findViewById(R.id.root_container_ll);

		headerLayout = (LinearLayout) findViewById(R.id.header_container_ll);
		// Registering an empty listener makes the header clickable, so it takes its own taps and
		// does nothing with them.
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		typeText = (TextView) findViewById(R.id.task_type_tv);
		titleText = (TextView) findViewById(R.id.task_title_tv);
		expiryText = (TextView) findViewById(R.id.task_expiry_time_tv);
		createTimeText = (TextView) findViewById(R.id.task_create_time_tv);
		resultText = (TextView) findViewById(R.id.task_restlt_connte_tv);
		attachmentGroup = (AttachmentViewGroup) findViewById(R.id.attachment_view_group);

		// A pull refresh repeats the same single request.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadTask();
			}

			@Override
			public void onLoadMore(PullToRefreshBase<ScrollView> refreshView) {
			}
		});

		LoadingHelper.showLoading(context, statusLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		instance = null;
	}

	/**
	 * The root is made visible even when task is null; in that case every field keeps what it
	 * showed before. Times are seconds multiplied by 1000 for Date, and an expiry time of 0 shows
	 * the no-limit text.
	 */
	private void bindTask() {
		rootLayout.setVisibility(View.VISIBLE);
		if (task != null) {
			/* header info */
			typeText.setText(task.getTypeName() + "." + task.getTypeDetail());
			if (task.getCreateTime() != 0) {
				createTimeText.setText(DateFormatter.format(new Date(task.getCreateTime() * 1000L)));
			}
			if (task.getExpiryTime() != 0) {
				expiryText.setText(DateFormatter.format(new Date(task.getExpiryTime() * 1000L)));
			} else {
				expiryText.setText("无限制");
			}
			titleText.setText(task.getTitle());
			/* result content */
			if (task.getContent() != null && !task.getContent().equalsIgnoreCase("")) {
				resultText.setVisibility(View.VISIBLE);
				resultText.setText(task.getContent());
			} else {
				resultText.setVisibility(View.GONE);
			}
			/* attachments */
			if (task.getAttachments() != null && task.getAttachments().size() != 0) {
				attachmentGroup.setAttachmentList(AttachmentConverter.convert(task.getAttachments()));
				attachmentGroup.setVisibility(View.VISIBLE);
			} else {
				attachmentGroup.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the content root is hidden; the status layout then shows the error in its place.
	 */
	private void hideContent() {
		rootLayout.setVisibility(View.GONE);
	}

	private void loadTask() {
		String userId = "";
		// Falls back to an empty user id when the session has none.
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}

		try {
			// The missed flag is always 2 here, the same as the detail screen's default.
			Call<ApiResponse<Task>> call = ClassroomApi.ApiClientFactory().getTask(userId, taskId, 2);
			call.enqueue(new ApiCallback<ApiResponse<Task>>() {
				@Override
				public void onSuccess(Call<ApiResponse<Task>> call, Response<ApiResponse<Task>> response) {
					// The task is replaced even when data is null, so a later failure then takes
					// the no-task path and hides the content.
					task = response.body().data;
					bindTask();

					LoadingHelper.hideLoading(statusLayout);
					refreshView.onRefreshComplete();
				}

				@Override
				public void onError(Call<ApiResponse<Task>> call, Throwable t) {
					// Only a RequestException's own message is shown; anything else shows the
					// generic failure string.
					String errorMessage = t.getMessage() == null ? "" : t.getMessage();
					errorMessage = (t instanceof RequestErrors.RequestException) ? errorMessage : getResources().getString(R.string.reqeust_failure_tip);
					if (task != null) {
						ToastHelper.showToast(context, errorMessage);
						LoadingHelper.hideLoading(statusLayout);
					} else {
						hideContent();
						LoadingHelper.showError(context, statusLayout, errorMessage);
					}
					refreshView.onRefreshComplete();
				}
			});

		} catch (Exception e) {
			// Reached when creating or enqueuing the call throws; it handles the error the same
			// way as onError.
			e.printStackTrace();
			String errorMessage = "获取详情异常~";
			if (task != null) {
				ToastHelper.showToast(context, errorMessage);
				LoadingHelper.hideLoading(statusLayout);
			} else {
				hideContent();
				LoadingHelper.showError(context, statusLayout, errorMessage);
			}
			refreshView.onRefreshComplete();
		}
	}

}
