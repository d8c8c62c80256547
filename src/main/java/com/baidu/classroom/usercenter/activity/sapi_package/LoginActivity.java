package com.baidu.classroom.moudles.usercenter.activity.sapi_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.OnClick;
import butterknife.Optional;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.HomeActivity;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.moudles.usercenter.account.AccountInfoLoader;
import com.baidu.classroom.moudles.usercenter.account.SapiAccountHelper;
import com.baidu.classroom.moudles.usercenter.sapi.SapiWebViewHelper;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;

/**
 * Login page driven by the SapiWebView. The outcome arrives through authorizationListener.
 */
public class LoginActivity extends SuperActivity {

    private Context context;
    private SapiWebView webView;
    private AuthorizationListener authorizationListener = new AuthorizationListener() {

        @Override
        public void onSuccess() {
            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

            // The account load starts only when the SAPI session reports a login. The home screen
            // opens either way, and this page closes so back does not return to it.
            if (SapiAccountHelper.isLoggedIn()) {
                AccountInfoLoader.loadAccount(SapiAccountHelper.getUid(), SapiAccountHelper.getSessionToken());
            }

            startActivity(HomeActivity.createIntent(context));
            finish();
        }

        @Override
        public void onFailed(int errorNo, String errorMsg) {
            // The code and text are shown as "登录失败(code:message)". The page stays open for a
            // retry.
            Toast.makeText(
                    LoginActivity.this,
                    String.format("登录失败(%d:%s)", errorNo, errorMsg),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onForgetPwd() {
            // Forgot-password opens this app's own ForgetPwdActivity.
            Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
            startActivity(intent);
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.sapi_webview);
        initWebView();
    }

    protected void initWebView() {
        webView = (SapiWebView) findViewById(R.id.sapi_webview);

        SapiWebViewHelper.init(this, webView);

        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                // just ignore, finish current activity when login success
            }
        });

        webView.setAuthorizationListener(authorizationListener);
        webView.loadLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Optional lets binding go ahead when the layout has no basic_func_login_layout view. The
     * handler does nothing.
     */
    @OnClick(R.id.basic_func_login_layout)
    @Optional
    @Override
    public void onClick(View v) {

    }
}
