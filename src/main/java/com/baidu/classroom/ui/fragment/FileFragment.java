/*
 * Shows one folder level of the user's cloud files as a paged pull-to-refresh list. Tapping a
 * folder opens MyCloudFileActivity for it, and tapping a file opens it in AttachBrowser.
 * refreshFiles stamps folderId with the server time and resets pageIndex to 1, while loadFiles
 * requests page pageIndex of pageSize rows under the parent file's id. Each success appends rows
 * and advances the page until total_num is reached, then turns load-more off. The inner
 * CloudFileAdapter reads fileList directly, so each change to the list is followed by
 * notifyDataSetChanged.
 */
package com.baidu.classroom.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.user.MyCloudFileActivity;
import com.baidu.classroom.time.ServerClock;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.evrira.doyao.skeleton.attachment.FileInfo;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.classroom.task.attachbrowser.AttachBrowser;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.classroom.utils.AttachmentConverter;
import com.baidu.classroom.task.FileIconType;
import com.baidu.skeleton.account.UserSession;
import com.evrira.doyao.skeleton.account.Account;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.PageData;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我的云盘界面
 *
 */
public class FileFragment extends SuperFragment {

	/**
	 * Set in onCreate and used by the callbacks and the status helpers.
	 */
	private Context context;
	private RelativeLayout contentLayout;
	private RelativeLayout statusLayout;
	private RelativeLayout titleLeftLayout;
	private PullToRefreshAutoListView refreshListView;
	private ListView listView;
	private CloudFileAdapter adapter;
	public ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
	private FileInfo parentFile;
	/**
	 * The value is the server-clock time of the latest refresh; it is sent with every page
	 * request, and a response is checked against it.
	 */
	private long folderId; // 刷新的时候提交
	private int pageSize = 20;//每页显示的记录数量
	private int pageIndex = 1;//当前页
	/**
	 * Stays 0 while no parent file is set; it is narrowed to int when sent.
	 */
	private long parentFileId = 0;
	/**
	 * Always 0 in this class and sent unchanged.
	 */
	private int orderType = 0 ;
	
	/**
	 * Must be called before onCreateView, because initViews reads it to decide whether the back
	 * button shows; loadFiles also reads it on every request.
	 */
	public void setParentFile(FileInfo info){
		this.parentFile = info;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onLogin(Account account) {
		refreshFiles();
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
		PageTracker.trackMyFilePage(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_fragment_myfile, null);
		initViews(view);
		refreshFiles();
		return view;
	}
	
	private void  initViews(View view){
		contentLayout = (RelativeLayout) view.findViewById(R.id.content_ll);
		statusLayout = (RelativeLayout) view.findViewById(R.id.status_ll);
		refreshListView = (PullToRefreshAutoListView) view.findViewById(R.id.pull_to_refresh);
		statusLayout = (RelativeLayout)view.findViewById(R.id.status_ll);
		TextView centerText = (TextView) view.findViewById(R.id.title_center_tv);
		centerText.setText("我的文件");
		titleLeftLayout = (RelativeLayout) view.findViewById(R.id.title_left_lv);
		// The back button is visible only when this fragment lists a subfolder.
		if(parentFile != null){
			titleLeftLayout.setVisibility(View.VISIBLE);
		}else {
			titleLeftLayout.setVisibility(View.GONE);
		}
		titleLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes the hosting activity, unless it is already finishing.
				if (!getActivity().isFinishing()) {
					getActivity().finish();
				}
			}
		});
		listView = refreshListView.getRefreshableView();
		listView.setFocusable(false);
		listView.setClickable(false);
		listView.setAddStatesFromChildren(false);
		// Transparent cache colour hint and a light grey divider.
		listView.setCacheColorHint(0x00000000);
		listView.setDivider(new ColorDrawable(0xffefefef));
		listView.setDividerHeight(getRes().getDimensionPixelOffset(R.dimen.listview_divider_height));
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		
		adapter = new CloudFileAdapter(getContext());
		listView.setAdapter(adapter);
		View placeHolderView = new View(getContext());
		placeHolderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRes().getDimensionPixelSize(R.dimen.main_tab_height)));
		// A blank footer as tall as the main tab bar lets the last row scroll clear of that
		// height.
		listView.addFooterView(placeHolderView);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshFiles();
			}

			@Override
			public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
				loadFiles();
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void clearFileList() {
		fileList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void notifyFileChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void refreshFiles(){
		// A new folderId and a reset page index make the callbacks of any earlier request, whether
		// refresh or load-more, drop their results.
		folderId = ServerClock.currentTime();
		pageIndex = 1;
		if (fileList.size() <= 0) {
			LoadingHelper.showLoading(context,statusLayout);
		}
		loadFiles();
	}

	private void loadFiles() {
		String studentId = "";
		if (UserSession.getInstance().getUserId() != null) {
			studentId = UserSession.getInstance().getUserId();
		}
		if(parentFile != null){
			parentFileId = parentFile.getId();
		}
		// The request's own folderId and page are captured here so the callback can compare them
		// with the fields when the response arrives.
		final long requestFolderId = folderId;
		final int requestPageIndex = pageIndex;
		try {
			Call<ApiResponse<PageData<List<FileInfo>>>> fileCall = ClassroomApi.getService().getFileList(studentId,
					(int)parentFileId,orderType,folderId,pageIndex,pageSize);
			fileCall.enqueue(new ApiCallback<ApiResponse<PageData<List<FileInfo>>>>() {

				@Override
				public void onSuccess(Call<ApiResponse<PageData<List<FileInfo>>>> call, Response<ApiResponse<PageData<List<FileInfo>>>> response) {
					// A response for a page or load that is no longer current is dropped.
					if (requestFolderId != folderId || requestPageIndex != pageIndex) {
						return;
					}
					// The first page replaces the list; later pages append to it.
					if(pageIndex == 1){
						fileList.clear();
					}
					int currentSize = fileList.size();
					// This assumes the response body and its data are non-null.
					int totalSize = response.body().data.total_num;
					// Rows are appended and the page advanced only while fewer rows are held than
					// total_num. For example, with total 45 and pageSize 20, pages 1 to 3 bring
					// the list to 20, 40 and 45; after the third, 45 >= 45 turns load-more off.
					if(currentSize < totalSize){
						List<FileInfo> fileLists = response.body().data.list;
						pageIndex = pageIndex + 1;
						if(fileLists != null) {
							fileList.addAll(fileLists);
						}
						notifyFileChanged();
						LoadingHelper.hideLoading(statusLayout);
					}
					// An empty result replaces any overlay with an empty hint and hides the
					// load-more footer.
					if(fileList == null || fileList.size()==0){
						clearFileList();
						LoadingHelper.showEmpty(context, statusLayout, "暂无文件~");
						refreshListView.hideFooter();
					}
					// Both completion calls run, so whichever gesture started this load is
					// released.
					refreshListView.onRefreshComplete();
					refreshListView.onLoadMoreComplete();
					if(fileList.size() >= totalSize){
						refreshListView.setHasMore(false);
					}else{
						refreshListView.setHasMore(true);
					}
				}

				@Override
				public void onError(Call<ApiResponse<PageData<List<FileInfo>>>> call, Throwable t) {
					String msg = "";
					msg = t.getMessage() == null ? "" : t.getMessage();
					if (!(t instanceof RequestErrors.RequestException)) {
						msg = getRes().getString(R.string.reqeust_failure_tip);
					}
					// With rows already shown, a failure only shows a toast and keeps them;
					// otherwise the list is cleared and an error state shown.
					if (fileList.size() > 0) {
						ToastHelper.show(context, msg);
					} else {
						clearFileList();
						LoadingHelper.showError(context, statusLayout, msg);
					}
					refreshListView.onRefreshComplete();
					refreshListView.onLoadMoreComplete();
					refreshListView.hideFooter();
				}
			});
		} catch (Exception e) {
			// A synchronous failure always clears the rows, even if some were shown, and uses
			// showFailure with a fixed message.
			e.printStackTrace();
			clearFileList();
			refreshListView.onRefreshComplete();
			refreshListView.onLoadMoreComplete();
			refreshListView.hideFooter();
			LoadingHelper.showFailure(context, statusLayout, "获取文件列表异常~");
		}
	}

	/**
	 * Reads the fragment's fileList directly, and each item's id is its position.
	 */
	public class CloudFileAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public CloudFileAdapter(Context paramContext) {
			context = paramContext;
			inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return getFileAt(position);
		}

        public FileInfo getFileAt(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rootView = convertView;
			FileViewHolder holder;
			// A row that is new, or whose tag is not a holder, is inflated fresh.
			if ((convertView == null) || (convertView.getTag() == null)) {
				rootView = inflater.inflate(R.layout.view_cloudfile_list_item, parent, false);
				holder = new FileViewHolder();

				holder.icon = (ImageView) rootView.findViewById(R.id.ivItemPortrait);
				holder.nameView = ((TextView) rootView.findViewById(R.id.tvItemName));
				holder.moreView = ((ImageView) rootView.findViewById(R.id.more));
				holder.rootView = rootView;
			} else {
				holder = ((FileViewHolder) rootView.getTag());
			}
			bindView(holder, position);
			// The holder is set as the tag after every bind, so rows inflated here become reusable
			// on the next call.
			rootView.setTag(holder);
			return rootView;
		}

		private void bindView(FileViewHolder holder, int position) {
			final FileInfo item = fileList.get(position);
			if (item != null) {
				if (holder.icon != null) {
					// An isFolder value of 1 gets the folder icon; any other value is treated as a
					// file, with the icon chosen from its name and url.
					if(item.getIsFolder() != 1){
						Drawable drawable = FileIconType.getFileIcon(context, item.getName(),item.getUrl());
						holder.icon.setImageDrawable(drawable);
					}else{
						holder.icon.setImageResource(R.drawable.file_type_folder);
					}
				}
				
				if (holder.nameView != null) {
					holder.nameView.setText(item.getName());
				}
				
				if(item.getIsFolder() == 1){
					holder.moreView.setVisibility(View.VISIBLE);
				}else{
					holder.moreView.setVisibility(View.GONE);
				}
				
				// The listener is recreated on every bind and captures the current item, so a
				// recycled row opens the item it now shows.
				holder.rootView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(item.getIsFolder() == 1){//该节点是目录
							Intent intent = new Intent(context, MyCloudFileActivity.class);
							// The folder is passed under "super_file_info" as a Parcelable, and
							// the request code is its id narrowed to int.
							intent.putExtra("super_file_info", (Parcelable) item);
							startActivityForResult(intent,(int)item.getId());
						}else{//该节点是文件
							AttachBrowser.open(AttachmentConverter.fromFileInfo(item), context);
						}
					}
				});
			}
		}

		/**
		 * Caches the row's views so a recycled row is bound without further findViewById calls.
		 */
		private class FileViewHolder {
			private View rootView;
			private ImageView icon;
			private TextView nameView;
			private ImageView moreView;
		}
	}

	
}
