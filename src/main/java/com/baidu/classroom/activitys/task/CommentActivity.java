/*
 * Shows the paged comment list for one result, named by the "result_id" extra, and lets the user
 * post, reply to or delete comments. onCreate reads the id and builds the views, and initViews
 * starts the first load. Each load goes through loadComments, which resets pageIndex and
 * lastSyncTime before requestComments fetches a page; load-more calls requestComments directly for
 * the next page. The comments list is shared by reference with CommentAdapter, so callbacks edit
 * it and then notify the adapter. Row clicks set replyToUid and replyToName, sendComment reads and
 * clears them, and successful sends and deletes reload after one second.
 */
package com.baidu.classroom.activitys.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.time.ServerClock;
import com.baidu.classroom.model.comment.CommentModel;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.PageData;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.util.DateFormatter;
import com.baidu.skeleton.util.ImageLoader;
import com.baidu.skeleton.util.KeyboardUtils;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class CommentActivity extends SuperActivity {
	private Context context;
	/**
	 * Id of the result whose comments are shown; 0 when the extra is missing, and sent as is with
	 * every fetch and post.
	 */
	private long resultId;
	private LayoutInflater inflater;
	private ListView listView;
	private CommentAdapter adapter;
	private ArrayList<CommentModel> comments = new ArrayList<CommentModel>();
	private View rootView;
	private TextView titleView;
	private TextView headerTitle;
	private PullToRefreshAutoListView refreshList;
	private RelativeLayout statusLayout;
	private RelativeLayout contentLayout;
	/**
	 * Rows asked for per page; with 45 comments in total, pages 1 to 3 bring 20, 20 and 5.
	 */
	private int pageSize = 20;
	/**
	 * Next page to request, counted from 1; reset to 1 by loadComments and advanced in onSuccess
	 * only when the list still held fewer rows than the total.
	 */
	private int pageIndex = 1;
	/**
	 * Server time at which the current load began; sent with every page request and compared in
	 * onSuccess so that replies from an earlier load are dropped.
	 */
	private long lastSyncTime;
	private EditText commentEdit;
	private TextView sendButton;
	/**
	 * User id the next comment replies to, or null for a plain comment; set and cleared by row
	 * clicks, and cleared after a successful send.
	 */
	private String replyToUid;
	private String replyToName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Intent intent = getIntent();
		if (intent != null) {
			resultId = intent.getLongExtra("result_id", 0);
		}
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment_list);
		initViews();
	}

	private void initViews() {
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		titleView = (TextView) findViewById(R.id.title_center_tv);
		titleView.setText("评论详情");
		commentEdit = (EditText) findViewById(R.id.comment_edit);
		commentEdit.clearFocus();
		sendButton = (TextView) findViewById(R.id.send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null text is sent as an empty string; replyToUid is read at click time, so a
				// reply target chosen in the adapter applies to this send.
				String content = commentEdit.getText() == null ? "" : commentEdit.getText().toString();
				sendComment(content, replyToUid);
			}
		});
		contentLayout = (RelativeLayout) findViewById(R.id.content_ll);
		statusLayout = (RelativeLayout) findViewById(R.id.status_ll);
		refreshList = (PullToRefreshAutoListView) findViewById(R.id.pull_to_refresh);
		listView = refreshList.getRefreshableView();
		// The list itself takes no focus or clicks; each row's root view gets its own click
		// listener in bindView.
		listView.setFocusable(false);
		listView.setClickable(false);
		listView.setAddStatesFromChildren(false);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(0xffefefef));
		listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		// headerTitle is filled here and later rewritten with the server's total count in
		// onSuccess.
		addHeaderView();
		adapter = new CommentAdapter(context, comments);
		listView.setAdapter(adapter);
		// Pull-down starts over from page 1, while load-more fetches the current pageIndex without
		// resetting anything.
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComments(false);
			}

			@Override
			public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
				requestComments();
			}
		});
		loadComments(false);
	}

	private View addHeaderView() {
		View v = inflater.inflate(R.layout.common_view_simple_text_header, listView, false);
		headerTitle = (TextView) v.findViewById(R.id.title);
		View line = v.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);
		headerTitle.setText("评论");
		listView.addHeaderView(v);
		return v;
	}

	/**
	 * 删除评论后调用，自动拉取最新列表
	 * 还有两种情况需要调用此接口：刷新和发表评论后
	 * 
	 * @param delay
	 *            是否需要等待处理：为true时会延迟1秒
	 */
	private void loadComments(boolean delay) {
		pageIndex = 1;
		lastSyncTime = ServerClock.now();
		// The full loading view appears only when nothing is listed, so a refresh keeps existing
		// rows visible until the new page 1 replaces them.
		if (comments.size() <= 0) {
			LoadingHelper.showLoading(context, statusLayout);
		}
		if (delay) {
			// During the one-second wait pageIndex is already 1, and lastSyncTime is taken again
			// below, so any reply to a request sent before or during the wait no longer matches
			// and is dropped.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lastSyncTime = ServerClock.now();
					requestComments();
				}
			}, 1000);
		} else {
			this.requestComments();
		}
	}

	private void clearComments() {
		comments.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches page pageIndex of the list as of lastSyncTime; an empty user id is sent when the
	 * session has none.
	 */
	private void requestComments() {
		String vid = "";
		if (UserSession.getInstance().getUserId() != null) {
			vid = UserSession.getInstance().getUserId();
		}
		// Page and time are captured at send time so onSuccess can tell whether a refresh has
		// moved on since. Example: a load-more for page 3 is in flight when the user pulls to
		// refresh; pageIndex becomes 1, the old reply sees 3 != 1 and is ignored.
		final int requestedPage = pageIndex;
		final long requestedTime = lastSyncTime;
		try {
			ClassroomApi.getService().fetchComments(vid, resultId, lastSyncTime, pageIndex, pageSize).enqueue(new ApiCallback<ApiResponse<PageData<List<CommentModel>>>>() {
				@Override
				public void onSuccess(Call<ApiResponse<PageData<List<CommentModel>>>> apiCall, Response<ApiResponse<PageData<List<CommentModel>>>> response) {
					// A reply for a page or load that is no longer current is dropped.
					if (requestedPage != pageIndex || requestedTime != lastSyncTime) {
						return;
					}
					if (pageIndex == 1) {
						comments.clear();
					}
					// Rows are appended only while fewer than the server's total are held; if the
					// list already has that many, the page is ignored and pageIndex stays put.
					// Example: total 45 with 40 held, page 3 adds 5 rows and pageIndex becomes 4.
					int oldTotal = comments.size();
					int total = response.body().data.total_num;
					headerTitle.setText("评论(" + total + ")");
					if (oldTotal < total) {
						List<CommentModel> list = response.body().data.list;
						pageIndex++;
						if (list != null) {
							comments.addAll(list);
						}
						refreshAdapter();
						LoadingHelper.hideLoading(statusLayout);
					}
					// An empty result swaps the list for the empty-state view and hides the
					// load-more footer.
					if (comments == null || comments.size() == 0) {
						clearComments();
						LoadingHelper.showEmpty(context, statusLayout, "还没有数据~");
						refreshList.hideFooter();
					}
					adapter.notifyDataSetChanged();
					refreshList.onRefreshComplete();
					refreshList.onLoadMoreComplete();
					// 根据 加载的数据量判断是否还有更多
					if (comments.size() >= total) {
						refreshList.setHasMore(false);
					} else {
						refreshList.setHasMore(true);
					}
				}

				@Override
				public void onFailure(Call<ApiResponse<PageData<List<CommentModel>>>> apiCall, Throwable error) {
					// A RequestException's own message is shown as it is; any other error shows
					// the generic failure string.
					String msg = error.getMessage() == null ? "" : error.getMessage();
					if (!(error instanceof RequestErrors.RequestException)) {
						msg = getResources().getString(R.string.reqeust_failure_tip);
					}
					// With rows already listed, the error is a toast and the rows stay; with none,
					// the error view fills statusLayout.
					if (comments.size() > 0) {
						ToastHelper.show(context, msg);
					} else {
						clearComments();
						LoadingHelper.showError(context, statusLayout, msg);
					}
					refreshList.onRefreshComplete();
					refreshList.onLoadMoreComplete();
					refreshList.hideFooter();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			clearComments();
			refreshList.onRefreshComplete();
			refreshList.onLoadMoreComplete();
			refreshList.hideFooter();
			LoadingHelper.showException(context, statusLayout, "获取列表异常~");
		}
	}

	/**
	 * Shows the keyboard for editText after 300 ms, but only while the activity is not finishing
	 * and the window's soft input mode is not STATE_VISIBLE. The Timer fires once on its own
	 * thread and cancels itself after that run.
	 */
	private void showSoftInputDelayed(final EditText editText) {
		if ((this != null && !this.isFinishing())
				&& getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					KeyboardUtils.showSoftInput(editText);
					timer.cancel();
				}
			}, 300);
		}
	}

	/**
	 * Deletes the comment with this id while contentLayout shows a progress view. On success the
	 * list reloads from page 1 after one second; on failure a toast is shown and the rows stay as
	 * they were.
	 */
	private void deleteComment(final long commentId) {
		LoadingHelper.showProgress(context, contentLayout);
		String vid = "";
		if (UserSession.getInstance().getUserId() != null) {
			vid = UserSession.getInstance().getUserId();
		}
		try {
			ClassroomApi.getService().removeComment(vid, commentId).enqueue(new ApiCallback<ApiResponse>() {
				@Override
				public void onSuccess(Call<ApiResponse> apiCall, Response<ApiResponse> response) {
					LoadingHelper.hideLoading(contentLayout);
					loadComments(true);
				}

				@Override
				public void onFailure(Call<ApiResponse> apiCall, Throwable error) {
					String msg = error.getMessage() == null ? "" : error.getMessage();
					if (!(error instanceof RequestErrors.RequestException)) {
						msg = getResources().getString(R.string.reqeust_failure_tip);
					}
					ToastHelper.show(context, msg);
					LoadingHelper.hideLoading(contentLayout);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "删除评论失败~";
			ToastHelper.show(context, msg);
			LoadingHelper.hideLoading(contentLayout);
		}
	}

	/**
	 * Posts content on resultId, as a reply to replyUid when that is not null. On success the list
	 * reloads after one second, the input is emptied with the keyboard kept up, and the reply
	 * target and hint return to their defaults; on failure the text and target are kept, so
	 * sending again repeats the same post.
	 */
	private void sendComment(String content, String replyUid) {
		LoadingHelper.showProgress(context, contentLayout);
		String vid = "";
		if (UserSession.getInstance().getUserId() != null) {
			vid = UserSession.getInstance().getUserId();
		}
		try {
			ClassroomApi.getService().addComment(vid, resultId, content, replyUid).enqueue(new ApiCallback<ApiResponse>() {
				@Override
				public void onSuccess(Call<ApiResponse> apiCall, Response<ApiResponse> response) {
					LoadingHelper.hideLoading(contentLayout);
					loadComments(true);
					commentEdit.setText("");
					KeyboardUtils.showSoftInput(commentEdit);
					replyToUid = null;
					replyToName = null;
					commentEdit.setHint("输入评论内容（200字）");
				}

				@Override
				public void onFailure(Call<ApiResponse> apiCall, Throwable error) {
					String msg = error.getMessage() == null ? "" : error.getMessage();
					if (!(error instanceof RequestErrors.RequestException)) {
						msg = getResources().getString(R.string.reqeust_failure_tip);
					}
					ToastHelper.show(context, msg);
					LoadingHelper.hideLoading(contentLayout);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "发表评论失败~";
			ToastHelper.show(context, msg);
			LoadingHelper.hideLoading(contentLayout);
		}
	}

	/**
	 * Row adapter over the activity's comments list, held by the same reference, so the list view
	 * learns of changes through notifyDataSetChanged. As an inner class it reads and writes the
	 * activity's reply fields and calls deleteComment.
	 */
	public class CommentAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CommentModel> data;
		private LayoutInflater inflater;

		@Override
		public Object getItem(int position) {
			return this.getComment(position);
		}

		public CommentAdapter(Context context, ArrayList<CommentModel> data) {
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		public CommentModel getComment(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they do not follow a comment when the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v = null;
			// A recycled view is reused only if it carries a ViewHolder tag, which is set after
			// each bind below.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.view_comment_list_item, parent, false);
				holder.nameView = (TextView) v.findViewById(R.id.tvItemName);
				holder.timeView = (TextView) v.findViewById(R.id.create_time);
				holder.contentView = (TextView) v.findViewById(R.id.content);
				holder.expandView = (TextView) v.findViewById(R.id.show_all);
				holder.avatarView = (ImageView) v.findViewById(R.id.headportait_iv);
				holder.rootView = v;
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			bindView(holder, position);
			v.setTag(holder);
			return v;
		}

		/**
		 * Fills a row from data at childPosition and wires its clicks; runs on each getView, so
		 * texts and listeners are reset for the new model.
		 */
		private void bindView(final ViewHolder holder, final int childPosition) {
			final CommentModel model = data.get(childPosition);
			if (!TextUtils.isEmpty(model.getName())) {
				holder.nameView.setText(model.getName());
			} else {
				holder.nameView.setText("");
			}
			if (!TextUtils.isEmpty(model.getContent())) {
				if (TextUtils.isEmpty(model.getReplyName())) {
					holder.contentView.setText(model.getContent());
				} else {
					holder.contentView.setText("回复" + model.getReplyName() + ":" + model.getContent());
				}
			} else {
				holder.contentView.setText("");
			}
			// createTime is taken as seconds and multiplied by 1000 for Date, so 1,600,000,000
			// becomes 1,600,000,000,000 ms; 0 leaves the time blank.
			if (model.getCreateTime() != 0) {
				holder.timeView.setText(DateFormatter.format(new Date(model.getCreateTime() * 1000)));
			} else {
				holder.timeView.setText("");
			}
			// Lines are unlimited before layout so the listener measures the full text, not a
			// two-line clamp left by the previous row.
			holder.contentView.setMaxLines(Integer.MAX_VALUE);
			final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The first measured line count is cached on the model and reused on later
					// binds. Example: a five-line comment shows 2 lines and the expand toggle
					// while collapsed, while a two-line one hides the toggle.
					int lineCount = holder.contentView.getLineCount();
					if (model.getLineCount() == 0) {
						model.setLineCount(lineCount);
					}
					if (model.getLineCount() > 2) {
						holder.expandView.setVisibility(View.VISIBLE);
						if (model.isExpanded()) {
							holder.contentView.setMaxLines(Integer.MAX_VALUE);
							holder.expandView.setText("收起");
						} else {
							holder.contentView.setMaxLines(2);
							holder.expandView.setText("查看全文");
						}
					} else {
						holder.expandView.setVisibility(View.GONE);
					}
					// The listener removes the holder's current listener after running, so the
					// check happens once per bind.
					ViewTreeObserver vto = holder.contentView.getViewTreeObserver();
					if (vto.isAlive()) {
						vto.removeGlobalOnLayoutListener(holder.layoutListener);
					}
				}
			};
			// Toggles between 2 lines and unlimited, storing the state on the model so it survives
			// recycling and rebinding.
			holder.expandView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (model.isExpanded()) {
						holder.contentView.setMaxLines(2);
						holder.expandView.setText("查看全文");
						model.setExpanded(false);
					} else {
						holder.contentView.setMaxLines(Integer.MAX_VALUE);
						holder.expandView.setText("收起");
						model.setExpanded(true);
					}
				}
			});
			if (model.getAvatar() != null) {
				ImageLoader.display(context, model.getAvatar(), R.drawable.base_portrait_default, holder.avatarView);
			} else {
				holder.avatarView.setImageResource(R.drawable.base_portrait_default);
			}
			// A recycled holder may still have the listener of the row it showed before; it is
			// removed and replaced, so only the current model's listener runs.
			ViewTreeObserver vto = holder.contentView.getViewTreeObserver();
			if (holder.layoutListener == null) {
				holder.layoutListener = listener;
			} else {
				if (vto.isAlive()) {
					vto.removeGlobalOnLayoutListener(holder.layoutListener);
				}
				holder.layoutListener = listener;
			}
			if (vto.isAlive()) {
				vto.addOnGlobalLayoutListener(holder.layoutListener);
			}
			holder.rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String vid = "";
					if (UserSession.getInstance().getUserId() != null) {
						vid = UserSession.getInstance().getUserId();
					}
					// Own comments, matched on user id ignoring case, ask for delete confirmation;
					// other rows toggle the reply target.
					if (model.getUserId() != null && model.getUserId().equalsIgnoreCase(vid)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("删除此条评论？");
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteComment(model.getId());
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					} else {
						// While a reply target is set, clicking any other person's comment clears
						// it instead of switching; the next click then sets the new target.
						if (replyToUid != null) {
							replyToUid = null;
							replyToName = null;
							commentEdit.setHint("输入评论内容（200字）");
							KeyboardUtils.showSoftInput(commentEdit);
						} else {
							replyToUid = model.getUserId();
							replyToName = model.getName();
							commentEdit.setHint("回复:" + model.getName());
							showSoftInputDelayed(commentEdit);
						}
					}
				}
			});
		}

		private class ViewHolder {
			private View rootView;
			private TextView nameView;
			private TextView timeView;
			private TextView contentView;
			private TextView expandView;
			private ImageView avatarView;
			/**
			 * Listener currently registered for this row, kept so a later bind or its own run can
			 * remove it.
			 */
			private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
		}
	}
}
