/*
 * Feedback form: the user types feedback content and a phone number, and after both are validated
 * they are sent with the session user id to the feedback API. A loading view covers the root
 * layout while the request runs, and the screen closes after a successful submit.
 */
package com.baidu.classroom.activitys.user;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.stat.PageTracker;
import com.baidu.skeleton.net.ApiCallback;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.util.KeyboardUtils;
import com.baidu.skeleton.util.PhoneUtils;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastUtils;
import com.baidu.skeleton.widget.ToastHelper;

import retrofit2.Call;
import retrofit2.Response;

public class FeedBackActivity extends SuperActivity {

    private Context context;
    private TextView titleText;
    private TextView contentCounterText;
    private EditText contentInput;
    private TextView submitButton;
    private EditText phoneInput;
    private ScrollView scrollView;
    private LinearLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_feedback);
        initViews();
        PageTracker.trackFeedbackPage(this);
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.rootview);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setText("意见反馈");

        contentCounterText = (TextView)findViewById(R.id.content_input_counter);
        contentInput= (EditText)findViewById(R.id.conetent_et);
        phoneInput = (EditText)findViewById(R.id.phone_et);
        submitButton = (TextView)findViewById(R.id.submitted_button);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Shows the current length against 300 on every change, so 12 characters give
                // 12/300; this watcher only counts and does not cut the input.
                contentCounterText.setText(charSequence.length()+"/300");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, whether or not the checks pass.
                KeyboardUtils.hideKeyboard(contentInput);
                // Checks run in order: empty content, empty phone, then phone format. Only the
                // first failure is shown, and nothing is sent unless all three pass.
                if(contentInput.getText() == null || TextUtils.isEmpty(contentInput.getText().toString())){
                    ToastUtils.show(context, "意见内容为空~");
                }else if(phoneInput.getText() == null || TextUtils.isEmpty(phoneInput.getText().toString())){
                    ToastUtils.show(context, "您输入的手机号为空，请重新输入~");
                }else if(!PhoneUtils.isValidPhoneNumber(phoneInput.getText().toString())){
                    ToastUtils.show(context, "您输入的手机号错误，请重新输入~");
                } else {
                    submitFeedback(contentInput.getText().toString(), phoneInput.getText().toString());
                }
            }
        });
    }
    /**
     * Sends the feedback with the session user id, which is an empty string when the session has
     * none.
     */
    private void submitFeedback(String content, String phone){

        LoadingHelper.showLoading(context, rootLayout);

        String userId = "";
        if(UserSession.getInstance().getUserId() != null){
            userId = UserSession.getInstance().getUserId();
        }

        try {
            Call<ApiResponse> feedbackCall = ClassroomApi.getService().submitFeedback(userId, phone, content);
            feedbackCall.enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // The loading overlay is removed on each of the three paths: success, request
                    // error, and a throw while building the call.
                    LoadingHelper.hide(rootLayout);
                    ToastHelper.show(context, "您的意见我们已收到，会尽快处理");
                    // Closes the form only after the server accepted the feedback; on error the
                    // form stays with the typed input.
                    FeedBackActivity.this.finish();
                }

                @Override
                public void onError(Call<ApiResponse> call, Throwable t) {
                    String msg = t.getMessage() ==null? "": t.getMessage();
                    // Request exceptions keep their own message; any other throwable is replaced
                    // by the generic request-failure string.
                    if(!(t instanceof RequestErrors.RequestException)){
                        msg = getResources().getString(R.string.reqeust_failure_tip);
                    }
                    ToastHelper.show(context, msg);
                    LoadingHelper.hide(rootLayout);
                }
            });
        } catch (Exception ex) {
            // Covers failures while building or enqueuing the call, shown with a fixed message.
            ex.printStackTrace();
            String errorTip = "提交反馈失败~";
            ToastHelper.show(context, errorTip);
            LoadingHelper.hide(rootLayout);
        }
    }
}
