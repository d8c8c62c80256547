/*
 * Shows the signed-in student's classes in a two-column pull-to-refresh grid and lets them join a
 * class by typing a code or scanning a QR code. refreshClassList shows a loading overlay only when
 * the grid is empty, then fetchClasses requests the list for the current user id. On success it
 * refills classList in place, caches it and shows an empty hint when nothing came back. On failure
 * it shows a toast if rows are already on screen, or an error state otherwise. A login, a bus
 * event with either of two commands, or a result for request code 255 reloads the list, and a
 * scanned code goes to joinClass, which reloads after a successful join.
 */
package com.baidu.classroom.fragment.tabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.adapter.classes.MyClassListAdapter;
import com.baidu.classroom.activitys.classroom.JoinClassActivity;
import com.baidu.classroom.cache.ClassCache;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.baidu.classroom.model.course.ClassInfo;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.GridViewWithHeaderAndFooter;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoGridView;
import com.baidu.classroom.qr.zxing.CaptureActivity;
import com.baidu.classroom.qr.zxing.QrResultListener;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.account.model.UserAccount;
import com.baidu.skeleton.event.BusEvent;
import com.baidu.skeleton.net.ApiCallback;
import com.baidu.skeleton.net.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.PopWindow;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我的班级界面
 *
 */
public class MyClassFragment extends SuperFragment implements QrResultListener {
   
	private RelativeLayout statusLayout;
	private RelativeLayout contentLayout;
	private RelativeLayout addClassLayout;
	private PullToRefreshAutoGridView refreshLayout;
	private GridViewWithHeaderAndFooter gridView;
	private MyClassListAdapter classAdapter;
	private View joinPopView, inputCodeView,qrScanView;
	/**
	 * The adapter holds this same list instance, so every update must change it in place with
	 * clear and addAll, then notify the adapter; assigning a new list would leave the grid showing
	 * the old one.
	 */
	private ArrayList<ClassInfo> classList = new ArrayList<ClassInfo>();

   
    @Override
    public void onReceiveEvent(BusEvent event) {
        // Commands are matched ignoring case, and both recognised commands trigger the same
        // reload; any other command, or a null one, is ignored.
        if (event.command != null) {
            if (event.command.equalsIgnoreCase("task_related_refresh")) {
                refreshClassList();
            } else if (event.command.equalsIgnoreCase("classroom_related_refresh")) {
                refreshClassList();
            }
        }
    }
    
    @Override
    public void onLogin(UserAccount account){
    	refreshClassList();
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
        PageTracker.trackMyClassPage(getContext());
    }
 
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_myclass, null);
 
        addClassLayout = (RelativeLayout) view.findViewById(R.id.add_class);
        contentLayout = (RelativeLayout) view.findViewById(R.id.content_ll);
        statusLayout = (RelativeLayout)view.findViewById(R.id.status_ll);
        refreshLayout = (PullToRefreshAutoGridView) view.findViewById(R.id.pull_to_refresh);
        gridView = refreshLayout.getRefreshableView();
        
        gridView.setHorizontalSpacing((int)getRes().getDimension(R.dimen.myclass_grid_spacing));
        gridView.setVerticalSpacing((int)getRes().getDimension(R.dimen.myclass_grid_spacing));
        // Half the spacing pads each edge; for example, a spacing of 10 px gives 5 px of padding,
        // and 7 px gives 3 px because the division is on ints.
        int offset = (int)getRes().getDimension(R.dimen.myclass_grid_spacing)/2;
        gridView.setNumColumns(2);
        gridView.setPadding(offset,offset,offset,offset);
        // A transparent ColorDrawable replaces the default selector, so tapped cells get no
        // highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        View placeHolderView = new View(getContext());
        // A blank footer as tall as the main tab bar gives the grid that much extra scroll room
        // after its last row.
        placeHolderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRes().getDimensionPixelSize(R.dimen.main_tab_height)));
    	gridView.addFooterView(placeHolderView);
        
        classAdapter = new MyClassListAdapter(getContext(), classList);
    	gridView.setAdapter(classAdapter);
    	// The load-more footer is removed and onLoadMore is left empty, because the whole class
    	// list arrives in one request with no paging.
    	refreshLayout.removeFooter();
    	refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>(){
        	@Override
    		public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
        		refreshClassList();
    		}

    		@Override
    		public void onLoadMore(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
    		}
    	});
    	
    	// The popup content is inflated once here, and the same view is passed to every
    	// PopWindow.show call.
    	joinPopView = inflater.inflate(R.layout.view_studtent_join_class_popview,null);
    	inputCodeView = joinPopView.findViewById(R.id.input_code);
    	qrScanView = joinPopView.findViewById(R.id.qr_scan);
    	
        addClassLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PopWindow.show(getContext(),addClassLayout,joinPopView);
			}
        });
        
        inputCodeView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PageTracker.trackInputCodeClick(getContext());
				PopWindow.dismiss();
	            Intent intent = new Intent(getContext(), JoinClassActivity.class);
	            // Both join paths use request code 255, and onActivityResult reloads on that code
	            // whatever the resultCode is.
	            startActivityForResult(intent,255);
			}
        });
        
        qrScanView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PageTracker.trackQrScanClick(getContext());
				PopWindow.dismiss();
				Intent intent = new Intent(getContext(), CaptureActivity.class);
				// The listener is registered on CaptureActivity before launch, so the scanned code
				// comes back through onQrCodeResult rather than through the activity result.
				CaptureActivity.setResultListener(MyClassFragment.this);
				startActivityForResult(intent,255);
			}
        });
        refreshClassList();
        return view;
    }
 
    @Override
    public void onQrCodeResult(String code) {
        // A null scan result is ignored.
        if(code!=null){
			joinClass(code);
		}
    }
 
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
 
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    private void refreshClassList(){
    	// The loading overlay appears only when nothing is shown yet; with rows present, the
    	// reload runs behind the current grid.
    	if(classList.size() <= 0){
    		LoadingHelper.showLoading(getActivity(), statusLayout);
    	}
    	fetchClasses();
	}
	
	private void clearClassList(){
    	classList.clear();
    	if(classAdapter != null){
			classAdapter.notifyDataSetChanged();
		}
	}
    
    private void notifyClassChanged(){
		if(classAdapter != null){
			classAdapter.notifyDataSetChanged();
		}
	}
	
	private void fetchClasses(){
		
		// With no signed-in user id, the request is still sent, with an empty string as the id.
		String studentId = "";
		if(UserSession.getInstance().getUserId() != null){
			studentId = UserSession.getInstance().getUserId();
		}
		
		try{
			Call<ApiResponse<List<ClassInfo>>> className = ClassroomApi.ApiClientFactory().getClassList(studentId);
			className.enqueue(new ApiCallback<ApiResponse<List<ClassInfo>>>(){
				
				@Override
				public void onSuccess(Call<ApiResponse<List<ClassInfo>>> call, Response<ApiResponse<List<ClassInfo>>> response) {
					// The list is cleared only once a successful response arrives, so a failed
					// reload keeps the old rows.
					classList.clear();
					if (response.body().data != null) {
                        classList.addAll(response.body().data);
                    }
					notifyClassChanged();
					refreshLayout.onRefreshComplete();
					LoadingHelper.hideLoading(statusLayout);
					// The cache receives this same list instance, so later in-place changes here
					// also change what the cache holds.
					ClassCache.getInstance().setClassList(classList);
					// The empty hint is shown after hideLoading, so it takes the place of the
					// loading overlay.
					if(classList.size() == 0){
						LoadingHelper.showEmpty(MyClassFragment.this.getContext(),statusLayout,"点击右上角\"+\"加入课堂~");
					}
				}
	
				@Override
				public void onError(Call<ApiResponse<List<ClassInfo>>> call, Throwable t) {
					String msg = "";
					msg = t.getMessage() == null?"":t.getMessage();
					// Only a RequestException's own message reaches the user; any other throwable
					// is replaced by the generic failure string.
					if (!(t instanceof RequestErrors.RequestException)) {
                        msg = getRes().getString(R.string.reqeust_failure_tip);
                    }
					if(classList.size()>0){
						ToastHelper.show(MyClassFragment.this.getContext(),msg);
						LoadingHelper.hideLoading(statusLayout);
					}else{
						clearClassList();
						LoadingHelper.showError(MyClassFragment.this.getContext(), statusLayout, msg);
					}
					refreshLayout.onRefreshComplete();
				}
	    			
			});
		}catch(Exception e){
			// An exception raised while building or enqueueing the call is handled like onError,
			// but with a fixed message.
			e.printStackTrace();
			String msg = "获取课堂列表失败~";
			if(classList.size() > 0){
				ToastHelper.show(getContext(),msg);
				LoadingHelper.hideLoading(statusLayout);
			}else{
				clearClassList();
				LoadingHelper.showError(getContext(), statusLayout, msg);
			}
			refreshLayout.onRefreshComplete();
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 255 triggers a reload; the result code and the intent data are not checked.
        switch (requestCode) {
            case 255:
                refreshClassList();
                break;
            default:
                break;
        }
    }
	
	private void joinClass(String code){
		String studentId = "";
		if(UserSession.getInstance().getUserId() != null){
			studentId = UserSession.getInstance().getUserId();
		}
		
		try{
			Call<ApiResponse> joinCall = ClassroomApi.ApiClientFactory().joinClass(studentId,code);
			joinCall.enqueue(new ApiCallback<ApiResponse>(){
				
				@Override
				public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
					// A successful join shows a toast, closes the scanner screen and reloads the
					// list.
					LoadingHelper.hideLoading(contentLayout);
					ToastHelper.show(MyClassFragment.this.getContext(),"加入课堂成功");
					CaptureActivity.closeCapture();
					refreshClassList();
				}
				
				@Override
				public void onError(Call<ApiResponse> call, Throwable t) {
					String msg = "";
					msg = t.getMessage() == null?"":t.getMessage();
					// The throwable's message is shown as is, with an empty string when it has
					// none.
					ToastHelper.show(MyClassFragment.this.getContext(),msg);
					LoadingHelper.hideLoading(contentLayout);
				}
	    			
			});
		}catch(Exception e){
			e.printStackTrace();
			String msg = "加入课堂失败~";
			ToastHelper.show(getContext(),msg);
			LoadingHelper.hideLoading(contentLayout);
		}
	}
    
}
