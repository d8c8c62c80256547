/*
 * Lets a student enter a real name and send it to the classroom API for the current user. The
 * submit button checks only that the field isn't empty, then submitName shows progress, sends the
 * request and, on success, stores the new name in the cached account before closing the screen. A
 * failure shows a toast and leaves the screen open for another try. The hardware back key is
 * intercepted, so the title bar's back area is the way to leave.
 */
package com.baidu.classroom.activitys.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.moudles.usercenter.stats.UserCenterTracker;
import com.baidu.skeleton.AppHolder;
import com.baidu.skeleton.net.ApiCallback;
import com.baidu.skeleton.net.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.session.UserSession;
import com.baidu.skeleton.session.model.UserAccount;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import retrofit2.Call;
import retrofit2.Response;

public class StudentSetRealNameActivity extends SuperActivity {
	private Context context;
	private RelativeLayout backLayout;
	private TextView titleView;
	private EditText nameInput;
	private TextView submitButton;
	private LinearLayout contentLayout;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this ;
		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student_set_realname);
		initViews();
	}
	
	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.content_ll);
		backLayout = (RelativeLayout) findViewById(R.id.title_left_lv);
		titleView = (TextView) findViewById(R.id.title_center_tv);
		nameInput =  (EditText) findViewById(R.id.title_edit);
		submitButton = (TextView) findViewById(R.id.open_button);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenterTracker.trackBack(AppHolder.getContext());
				// Skipping finish while already finishing keeps repeated taps from finishing
				// twice.
				if (!isFinishing()) {
					finish();
				}
			}
		});
		titleView.setText("设置真实姓名");
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; text made of spaces passes and is sent as it
				// is.
				if( TextUtils.isEmpty( nameInput.getText() )){
					ToastHelper.show(context, "请输入正确的姓名");
					return;
				}
				submitName();
			}
		});
	}
	
	private void submitName(){
		LoadingHelper.showProgress( context, contentLayout );
		String userId  = "";
		if( UserSession.getInstance().getUserId()!=null ){
			userId = UserSession.getInstance().getUserId();
		}
		// Captured as final so the success callback stores exactly the name that was sent, even if
		// the field changes meanwhile.
		final String real_name = nameInput.getText().toString();
		try {
			ClassroomApi.getService().setRealName(userId ,real_name )
			.enqueue( new ApiCallback<ApiResponse>(){
				@Override
				public void onRequestSuccess(Call<ApiResponse> call, 
						Response<ApiResponse> response ) {
					LoadingHelper.hide( contentLayout );
					ToastHelper.show(context, "设置姓名成功");
					UserAccount account = UserSession.getInstance().getAccount();
					// With no cached account, the server is still updated but nothing is saved
					// locally before the screen closes.
					if( account!=null ){
						account.setRealName(real_name);
						UserSession.getInstance().saveAccount(account);
					}
					finish();
				}
				
				@Override
				public void onRequestFailure(Call<ApiResponse> call,  Throwable t ) {
					String msg = t.getMessage() == null ? "" : t.getMessage();
					// A RequestException keeps its own message; other failures show the generic
					// request-failure string.
					if (!(t instanceof RequestErrors.RequestException)) {
						msg = getResources().getString(R.string.reqeust_failure_tip);
	                }
					ToastHelper.show(context , msg );
					LoadingHelper.hide(contentLayout);
				}
			});
		} catch (Exception e) {
			// Reached if building or enqueuing the call throws; the progress is removed so the
			// form can be used again.
			e.printStackTrace();
			String msg ="设置姓名失败~";
			ToastHelper.show(context, msg);
			LoadingHelper.hide( contentLayout );
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key-down consumes it, so the hardware back key doesn't close
		// this screen; the title bar's back area is the way out.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
