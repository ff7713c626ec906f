/*
 * Turns a WebView into the app's main browser: each constructor runs init, which applies a fixed
 * set of page settings, adds a marker to the User-Agent, and installs a MainWebViewClient and a
 * MainWebChromeClient. The client instance is kept in a field so that postClearHistory and
 * setOnLoadingListener can pass their calls on to it. Those two methods only forward, and the
 * actual work happens in the client when pages start and finish loading.
 */
package com.elvezo.hi.gngcare.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MainWebView extends WebView {
    private static final String TAG = "";

    private static final boolean mDebug = false;
    private static final boolean mShowLog = false && mDebug;

    /**
     * Created in init, so it is set once any constructor returns; the null checks below cover
     * calls made before that.
     */
    private MainWebViewClient mWebViewClient;

    public MainWebView(Context context) {
        super(context);

        // Every constructor ends with init, so the same settings apply whether the view is built
        // in code or inflated from a layout.
        init();
    }

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MainWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // setMixedContentMode exists only from API 21; compatibility mode lets a secure page load
        // some insecure sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A text zoom of 100 keeps page text at its own size regardless of the system font scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getSettings().setTextZoom(100);
        }

        //크롬 웹뷰 + gng_android
        String userAgent = getSettings().getUserAgentString();
        // The token is appended after a space, so the sent string is the WebView's own User-Agent
        // followed by " gng_android".
        getSettings().setUserAgentString(userAgent + " gng_android");

        mWebViewClient = new MainWebViewClient(this);
        setWebViewClient(mWebViewClient);

        setWebChromeClient(new MainWebChromeClient(this));
    }


    @Override
    public void loadUrl(String url) {

        super.loadUrl(url);
    }

    /**
     * History is not cleared here; this sets a flag that the client consumes the next time a page
     * finishes loading.
     */
    public void postClearHistory() {
        if (mWebViewClient != null) mWebViewClient.clearHistory();
    }

    public void setOnLoadingListener(MainWebViewClient.OnLoadingListener listener) {
        if (mWebViewClient != null) mWebViewClient.setOnLoadingListener(listener);
    }

    private static final void printLog(String text) {
    }
}
