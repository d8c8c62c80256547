/*
 * Lets the user type a class code and join that classroom. The button's click handler hides the
 * keyboard and checks the field, then joinClass sends the code with the session's user id. On
 * success the screen sends the "classroom_related_refresh" event and closes; on failure it shows a
 * message and stays open.
 */
package com.baidu.classroom.activitys.classroom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.skeleton.net.ApiCallback;
import com.baidu.skeleton.net.ApiResponse;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.util.KeyboardUtils;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import retrofit2.Call;
import retrofit2.Response;

public class JoinClassActivity extends SuperActivity {

    private TextView openButton;
    private LinearLayout contentLayout;
    private EditText classCodeInput;
    private TextView titleText;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_joion_class);
        initViews();
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        titleText = (TextView) findViewById(R.id.title_center_tv);
        classCodeInput = (EditText) findViewById(R.id.title_edit);
        openButton = (TextView) findViewById(R.id.open_button);

        titleText.setText("加入课堂");
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(classCodeInput);
                // TextUtils.isEmpty only rejects an empty field; text made only of spaces passes
                // and is sent as typed.
                if(TextUtils.isEmpty(classCodeInput.getText())) {
                    ToastHelper.show(context, "请输入课堂号");
                } else {
                    joinClass();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void joinClass() {
        // The progress overlay covers the content while the request is pending; every outcome
        // below hides it again.
        LoadingHelper.showProgress(context, contentLayout);
        String authorId = "";
        // An empty author id is sent when the session has no user id.
        if(UserSession.getInstance().getUserId() != null) {
            authorId = UserSession.getInstance().getUserId();
        }
        String classCode = classCodeInput.getText().toString();
        try {
            ClassroomApi.getService().joinClassroom(authorId, classCode).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onRequestSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                    LoadingHelper.hideStatus(contentLayout);
                    ToastHelper.show(context, "加入课堂成功");
                    // Other screens learn about the join through this event, because the result
                    // code set next is RESULT_CANCELED even on success.
                    sendEvent("classroom_related_refresh");
                    setResult(RESULT_CANCELED);
                    finish();
                }
                @Override
                public void onRequestFailure(Call<ApiResponse> call, Throwable t) {
                    // Only a RequestException's own message is shown as is; other throwables get
                    // the generic failure text from resources.
                    String message = t.getMessage() == null ? "" : t.getMessage();
                    if(!(t instanceof RequestErrors.RequestException)) {
                        message = JoinClassActivity.this.getResources().getString(R.string.reqeust_failure_tip);
                    }
                    ToastHelper.show(context, message);
                    LoadingHelper.hideStatus(contentLayout);
                }
            });
        } catch (Exception e) {
            // A synchronous throw while building or enqueuing the call skips both callbacks, so
            // the toast and hiding the overlay happen here.
            e.printStackTrace();
            String message = "加入课堂失败~";
            ToastHelper.show(context, message);
            LoadingHelper.hideStatus(contentLayout);
        }
    }
}
