/*
 * Shows the signed-in user's saved task results as an expandable list grouped by task, loaded page
 * by page from the classroom API with pull-to-refresh and load-more. reload resets to page 1 and
 * requestList fetches the current pageIndex. Its callback fills taskGroups, the same list the
 * inner adapter reads, then expands every group and sets the footer's has-more state. Each record
 * row's reserve button calls updateReserve, whose success calls reload so the list is fetched
 * again from page 1. Loading, empty and error states are drawn into statusLayout; progress for
 * reserve changes is drawn into contentLayout.
 */
package com.baidu.classroom.activitys.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.activitys.task.SdutentTaskResultSimpleActivity;
import com.baidu.classroom.task.activity.StudentTaskDetailSimpleActivity;
import com.baidu.classroom.time.ServerClock;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.classroom.model.task.ReserveResult;
import com.baidu.classroom.model.reserved.ReservedRecord;
import com.baidu.classroom.model.reserved.TaskGroup;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoExpandableListView;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.PageData;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.util.DateFormatter;
import com.baidu.skeleton.util.ImageLoader;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyReservedActivity extends SuperActivity {
	private Context context;
	private TextView titleView;
	private PullToRefreshAutoExpandableListView refreshListView ;
	private ExpandableListView listView;
	private ReservedAdapter adapter;
	private RelativeLayout statusLayout;
	private RelativeLayout contentLayout;
	private long courseId;
	/**
	 * Shared by reference with ReservedAdapter, so changes here become visible to the list after
	 * notifyDataSetChanged.
	 */
	private ArrayList<TaskGroup> taskGroups = new ArrayList<TaskGroup>();
	private int pageSize = 20;
	/**
	 * The next page to request, starting at 1; requestList's success handler advances it only
	 * after a page actually adds data.
	 */
	private int pageIndex = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this ;
		initViews();
		reload();
		PageTracker.trackMyReservedPage(this);
	}

	
	private void initViews() {
		setContentView(R.layout.activity_my_reserved_taskresult);
		titleView = (TextView) findViewById(R.id.title_center_tv);
		titleView.setText("我的收藏");
		contentLayout = (RelativeLayout) findViewById(R.id.content_ll);
		statusLayout = (RelativeLayout) findViewById(R.id.status_ll);
		refreshListView = ( PullToRefreshAutoExpandableListView ) findViewById( R.id.pull_to_refresh);
		listView = refreshListView.getRefreshableView();
		listView.setFocusable( false );
		listView.setClickable(false);
		listView.setAddStatesFromChildren( false  );
		// A transparent cache hint, a transparent selector and no group indicator leave the rows'
		// own backgrounds and layouts as the only visual state.
		listView.setCacheColorHint( 0 );
		listView.setDivider(new ColorDrawable(0xFFefefef));
		listView.setSelector(new ColorDrawable(0x00000000));
		listView.setGroupIndicator(null );
		listView.setDividerHeight(this.getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		adapter = new ReservedAdapter( this , taskGroups);
		listView.setAdapter( adapter);
		
       // 初始化上拉加载和下拉刷新页面
	     refreshListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ExpandableListView>(){
		@Override
		public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			reload();
		}

		@Override
		public void onLoadMore(PullToRefreshBase<ExpandableListView> refreshView) {
			requestList();
		}
	  }) ;
	}
	
	private void reload(){
		// The current server time is stored into courseId and sent with every page request until
		// the next reload.
		this.courseId = ServerClock.currentTime();
		this.pageIndex = 1 ;
		// The full loading view appears only when nothing is shown yet, so a pull-to-refresh over
		// existing items keeps them on screen.
		if( this.taskGroups.size()<=0 ){
			LoadingHelper.showLoading(this ,statusLayout );
		}
		requestList();
	}
	
	private void clearList(){
		taskGroups.clear();
		if( adapter != null ){
			adapter.notifyDataSetChanged();
		}
	}
	
	private void refreshAdapter(){
		if(adapter!=null){
			 adapter.notifyDataSetChanged();
			 for(int i=0;i<adapter.getGroupCount();i++){
				listView.expandGroup(i);
			}
		 }
	}
	
	private void requestList(){
		// With no user id, an empty id is sent.
		String userId  = "";
		if( UserSession.getInstance().getUserId()!=null ){
			userId = UserSession.getInstance().getUserId();
		}
		// Captured so the callback can tell whether reload or another success moved pageIndex
		// while this request was in flight; for example, a load-more for page 3 that returns after
		// a reload reset pageIndex to 1 is ignored.
		final int requestedPage = this.pageIndex;
		try {
			ClassroomApi.getService().getReservedList(userId
					,this.courseId, this.pageIndex ,this.pageSize ).enqueue( new ApiCallback<ApiResponse<PageData<List<TaskGroup>>>>(){
				
				@Override
				public void onRequestSuccess(Call<ApiResponse<PageData<List<TaskGroup>>>> call, 
						Response<ApiResponse<PageData<List<TaskGroup>>>> response) {
					// A reply for a page that is no longer the one asked for is dropped.
					if( requestedPage != pageIndex ){
						return;
					}
					// Page 1 replaces the list instead of appending to it, which is how a reload
					// discards old groups.
					if( pageIndex == 1 ){
						taskGroups.clear();
					}
					int itemSize = taskGroups.size();
					int totalSize = response.body().data.total_num;
					// Groups are appended only while fewer are held than the server's total.
					// Example with total_num 45 and pageSize 20: the replies bring the list to 20,
					// 40 and then 45 groups, moving pageIndex to 2, 3 and 4. After the third
					// reply, setHasMore(false) stops further loads.
					if( itemSize < totalSize  ){
						List<TaskGroup> ls = response.body().data.list ;
						pageIndex += 1;
						if( ls != null ){
							taskGroups.addAll(ls);
						}
						refreshAdapter();
						LoadingHelper.hide(statusLayout );
	                }
					// A total of 0 skips the append above and lands here, so an empty result shows
					// the empty state and hides the footer.
					if( taskGroups==null||taskGroups.size()==0 ){
						clearList();
						LoadingHelper.showEmpty(context,statusLayout,"暂无收藏~");
						refreshListView.hideFooter();
					}
					refreshListView.onRefreshComplete();
					refreshListView.onLoadMoreComplete();
					// The has-more flag compares the held group count with total_num after every
					// accepted reply, including a reply that added nothing.
					if( taskGroups.size()>=totalSize  ){
						refreshListView.setHasMore(false);
					}else{
						refreshListView.setHasMore(true);
					}
				}
				
				@Override
				public void onRequestFailure(Call<ApiResponse<PageData<List<TaskGroup>>>> call,  Throwable t) {
					String msg = t.getMessage() == null ? "" : t.getMessage();
					// Only a RequestException keeps its own message; any other failure shows the
					// generic request-failure string.
					if (!(t instanceof RequestErrors.RequestException)) {
						msg = getResources().getString(R.string.reqeust_failure_tip);
	                }
					// With items on screen the failure is only a toast and the list stays; with
					// none, the error state replaces the list.
					if( taskGroups.size()>0 ){
						ToastHelper.show(context, msg);
					}else{
						clearList();
						LoadingHelper.showError(context,statusLayout, msg);	
					}
					refreshListView.onRefreshComplete();
					refreshListView.onLoadMoreComplete();
					refreshListView.hideFooter();
				}
			});
		} catch (Exception e) {
			// Reached if building or enqueuing the call throws; the list is cleared and the
			// refresh and footer states are reset so the widget doesn't stay spinning.
			e.printStackTrace();
			clearList();
			refreshListView.onRefreshComplete();
			refreshListView.onLoadMoreComplete();
			refreshListView.hideFooter();
			LoadingHelper.showException(context, statusLayout, "获取收藏列表异常~" );
		}
	}
	
	/*
	 * 更新成果的收藏状态，成功后重新加载列表
	 */
	private void updateReserve( final int tag_id ,final long resultId ){
		// Progress covers contentLayout while the call runs. On success, hiding it and calling
		// reload fetch page 1 again; on failure the list is left as it was.
		LoadingHelper.showProgress(context ,contentLayout);
		String userId  = "";
		if( UserSession.getInstance().getUserId()!=null ){
			userId = UserSession.getInstance().getUserId();
		}
		try {
			ClassroomApi.getService().reserveResult(userId
					,resultId,tag_id).enqueue( new ApiCallback<ApiResponse<ReserveResult>>(){
				@Override
				public void onRequestSuccess(Call<ApiResponse<ReserveResult>> call, 
						Response<ApiResponse<ReserveResult>> response) {
					LoadingHelper.hide(contentLayout);
					reload();
				}
				
				@Override
				public void onRequestFailure(Call<ApiResponse<ReserveResult>> call,  Throwable t) {
					String msg = t.getMessage() == null ? "" : t.getMessage();
					if (!(t instanceof RequestErrors.RequestException)) {
						msg = getResources().getString(R.string.reqeust_failure_tip);
	                }
					ToastHelper.show(context, msg);
					LoadingHelper.hide(contentLayout);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			String msg ="收藏/取消收藏失败~";
			ToastHelper.show(context, msg);
			LoadingHelper.hide(contentLayout);
		}
	}
	
	/**
	 * Reads the activity's taskGroups list directly. Each group row shows a task title and count
	 * and opens the task detail when clicked. Each child row shows one ReservedRecord.
	 */
	public class ReservedAdapter extends  BaseExpandableListAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<TaskGroup> groups = null;
		private Context context;
		/**
		 * Multiplier for child ids; see getChildId.
		 */
		private int groupStride = 1000;
	    
		
		public ReservedAdapter( Context context, 
				ArrayList<TaskGroup> data ) {
	        this.context = context ;
	        this.groups = data ;
	        inflater = ( LayoutInflater ) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    }
	    
		@Override
		public int getGroupCount() {
			return  groups.size() ;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			TaskGroup listitem =  (TaskGroup)groups.get(groupPosition);
			return listitem.getRecords().size();
		}

		@Override
		public Object getGroup( int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Builds the id as group times 1000 plus child, so group 2, child 5 gives 2005. Ids
			// stay distinct while no group has 1000 or more records; the product is computed in
			// int before widening to long.
			long returnVal = groupStride *groupPosition + childPosition ;
			return returnVal;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = null ;
			// A view without a tag is inflated again rather than reused.
			if( convertView == null || convertView.getTag() == null ){
				view = inflater.inflate(R.layout.view_myreserved_group_item, parent, false);
			}else{
				view = convertView ;
			}
			 
			final TaskGroup listitem = groups.get(groupPosition);
			TextView title = ( TextView )view.findViewById( R.id.title );
			TextView right_tv = ( TextView )view.findViewById( R.id.right_tv );
			title.setText( listitem.getTitle() );
			// Shows the group's count followed by the unit character.
			right_tv.setText( listitem.getCount()+"个" );
			  
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =  new Intent( context , StudentTaskDetailSimpleActivity.class);
					intent.putExtra("task_id", listitem.getTaskId());
					context.startActivity(intent);
				}
			});
			
			return view;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = null ;
			ViewHolder views = null;
			// A fresh row gets a new ViewHolder holding its subviews; a recycled row takes the
			// holder back from its tag.
			if( convertView == null  ){
				view = inflater.inflate(R.layout.view_myreserved_child_item, parent, false);
				views = new ViewHolder();
				views.itemView = view;
				views.useTimeView =  ( TextView ) view.findViewById(R.id.back_use_time_tv);
				views.createTimeView = ( TextView ) view.findViewById(R.id.back_create_time_tv);
				views.contentView =  ( TextView ) view.findViewById(R.id.content_tv);
				views.avatarView =  ( ImageView ) view.findViewById(R.id.headportait_iv);
				views.nameView =  ( TextView ) view.findViewById(R.id.name_tv);
				views.attachLayout =  ( LinearLayout ) view.findViewById(R.id.attach_ll);
				views.attachView =  ( TextView ) view.findViewById(R.id.attach_tv);
			    views.reserveButton = view.findViewById(R.id.reserve_btn);
			    views.reserveImage = ( ImageView ) view.findViewById(R.id.reserve_img);
			    
			}else{
				view = convertView ;
				views = ( ViewHolder ) view.getTag();
			}
			
			bindChild(views,groupPosition,childPosition);
			
		    // The holder is stored on the view after binding, so the next recycle of this view
		    // finds it.
		    view.setTag(views);
			return view;
		}

		private class ViewHolder{
			private View itemView;
			private TextView useTimeView;
			private TextView createTimeView;
			private TextView contentView;
			private ImageView avatarView;
			private TextView nameView;
			private LinearLayout attachLayout;
			private TextView attachView;
			private View reserveButton;
			private ImageView reserveImage;
		}
		
		private void bindChild( ViewHolder views ,int groupPosition, final int childPosition ){
			 TaskGroup listitem = groups.get(groupPosition);
			 // If childPosition is past the group's records, nothing is bound and the row keeps
			 // what it showed before.
			 if( childPosition < listitem.getRecords().size()){
				 final ReservedRecord model = (ReservedRecord) listitem.getRecords().get(childPosition);
				 // Every field is set on both branches, blank or default when the record lacks a
				 // value, so a recycled row never shows the previous record's data.
				 if( model.getUseTime()>0){
					 views.useTimeView.setText("用时"+ DateFormatter.formatDuration(model.getUseTime()));
				 }else{
					 views.useTimeView.setText("");
				 }
				 if( model.getCreateTime()>0){
					 // createTime is treated as seconds and multiplied by 1000 to get the
					 // milliseconds Date expects; for example, 1 becomes 1000.
					 views.createTimeView.setText( DateFormatter.formatDate(new Date(model.getCreateTime()*1000L)));
				 }else{
					 views.createTimeView.setText("");
				 }
				 if( !TextUtils.isEmpty( model.getContent() )){
					 views.contentView.setText( model.getContent());
				 }else{
					 views.contentView.setText("");
				 }
				 if( !TextUtils.isEmpty( model.getName() )){
					 views.nameView.setText( model.getName());
				 }else{
					 views.nameView.setText("");
				 }
				 if( model.getAvatar()!= null  ){
					 ImageLoader.displayImage(context, model.getAvatar(), R.drawable.base_portrait_default, views.avatarView);
				 }else{
					 views.avatarView.setImageResource(R.drawable.base_portrait_default);
				 }
				 if( model.getAttachCount()>0 ){
					 views.attachLayout.setVisibility(View.VISIBLE);
					 views.attachView.setText( model.getAttachCount() + "个附件");
				 }else{
					 views.attachLayout.setVisibility(View.GONE);
				 }
			    
				// Listeners are replaced on every bind so that clicks act on the record currently
				// bound to this row; the reserve button passes 0 as tag_id.
				views.reserveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateReserve( 0 ,model.getResultId() );
					}
				});
				views.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =  new Intent( context , SdutentTaskResultSimpleActivity.class);
						intent.putExtra("task_id", model.getTaskId());
						intent.putExtra("task_map_id", model.getTaskMapId());
						context.startActivity(intent);
					}
				});
				
			 }
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
    
	
}
