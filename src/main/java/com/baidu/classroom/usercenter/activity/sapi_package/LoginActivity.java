/*
 * Shows the SDK's login web page and reacts to its authorization result. On success it logs in
 * through LoginManger when BaiduLoginManager reports a Baidu login, then opens HomeActivity and
 * closes itself. On failure it only shows the error number and message, and the forgot-password
 * link opens ForgetPwdActivity.
 */
package com.baidu.classroom.usercenter.activity.sapi_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.classroom.activitys.HomeActivity;
import com.baidu.classroom.usercenter.R;
import com.baidu.classroom.usercenter.center.BaiduLoginManager;
import com.baidu.classroom.usercenter.center.LoginManger;
import com.baidu.classroom.usercenter.util.SapiWebViewUtil;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.evrira.doyao.skeleton.app.BaseActivity;

public class LoginActivity extends BaseActivity {

    private Context context;

    /**
     * Builds an explicit intent with no extras for starting this screen.
     */
    public static Intent actionLaunch(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    private SapiWebView webView;
    private AuthorizationListener authorizationListener = new AuthorizationListener() {

        @Override
        public void onSuccess() {
            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

            // LoginManger.login runs only for a Baidu login, and it receives that login's uid.
            if (BaiduLoginManager.isBaiduLogin()) {
                LoginManger.login(BaiduLoginManager.getBaiduUid());
            }

            startActivity(HomeActivity.actionView(context));
            finish();
        }

        @Override
        public void onFailed(int errorNo, String errorMsg) {
            Toast.makeText(
                    LoginActivity.this,
                    String.format("登录失败(%d:%s)", errorNo, errorMsg),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onForgetPwd() {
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
        // Kept for the success callback, which builds the HomeActivity intent from it.
        context = this;
        setContentView(R.layout.sapi_webview);
        initWebView();
    }

    protected void initWebView() {
        webView = (SapiWebView) findViewById(R.id.sapi_webview);

        SapiWebViewUtil.addCustomView(this, webView);

        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                // just ignore, finish current activity when login success
            }
        });

        // The listener is attached before loadLogin starts the page.
        webView.setAuthorizationListener(authorizationListener);
        webView.loadLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The handler does nothing.
     */
    public void onClick(View v) {

    }
}
