/*
 * Screen that asks a student for a real name and saves it. The submit button rejects an empty box.
 * requestSetName then sends the name with the user id through saveRealName and shows a loader over
 * the content while waiting. On an HTTP success it copies the name into the cached Account and
 * closes. The left title button instead opens the login page and closes this screen.
 */
package com.baidu.classroom.usercenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.usercenter.R;
import com.baidu.classroom.usercenter.center.BaiduLoginManager;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.StatusViews;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 设置学生真实姓名页面
 */
public class StudentSetRealNameActivity extends BaseActivity {
    private TextView mBarTitle;
    private EditText mEditText;
    private TextView mSubmitButton;
    private RelativeLayout mChangeAccountButton;
    private Context mContext;
    private LinearLayout mContentView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext =this;
        // requestWindowFeature has to run before setContentView; Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_student_set_realname);
        setupViews();
    }

    private void setupViews() {
        mContentView = (LinearLayout)findViewById(R.id.content_ll);
        mChangeAccountButton = (RelativeLayout) findViewById(R.id.title_left_lv);
        mBarTitle = (TextView) findViewById(R.id.title_center_tv);
        mEditText = (EditText) findViewById(R.id.title_edit);
        mSubmitButton = (TextView) findViewById(R.id.open_button);
        mChangeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduLoginManager.showBaiduLoginPage(Skeleton.app());
                // finish runs after the login page is launched, guarded so that a repeated tap
                // does not finish twice.
                if(!isFinishing()){
                    finish();
                }
            }
        });
        mBarTitle.setText("设置真实姓名");
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty rejects only null or zero length, so a name made only of
                // spaces still goes to the server.
                if (TextUtils.isEmpty(mEditText.getText())){
                    Toasts.show(mContext, "请输入正确的姓名");
                    return;
                }
                requestSetName();
            }
        });
    }




    private void requestSetName() {
        StatusViews.showLoadingSmallView(mContext, mContentView);
        Map<String, Object> requestparam = new HashMap<>();
        // With no user id, the request still goes out with an empty string.
        String userId = "";
        if (UserCenter.shared().getUserId() != null){
            userId = UserCenter.shared().getUserId();
        }
        // The name is read once here; the callback stores this value, not whatever the box holds
        // when the reply arrives.
        String real_name = mEditText.getText().toString();
        requestparam.put("user_id", userId);
        requestparam.put("real_name", real_name);
        try {
            Call<ApiResponse> call = Skeleton.component().interactorApiService().saveRealName(userId, real_name, ApiConstants.ApiClientHelper.singParams(requestparam));
            call.enqueue(new retrofit2.Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // The loader is hidden for every response; only an HTTP success stores the name.
                    StatusViews.hideAllStatusView(mContentView);
                    // Success is judged by HTTP status alone; the body's result code is not read.
                    if (!response.isSuccessful()) {
                        Toasts.show(mContext, "设置姓名失败~");
                        return;
                    }

                    Toasts.show(mContext, "设置姓名成功");
                    Account account = UserCenter.shared().getAccount();
                    // Without a cached account, the name is not stored locally, yet the screen
                    // still closes.
                    if(account != null){
                        account.setReal_name(real_name);
                        UserCenter.shared().infoChange(account);
                    }
                    finish();

                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {

                    // A throwable without a message gives an empty toast.
                    String tip = t.getMessage() == null ? "" : t.getMessage();
                    Toasts.show(mContext, tip);
                    StatusViews.hideAllStatusView(mContentView);
                }
            });
        } catch (ApiException e) {
            e.printStackTrace();
            String tip = "设置姓名失败~";
            Toasts.show(mContext, tip);
            StatusViews.hideAllStatusView(mContentView);
        }
    }
}
