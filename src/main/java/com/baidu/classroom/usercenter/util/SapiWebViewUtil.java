package com.baidu.classroom.usercenter.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.classroom.usercenter.R;
import com.baidu.sapi2.SapiWebView;

/**
 * Adds the app's own views to the sign-in and forgot-password web pages: a hint shown above the
 * page (in the layout that holds it) while the device has no network, hidden again by its retry
 * button once a network is back.
 */
public class SapiWebViewUtil {

    public static void addCustomView(final Activity activity, final SapiWebView sapiWebView) {
        ViewGroup parent = (ViewGroup) sapiWebView.getParent();
        final View noNetworkView = LayoutInflater.from(activity).inflate(R.layout.uc_layout_sapi_network_unavailable, parent, false);
        noNetworkView.findViewById(R.id.sapi_network_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkView.setVisibility(isNetworkAvailable(activity) ? View.GONE : View.VISIBLE);
            }
        });
        noNetworkView.setVisibility(isNetworkAvailable(activity) ? View.GONE : View.VISIBLE);
        parent.addView(noNetworkView, parent.indexOfChild(sapiWebView));
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
