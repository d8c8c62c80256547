/*
 * Routes each URL the WebView is about to load to one of three cases. URLs with the "ajb" scheme
 * are handled in-app and never loaded, and http or https URLs are loaded into the same view; any
 * other scheme is logged and returned as not handled. shouldOverrideUrlLoading parses the URL once
 * and passes its parts to onLoadAnjubaoUrl or onLoadNormalUrl. Subclasses override the protected
 * hooks, mainly onHybridShare.
 */
package com.evrira.doyao.common.webkit;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class AnjubaoWebViewClient extends WebViewClient {
    public static final String SCHEME = "ajb";
    public static final String AUTHORITY = "hybrid";
    private static final String PATH_SHARE_ACTIVITY = "/discount/active/share";
    public static final List<String> ALLOWED_SCHEMES = Arrays.asList("http", "https");
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean b = false;
        Uri uri = Uri.parse(url);
        String scheme;
        String path;
        String authority;
        // If reading the parsed parts throws, the platform default decides instead.
        try {
            scheme = uri.getScheme();
            path = uri.getPath();
            authority = uri.getAuthority();
        } catch (Exception e) {
            Timber.v(e, "Invalid url");
            return super.shouldOverrideUrlLoading(view, url);
        }

        if (SCHEME.equals(scheme)) {
            b = onLoadAnjubaoUrl(view, uri, path, authority);
        } else if (ALLOWED_SCHEMES.contains(scheme)) {
            b = onLoadNormalUrl(view, uri);
        } else {
            Timber.v("Unknown scheme: %s", scheme);
        }
        // False here lets the WebView treat an unknown scheme as it normally would.
        return b;
    }

    protected boolean onLoadAnjubaoUrl(WebView view, Uri uri, String path, String authority) {
        if (!AUTHORITY.equals(authority)) {
            Timber.v("Unknown Anjubao authority: %s", authority);
        }
        else if (PATH_SHARE_ACTIVITY.equals(path)) {
            // getQueryParameter returns null when the key is absent, so onHybridShare may get null
            // for either value.
            String shareUrl = uri.getQueryParameter("url");
            String shareContent = uri.getQueryParameter("description");
            onHybridShare(view, uri, shareContent, shareUrl);
        }
        else {
            Timber.v("Unknown Anjubao path: %s", path);
        }
        // True for every ajb URL, known or not, so the WebView never tries to load one itself.
        return true;
    }

    protected boolean onLoadNormalUrl(WebView view, Uri uri) {
        Timber.v("onLoadNormalUrl: %s", uri);
        // The page is loaded explicitly and true is returned, so navigation stays in this view
        // under this client.
        view.loadUrl(uri.toString());
        return true;
    }

    protected void onHybridShare(WebView view, Uri uri, String shareContent, String shareUrl) {
        Timber.v("onHybridShare: %s", uri);
    }
}
