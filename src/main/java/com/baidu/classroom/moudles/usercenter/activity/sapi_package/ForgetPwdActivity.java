/*
 * Hosts the SDK's forgot-password web page under the shared title bar. Back requests from the page
 * and from the left title icon both go through handleBack. A successful password change shows a
 * toast and closes the screen.
 */
package com.baidu.classroom.moudles.usercenter.activity.sapi_package;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.classroom.R;
import com.baidu.classroom.moudles.usercenter.sapi.SapiWebViewHelper;
import com.baidu.sapi2.SapiWebView;

public class ForgetPwdActivity extends TitleActivity {
    private SapiWebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.sapi_webview_with_title_bar);
		initViews();
    }
    
    @Override
    protected void initViews() {
    	super.initViews();
		// 0 is View.VISIBLE, so the left icon stays shown while the right button is hidden.
		setButtonVisibility(0, View.INVISIBLE);
    	setTitleText(R.string.sapi_forget_password_title);
		webView = (SapiWebView) findViewById(R.id.sapi_webview);
		SapiWebViewHelper.init(this, webView);

		webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
			@Override
			public void onBack() {
				handleBack();
			}
		});

		webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
			@Override
			public void onFinish() {
				ForgetPwdActivity.this.finish();
			}
		});

		webView.setChangePwdCallback(new SapiWebView.ChangePwdCallback() {
			@Override
			public void onSuccess() {
				Toast.makeText(ForgetPwdActivity.this, R.string.sapi_change_pwd_success,
						Toast.LENGTH_SHORT).show();
				ForgetPwdActivity.this.finish();
			}
		});

		// The page is loaded only after all three callbacks are set.
		webView.loadForgetPwd();
	}

	@Override
	protected void onLeftButtonClick() {
		super.onLeftButtonClick();
		handleBack();
	}

	/**
	 * Steps back through the web view's history first, and closes the activity only when there is
	 * nothing to go back to.
	 */
	private void handleBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
