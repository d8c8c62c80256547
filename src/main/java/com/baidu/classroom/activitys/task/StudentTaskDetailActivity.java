/*
 * Shows a student one task: a list header with its title, type, times, content and attachments,
 * then a list of TaskBack entries, and a bottom button that starts or redoes the task. onCreate
 * reads the ids and flags from the Intent, builds the list and its header, shows a loading state
 * and calls loadTasks. loadTasks fetches the task, and the back list too unless taskIsMissed is 1,
 * then stores them in task and backs and calls refreshViews, which redraws the header, list and
 * button. For a missed task the button asks for confirmation and calls submitTask, which gets a
 * task map id from the server before opening NewTaskActivity; otherwise the button opens
 * NewTaskActivity directly. The static instance, set in onCreate and cleared in onDestroy, lets
 * finishActivity close the screen from outside.
 */
package com.baidu.classroom.activitys.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.adapter.task.TaskBackAdapter;
import com.baidu.classroom.blocks.attachment.views.AttachmentViewGroup;
import com.baidu.classroom.model.task.TaskBack;
import com.baidu.classroom.model.task.Task;
import com.baidu.classroom.model.task.TaskMapResult;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.classroom.utils.AttachmentConverter;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.network.ApiCallback;
import com.baidu.skeleton.network.ApiResponse;
import com.baidu.skeleton.network.RequestErrors;
import com.baidu.skeleton.network.parallel.ParallelCallback;
import com.baidu.skeleton.network.parallel.ParallelCaller;
import com.baidu.skeleton.util.DateFormatter;
import com.baidu.skeleton.widget.ConfirmDialog;
import com.baidu.skeleton.widget.LoadingDialog;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StudentTaskDetailActivity extends SuperActivity {

	/**
	 * Holds the latest created screen so finishActivity can close it without a reference;
	 * onDestroy sets it back to null.
	 */
	private static StudentTaskDetailActivity instance;
	private Context context;

	private LayoutInflater inflater;

	private long taskId;
	private long taskMapId;
	private Task task;
	/**
	 * bindTask maps it to the button: 2 gives the redo label, 0 or 1 the do-task label, and any
	 * other value hides the button.
	 */
	private int taskStatus;
	/**
	 * Defaults to 2 when the Intent has no value; 1 makes loadTasks skip the back list and makes
	 * the button go through the confirm dialog and submitTask.
	 */
	private int taskIsMissed = 2;
	private boolean hideBottomBar;

	private PullToRefreshAutoListView refreshListView;
	private ListView listView;
	private TaskBackAdapter adapter;
	/**
	 * The same list object is handed to the adapter in initViews, and the code changes it only
	 * with clear and addAll, each followed by notifyDataSetChanged.
	 */
	private ArrayList<TaskBack> backs = new ArrayList<TaskBack>();
	private RelativeLayout contentLayout;
	private RelativeLayout statusLayout;
	private TextView submitButton;
	private LinearLayout headerView;
	private LinearLayout headerContainer;
	private TextView titleText;
	private TextView typeText;
	private TextView createTimeText;
	private TextView expiryText;
	private TextView contentText;
	private AttachmentViewGroup attachmentGroup;

	/**
	 * Does nothing when no screen is alive or the current one is already finishing.
	 */
	public static void finishActivity() {
		if (instance != null && !instance.isFinishing()) {
			instance.finish();
		}
	}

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
		setContentView(R.layout.activity_student_task_detail);

		// Missing extras fall back to task_id 0, task_map_id 0, status 0, missed flag 2 and a
		// visible bottom bar.
		Intent intent = getIntent();
		if (intent != null) {
			taskId = intent.getLongExtra("task_id", 0L);
			taskMapId = intent.getLongExtra("task_map_id", 0L);
			taskStatus = intent.getIntExtra("task_status", 0);
			taskIsMissed = intent.getIntExtra("task_is_missed", 2);
			hideBottomBar = intent.getBooleanExtra("hide_bottom_bar", false);
		}

		// initViews must run first because initHeader adds its header through
		// listView.addHeaderView, and listView is only assigned there.
		initViews();

		initHeader();

		LoadingHelper.showLoading(context, statusLayout);

		loadTasks();
	}

	/**
	 * Inflates the header against listView without attaching it, so it gets list layout params
	 * before addHeaderView adds it. It stays hidden (inner container gone, whole header invisible)
	 * until bindTask has a task.
	 */
	private void initHeader() {
		headerView = (LinearLayout) inflater.inflate(R.layout.view_student_task_detail_header, listView, false);
		headerView.setClickable(false);
		listView.addHeaderView(headerView);
		/* header view */
		headerContainer = (LinearLayout) headerView.findViewById(R.id.task_tack_header_ll);
		attachmentGroup = (AttachmentViewGroup) headerView.findViewById(R.id.attachment_view_group);
		contentText = (TextView) headerView.findViewById(R.id.task_connte_tv);
		expiryText = (TextView) headerView.findViewById(R.id.task_expiry_time_tv);
		typeText = (TextView) headerView.findViewById(R.id.task_type_tv);
		createTimeText = (TextView) headerView.findViewById(R.id.task_create_time_tv);
		titleText = (TextView) headerView.findViewById(R.id.task_title_tv);

		setHeaderHidden(true);
		headerView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fills the header from task and shows the inner header container only when backs is
	 * non-empty. Times are seconds and are multiplied by 1000 for Date, so 1500000000 becomes
	 * 1500000000000 ms. A creation time of 0 leaves that text unchanged, and an expiry time of 0
	 * shows the no-limit text.
	 */
	private void bindTask() {
		if (task != null) {
			headerView.setVisibility(View.VISIBLE);
			// content
			if (task.getContent() != null && !task.getContent().equalsIgnoreCase("")) {
				contentText.setVisibility(View.VISIBLE);
				contentText.setText(task.getContent());
			} else {
				contentText.setVisibility(View.GONE);
			}
			// type
			typeText.setText(task.getTypeName() + "." + task.getTypeDetail());
			// create time
			if (task.getCreateTime() != 0) {
				createTimeText.setText(DateFormatter.format(new Date(task.getCreateTime() * 1000L)));
			}
			// expiry time
			if (task.getExpiryTime() != 0) {
				expiryText.setText(DateFormatter.format(new Date(task.getExpiryTime() * 1000L)));
			} else {
				expiryText.setText("无限制");
			}
			// title
			titleText.setText(task.getTitle());
			// attachments
			if (task.getAttachments() != null && task.getAttachments().size() != 0) {
				attachmentGroup.setAttachmentList(AttachmentConverter.convert(task.getAttachments()));
				attachmentGroup.setVisibility(View.VISIBLE);
			} else {
				attachmentGroup.setVisibility(View.GONE);
			}
		} else {
			headerView.setVisibility(View.INVISIBLE);
		}
		/* list header view */
		if (backs.size() > 0) {
			setHeaderHidden(false);
		} else {
			setHeaderHidden(true);
		}
		/* bottom bar */
		taskStatus = task.getStatus();
		// Example: status 2 shows the redo label, status 1 the do-task label, status 3 hides the
		// button; hideBottomBar hides it whatever the status.
		if (!hideBottomBar) {
			if (taskStatus == 2) {
				submitButton.setVisibility(View.VISIBLE);
				submitButton.setText("重做任务");
			} else if (taskStatus == 0 || taskStatus == 1) {
				submitButton.setVisibility(View.VISIBLE);
				submitButton.setText("做任务");
			} else {
				submitButton.setVisibility(View.GONE);
			}
		} else {
			submitButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles only headerContainer, not headerView; the two visibilities are set separately.
	 */
	private void setHeaderHidden(boolean hide) {
		if (hide) {
			headerContainer.setVisibility(View.GONE);
		} else {
			headerContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets a transparent selector and dividers, with the divider height taken from a dimension
	 * resource. A pull refresh calls loadTasks again, and load-more does nothing.
	 */
	private void initViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.content_ll);
		statusLayout = (RelativeLayout) findViewById(R.id.status_ll);
		refreshListView = (PullToRefreshAutoListView) findViewById(R.id.pull_to_refresh);
		listView = refreshListView.getRefreshableView();
		listView.setFocusable(false);
		listView.setClickable(false);
		listView.setSelector(new ColorDrawable(0));
		listView.setAddStatesFromChildren(false);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(0));
		listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		adapter = new TaskBackAdapter(this, backs);
		listView.setAdapter(adapter);
		submitButton = (TextView) findViewById(R.id.submit_btn_tv);

		refreshListView.removeFooter();
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTasks();
			}

			@Override
			public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
			}
		});

		// Initial label from the Intent status; bindTask replaces it once the task loads.
		if (taskStatus == 2) {
			submitButton.setText("重做任务");
		} else {
			submitButton.setText("做任务");
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missed task (flag 1) must first be confirmed and converted through submitTask.
				// Any other value opens NewTaskActivity with the current ids.
				if (taskIsMissed == 1) {
					ConfirmDialog.create(context).setListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							submitTask();
							ConfirmDialog.create(context).dismiss();
						}

						@Override
						public void onCancel() {
							ConfirmDialog.create(context).dismiss();
						}
					}).setMessage("是否开始做任务，确定后任务将移至“课堂任务”，请按老师要求完成！").show();
				} else {
					Intent intent = new Intent(context, NewTaskActivity.class);
					intent.putExtra("task_id", taskId);
					intent.putExtra("task_map_id", taskMapId);
					// The content of the first back, if there is one and it is not null, is passed
					// so the next screen can start from it.
					if (backs.size() > 0) {
						TaskBack back = backs.get(0);
						if (back.getContent() != null) {
							intent.putExtra("task_content", back.getContent());
						}
					}
					context.startActivity(intent);
				}
			}
		});

		// Adds an empty spacer under the list, its height taken from a dimension resource.
		View spaceFooter = new View(context);
		spaceFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources()
				.getDimension(R.dimen.list_view_space_footer_view_height)));
		listView.addFooterView(spaceFooter);

		if (hideBottomBar) {
			submitButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismisses the LoadingDialog for this context when the screen closes.
		LoadingDialog.create(context).dismiss();

		instance = null;
	}

	/**
	 * Used only when loading fails with no task on screen. It empties the list and hides the whole
	 * header with GONE, unlike the INVISIBLE used in initHeader.
	 */
	private void clearTasks() {
		backs.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		headerView.setVisibility(View.GONE);
	}

	/**
	 * bindTask sets headerView's visibility again from task.
	 */
	private void refreshViews() {
		headerView.setVisibility(View.VISIBLE);
		bindTask();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadTasks() {
		// Falls back to an empty user id when the session has none.
		String userId = "";
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}

		try {
			Call[] calls;
			// ParallelCaller returns responses in call order, so index 0 is always the task and
			// index 1 the back list, which exists only in the two-call case.
			if (taskIsMissed == 1) {
				calls = new Call[] { ClassroomApi.ApiClientFactory().getTask(userId, taskId, taskIsMissed) };
			} else {
				calls = new Call[] { ClassroomApi.ApiClientFactory().getTask(userId, taskId, taskIsMissed), ClassroomApi.ApiClientFactory().getTaskBacks(userId, taskId) };
			}
			new ParallelCaller(calls, new ParallelCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(Call[] callList, retrofit2.Response[] response) {
					retrofit2.Response<ApiResponse<Task>> dataResponse = response[0];
					// backs is replaced only when the back list was requested, so a missed task
					// keeps whatever was already in it.
					if (taskIsMissed != 1) {
						retrofit2.Response<ApiResponse<List<TaskBack>>> extrasResponse = response[1];
						backs.clear();
						if (extrasResponse.body().data != null) {
							backs.addAll(extrasResponse.body().data);
						}
					}
					Task loaded = dataResponse.body().data;
					if (loaded == null) {
						// The new back list still shows under the old task; the rest is onError's.
						if (task != null) {
							refreshViews();
						}
						// A plain Exception is not a RequestException, so onError shows the
						// generic failure text.
						onError(callList, new Exception());
						return;
					}
					// The server's status and map id overwrite the Intent values, so the button
					// and NewTaskActivity use the fetched map id.
					task = loaded;
					taskStatus = task.getStatus();
					taskMapId = task.getTaskMapId();
					refreshViews();
					refreshListView.onRefreshComplete();
					LoadingHelper.hideLoading(statusLayout);
				}

				@Override
				public void onError(Call[] call, Throwable t) {
					// Only a RequestException's own message is shown; any other throwable shows
					// the generic failure string.
					String errorMessage = t.getMessage() == null ? "" : t.getMessage();
					errorMessage = (t instanceof RequestErrors.RequestException) ? errorMessage : getResources().getString(R.string.reqeust_failure_tip);
					// A task already on screen stays and the error shows as a toast; with no task,
					// the content is cleared and the status layout shows the error.
					if (task != null) {
						ToastHelper.showToast(context, errorMessage);
						LoadingHelper.hideLoading(statusLayout);
					} else {
						clearTasks();
						LoadingHelper.showError(context, statusLayout, errorMessage);
					}
					refreshListView.onRefreshComplete();
				}
			}).start();
		} catch (Exception e) {
			// Reached when building or starting the calls throws; it splits into the same two
			// cases as onError.
			e.printStackTrace();
			String errorMessage = "获取详情异常~";
			if (task != null) {
				ToastHelper.showToast(context, errorMessage);
				LoadingHelper.hideLoading(statusLayout);
			} else {
				clearTasks();
				LoadingHelper.showError(context, statusLayout, errorMessage);
			}
			refreshListView.onRefreshComplete();
		}
	}

	/**
	 * Shows progress over the content, asks the server for the task map of taskId, and on success
	 * opens NewTaskActivity with the returned map id. If the data is null, only the progress is
	 * hidden.
	 */
	private void submitTask() {
		LoadingHelper.showProgress(context, contentLayout);

		String userId = "";
		if (UserSession.getInstance().getUserId() != null) {
			userId = UserSession.getInstance().getUserId();
		}

		try {
			Call<ApiResponse<TaskMapResult>> call = ClassroomApi.ApiClientFactory().getTaskMap(userId, taskId);
			call.enqueue(new ApiCallback<ApiResponse<TaskMapResult>>() {
				@Override
				public void onSuccess(Call<ApiResponse<TaskMapResult>> call, Response<ApiResponse<TaskMapResult>> response) {
					LoadingHelper.hideLoading(contentLayout);
					if (response.body().data != null) {
						Intent intent = new Intent(context, NewTaskActivity.class);
						intent.putExtra("task_id", taskId);
						intent.putExtra("task_map_id", response.body().data.getTaskMapId());
						context.startActivity(intent);
					}
				}

				@Override
				public void onError(Call<ApiResponse<TaskMapResult>> call, Throwable t) {
					String errorMessage = t.getMessage() == null ? "" : t.getMessage();
					errorMessage = (t instanceof RequestErrors.RequestException) ? errorMessage : getResources().getString(R.string.reqeust_failure_tip);
					ToastHelper.showToast(context, errorMessage);
					LoadingHelper.hideLoading(contentLayout);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			String errorMessage = "变更任务状态失败~";
			ToastHelper.showToast(context, errorMessage);
			LoadingHelper.hideLoading(contentLayout);
		}
	}

}
