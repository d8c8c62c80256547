/*
 * Stand-in for the account sign-in SDK's sign-in view (the vendor SDK is not to be had). Written
 * from the project's callers (the sign-in and forgotten-password activities). In place of the
 * service's web pages it shows a plain form: an account-name field and a sign-in button. A
 * non-empty name signs that account in (uid derived from the name, so the same name always gives
 * the same uid) and reports success; an empty name reports a failure. No account or password is
 * checked anywhere. The forgotten-password page offers a back button and a submit button that
 * ends the page. The views carry tags (TAG_*) so that tests can find them.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SapiWebView extends LinearLayout {

    public static final String TAG_ACCOUNT_NAME = "sapi_account_name";
    public static final String TAG_LOGIN = "sapi_login";
    public static final String TAG_FORGET_PWD = "sapi_forget_pwd";
    public static final String TAG_SUBMIT = "sapi_submit";
    public static final String TAG_BACK = "sapi_back";
    public static final String TAG_MESSAGE = "sapi_message";

    /** Error number reported when the account name is empty. */
    public static final int ERROR_EMPTY_ACCOUNT = -101;
    public static final String MSG_EMPTY_ACCOUNT = "请输入帐号";

    private static final int PAGE_LOGIN = 1;
    private static final int PAGE_FORGET_PWD = 2;

    public interface OnBackCallback {
        void onBack();
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface ChangePwdCallback {
        void onSuccess();
    }

    private OnBackCallback mOnBackCallback;
    private OnFinishCallback mOnFinishCallback;
    private ChangePwdCallback mChangePwdCallback;
    private AuthorizationListener mAuthorizationListener;

    /** Pages shown, the current one last. */
    private final List<Integer> mHistory = new ArrayList<Integer>();

    private EditText mNameEt;
    private TextView mMessageTv;

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnBackCallback(OnBackCallback callback) {
        mOnBackCallback = callback;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        mOnFinishCallback = callback;
    }

    public void setChangePwdCallback(ChangePwdCallback callback) {
        mChangePwdCallback = callback;
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        mAuthorizationListener = listener;
    }

    public void loadLogin() {
        open(PAGE_LOGIN);
    }

    public void loadForgetPwd() {
        open(PAGE_FORGET_PWD);
    }

    /** True when a page was shown before the current one. */
    public boolean canGoBack() {
        return mHistory.size() > 1;
    }

    /** Shows the page before the current one. */
    public void goBack() {
        if (canGoBack()) {
            mHistory.remove(mHistory.size() - 1);
            show(mHistory.get(mHistory.size() - 1));
        }
    }

    /** The uid an account name signs in with: the same name always gives the same uid. */
    static String uidFor(String name) {
        byte[] bytes;
        try {
            bytes = name.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = name.getBytes();
        }
        long bits = UUID.nameUUIDFromBytes(bytes).getMostSignificantBits() & Long.MAX_VALUE;
        return String.valueOf(bits % 10000000000L);
    }

    private void open(int page) {
        mHistory.add(page);
        show(page);
    }

    private void show(int page) {
        removeAllViews();
        Context context = getContext();
        TextView title = new TextView(context);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        addView(title);

        mNameEt = new EditText(context);
        mNameEt.setTag(TAG_ACCOUNT_NAME);
        mNameEt.setHint("帐号");
        mNameEt.setSingleLine(true);
        addView(mNameEt);

        mMessageTv = new TextView(context);
        mMessageTv.setTag(TAG_MESSAGE);
        mMessageTv.setTextColor(0xffd32f2f);
        addView(mMessageTv);

        if (page == PAGE_LOGIN) {
            title.setText("帐号登录");
            addView(button("登录", TAG_LOGIN, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                }
            }));
            addView(button("忘记密码", TAG_FORGET_PWD, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAuthorizationListener == null || !mAuthorizationListener.onForgetPwd()) {
                        loadForgetPwd();
                    }
                }
            }));
        } else {
            title.setText("找回密码");
            addView(button("提交", TAG_SUBMIT, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitForgetPwd();
                }
            }));
            addView(button("返回", TAG_BACK, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBackCallback != null) {
                        mOnBackCallback.onBack();
                    } else {
                        goBack();
                    }
                }
            }));
        }
    }

    private Button button(String text, String tag, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(listener);
        return button;
    }

    private String enteredName() {
        return mNameEt.getText().toString().trim();
    }

    private void signIn() {
        String name = enteredName();
        if (name.length() == 0) {
            mMessageTv.setText(MSG_EMPTY_ACCOUNT);
            if (mAuthorizationListener != null) {
                mAuthorizationListener.onFailed(ERROR_EMPTY_ACCOUNT, MSG_EMPTY_ACCOUNT);
            }
            return;
        }
        SapiAccount account = new SapiAccount();
        account.uid = uidFor(name);
        account.username = name;
        account.token = UUID.randomUUID().toString().replace("-", "");
        SapiAccountManager.getInstance().setSession(account);
        mMessageTv.setText("");
        if (mAuthorizationListener != null) {
            mAuthorizationListener.onSuccess();
        }
    }

    /**
     * There is no account service to reset a password with: a named account only ends the page.
     */
    private void submitForgetPwd() {
        if (enteredName().length() == 0) {
            mMessageTv.setText(MSG_EMPTY_ACCOUNT);
            return;
        }
        mMessageTv.setText("此处没有帐号服务，密码未更改");
        if (mOnFinishCallback != null) {
            mOnFinishCallback.onFinish();
        }
    }
}
