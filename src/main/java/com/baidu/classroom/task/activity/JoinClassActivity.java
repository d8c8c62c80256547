/*
 * Screen for joining a class: the user types a class code and taps submit, which hides the
 * keyboard, rejects an empty code with a toast, and otherwise sends the user id and code to the
 * join endpoint. A small loading view covers the content while the call is in flight and is
 * removed on every outcome: a response, a network failure, or an exception raised while building
 * the call. The close button in the title bar finishes without setting a result.
 */
package com.baidu.classroom.task.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.task.R;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.StatusViews;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user join a class by its code. After a successful reply in onResponse, the
 * activity sets result 0 and finishes.
 */
public class JoinClassActivity extends BaseActivity {
    /**
     * Holds the activity itself and serves as the context for toasts and status views, including
     * inside the asynchronous callbacks.
     */
    private  Context mContext ;
    private LinearLayout mContentView;
    private RelativeLayout mCloseButton ;
    private TextView mSubmitButton ;
    private TextView mBarTitle ;
    private EditText mEditText ;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this ;
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_joion_class);
        setupViews();
    }

    private void setupViews() {
        mContentView = (LinearLayout) findViewById(R.id.content_ll);
        mCloseButton = (RelativeLayout) findViewById(R.id.title_left_lv);
        mBarTitle = (TextView) findViewById(R.id.title_center_tv);
        mEditText = (EditText) findViewById(R.id.title_edit);
        mSubmitButton = (TextView) findViewById(R.id.open_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        mBarTitle.setText("加入课堂");
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // Only empty text is rejected; a code made of spaces is sent as is.
                if (TextUtils.isEmpty(mEditText.getText())){
                    Toasts.show(mContext,"请输入课堂号");
                    return;
                }
                requestJoinClass();
            }
        });
    }

    private void requestJoinClass() {
        StatusViews.showLoadingSmallView(mContext,mContentView);
        Map<String,Object> requestparam = new HashMap<>();
        // Falls back to an empty id when no user id is available, so the request is still sent.
        String userId = "";
        if (UserCenter.shared().getUserId() != null){
            userId =UserCenter.shared().getUserId();
        }
        String classCode = mEditText.getText().toString();
        // The same two values go both as call arguments and, through this map, into
        // ApiConstants.ApiClientHelper.singParams, whose result becomes the third argument.
        requestparam.put("user_id",userId);
        requestparam.put("classroom_code",classCode);
        try {
            // enqueue runs the call asynchronously; Retrofit on Android delivers onResponse and
            // onFailure on the main thread, so touching views and finishing here is allowed.
            Skeleton.component().interactorApiService().joinClass(userId,classCode, ApiConstants.ApiClientHelper.singParams(requestparam)).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    StatusViews.hideAllStatusView(mContentView);
                    // isSuccessful looks only at the HTTP status (200 to 299), not at any field of
                    // the ApiResponse body.
                    if (response.isSuccessful()) {
                        Toasts.show(mContext,"加入课堂成功");
                        setResult(0);
                        finish();
                    } else {
                        Toasts.show(mContext, "加入课堂失败~");
                    }
                }
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    // A throwable without a message shows an empty toast.
                    String s =  t.getMessage() == null ? "" : t.getMessage();
                    Toasts.show(mContext,s);
                    StatusViews.hideAllStatusView(mContentView);
                }
            });
        } catch (ApiException e) {
            e.printStackTrace();
            String tip = "加入课堂失败~";
            Toasts.show(mContext, tip);
            StatusViews.hideAllStatusView(mContentView);
        }
    }

    private  void hideSoftInput(){
        EditText view = mEditText;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
    }
}
