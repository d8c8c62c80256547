/*
 * Shows a white placeholder that inflates an image, a message, a progress bar and an action
 * button. It switches among network-error, loading, no-data, login-required and hidden states
 * through setErrorType. Each state except hidden first resets to visible, with the image shown,
 * the progress bar and button hidden, and clicks disabled. The state then turns on its own views.
 * Clicks on the layout or image reach one listener only while clicks are enabled, and among the
 * states only NETWORK_ERROR enables them again. The setVisibility override keeps the state equal
 * to HIDE_LAYOUT whenever the view is gone.
 */
package com.baidu.classroom.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.classroom.R;

public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;
    public static final int NODATA_ENABLE_CLICK = 5;
    public static final int UNLOGIN = 6;

    /**
     * Starts at 0, which matches no constant, so getErrorState returns 0 until a state is set.
     */
    private int mErrorState;

    private ImageView mImg;
    private ProgressBar mProgressBar;
    private TextView mErrorMsgTV;
    private Button mActionBtn;

    private boolean clickEnable = true;
    private String strUnLoginContent = "";
    private String strNoDataContent = "";

    private Context context;
    private OnClickListener errorClickListener;
    private OnClickListener loginClickListener;
    private OnClickListener noDataClickListener;

    public EmptyLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        View.inflate(context, R.layout.view_error_layout, this);

        mImg = (ImageView) findViewById(R.id.img_error_layout);
        mErrorMsgTV = (TextView) findViewById(R.id.tv_error_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.animProgress);
        mActionBtn = (Button) findViewById(R.id.bt_action_error_layout);

        setBackgroundColor(Color.WHITE);
        // The whole layout and the image both route taps to onClick, which checks clickEnable.
        setOnClickListener(this);
        mImg.setOnClickListener(this);
    }

    public void dismiss() {
        mErrorState = HIDE_LAYOUT;
        setVisibility(View.GONE);
    }

    public int getErrorState() {
        return mErrorState;
    }

    public boolean isLoadError() {
        return mErrorState == NETWORK_ERROR;
    }

    public boolean isLoading() {
        return mErrorState == NETWORK_LOADING;
    }

    @Override
    public void onClick(View v) {
        if (clickEnable && errorClickListener != null) {
            errorClickListener.onClick(v);
        }
    }

    public void setErrorMessage(String msg) {
        mErrorMsgTV.setText(msg);
    }

    /**
     * 根据网络连接正常与否设置不同的提示信息，如：网络不给力、加载中、暂无数据等等
     */
    public void setErrorType(int i) {
        mErrorState = i;
        // HIDE_LAYOUT skips the reset, which would otherwise make the view visible before the
        // switch hides it. An unknown value just resets without changing the text.
        if (i != HIDE_LAYOUT)
            resetView();

        switch (i) {
            case NETWORK_ERROR:
                mErrorMsgTV.setText(R.string.error_network_timeout);
                clickEnable = true;
                break;
            case NETWORK_LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mImg.setVisibility(View.GONE);
                mErrorMsgTV.setText(R.string.error_loading);
                break;
            case NODATA:
                setTvNoDataContent();
                break;
            case HIDE_LAYOUT:
                setVisibility(View.GONE);
                break;
            case NODATA_ENABLE_CLICK:
                // The message text is left unchanged and clickEnable stays false. The listener
                // sits directly on the text view, so it fires regardless of clickEnable.
                mErrorMsgTV.setOnClickListener(noDataClickListener);
                break;
            case UNLOGIN:
                setTvUnLoginContent();
                // The button was hidden by resetView and is shown only in this state.
                mActionBtn.setVisibility(View.VISIBLE);
                mActionBtn.setOnClickListener(loginClickListener);
                break;
            default:
                break;
        }
    }

    private void resetView() {
        setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mActionBtn.setVisibility(View.GONE);
        mImg.setVisibility(View.VISIBLE);
        clickEnable = false;
    }

    public void setNoDataContent(String noDataContent) {
        this.strNoDataContent = noDataContent;
    }

    public void setUnLoginContent(String unLoginContent) {
        this.strUnLoginContent = unLoginContent;
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        this.errorClickListener = listener;
    }

    public void setOnLoginClickListener(OnClickListener listener) {
        this.loginClickListener = listener;
    }

    public void setOnNoDataActionClickListener(OnClickListener listener) {
        this.noDataClickListener = listener;
    }

    private void setTvNoDataContent() {
        // Both custom texts default to the empty string, which selects the string resource.
        if (!strNoDataContent.equals("")) {
            mErrorMsgTV.setText(strNoDataContent);
        } else {
            mErrorMsgTV.setText(R.string.error_no_data);
        }
    }

    private void setTvUnLoginContent() {
        if (!strUnLoginContent.equals("")) {
            mErrorMsgTV.setText(strUnLoginContent);
        } else {
            mErrorMsgTV.setText(R.string.error_unlogin);
        }
    }

    public void setVisibility(int visibility) {
        // Any hide, including one from outside this class, marks the state hidden, so isLoading
        // and isLoadError become false.
        if (visibility == View.GONE)
            mErrorState = HIDE_LAYOUT;
        super.setVisibility(visibility);
    }

    public String getMessage(){
        return mErrorMsgTV != null ? mErrorMsgTV.getText().toString() : "";
    }

}
