package com.baidu.classroom.usercenter.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.classroom.usercenter.R;
import com.baidu.sapi2.SapiWebView;

/**
 * Adds the app's own views to the sign-in and forgot-password web pages: a hint shown over the
 * page while the device has no network, hidden again by its retry button once a network is back.
 */
public class SapiWebViewUtil {

    public static void addCustomView(final Activity activity, final SapiWebView sapiWebView) {
        final View noNetworkView = LayoutInflater.from(activity).inflate(R.layout.uc_layout_sapi_network_unavailable, sapiWebView, false);
        noNetworkView.findViewById(R.id.sapi_network_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkView.setVisibility(isNetworkAvailable(activity) ? View.GONE : View.VISIBLE);
            }
        });
        noNetworkView.setVisibility(isNetworkAvailable(activity) ? View.GONE : View.VISIBLE);
        sapiWebView.addView(noNetworkView);
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
