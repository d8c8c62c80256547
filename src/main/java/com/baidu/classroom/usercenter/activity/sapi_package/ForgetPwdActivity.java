/*
 * Hosts the SAPI SDK's password-recovery web flow inside a screen with the shared title bar.
 * onCreate sets the layout before calling setupViews, because setupViews looks up the title
 * controls and the SapiWebView by id. Back requests from the web page and clicks on the left title
 * button both go through goBack, so the page history is unwound before the screen closes. A finish
 * request closes the screen at once; a successful password change closes it after a short toast.
 */
package com.baidu.classroom.usercenter.activity.sapi_package;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.classroom.usercenter.R;
import com.baidu.classroom.usercenter.util.SapiWebViewUtil;
import com.baidu.sapi2.SapiWebView;

public class ForgetPwdActivity extends TitleActivity {

    private SapiWebView sapiWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uc_layout_sapi_webview_with_title_bar);

        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // Shows the left (back) button and hides the right one; INVISIBLE keeps the right button's
        // space in the layout.
        setBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.sapi_forget_password_title);

        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        // Adds extra views to the web view through SapiWebViewUtil before any page is loaded.
        SapiWebViewUtil.addCustomView(this, sapiWebView);

        sapiWebView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                ForgetPwdActivity.this.goBack();
            }
        });
        sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                ForgetPwdActivity.this.finish();
            }
        });
        sapiWebView.setChangePwdCallback(new SapiWebView.ChangePwdCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(ForgetPwdActivity.this, R.string.sapi_change_pwd_success, Toast.LENGTH_SHORT).show();
                ForgetPwdActivity.this.finish();
            }
        });
        sapiWebView.loadForgetPwd();
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        goBack();
    }

    /**
     * Steps back one page in the web view when it has history; on its first page the activity is
     * finished instead.
     */
    private void goBack() {
        if (sapiWebView.canGoBack()) {
            sapiWebView.goBack();
        } else {
            finish();
        }
    }
}
