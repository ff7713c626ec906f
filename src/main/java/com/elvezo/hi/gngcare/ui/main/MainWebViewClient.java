/*
 * Steers navigation and load events for MainWebView. Links starting with tel: or mailto: are
 * handed to the dialer or a mail app through the main activity instead of being loaded. Page start
 * and finish toggle an optional loading listener. When a page finishes, the WebView's back/forward
 * history is cleared if clearHistory was called beforehand or if CommonInfo treats the URL as a
 * top menu.
 */
package com.elvezo.hi.gngcare.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.common.CommonInfo;

public class MainWebViewClient extends WebViewClient {
    private static final String TAG = "";

    private static final boolean mDebug = false;
    private static final boolean mShowLog = false && mDebug;

    private MainWebView mWebView;

    /**
     * One-shot flag: set by clearHistory and reset in onPageFinished after it is used.
     */
    private boolean mClearHistory = false;

    public MainWebViewClient(MainWebView webView) {
        mWebView = webView;

    }

    public void clearHistory() {
        mClearHistory = true;
    }

    /**
     * The platform calls this WebResourceRequest overload from API 24 onward.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        // tel Intent 로 처리
        if (url.startsWith("tel:")) {

            // A RuntimeException, such as no app handling the intent, is only logged; true is
            // still returned so the WebView never tries to load the tel: URL itself.
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                GngApplication.getApp().getMainActivity().startActivity(intent);
            } catch (RuntimeException e) {
                CommonInfo.printDebugInfo(e);
            }
            return true;
        }
        // mailto Intent 로 처리
        else if (url.startsWith("mailto:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                GngApplication.getApp().getMainActivity().startActivity(intent);
            } catch (RuntimeException e){
                CommonInfo.printDebugInfo(e);
            }
            return true;
        }

        // Any other URL goes to the default, which returns false and lets the WebView load it.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // The listener is shown when a page starts and hidden in onPageFinished, so it brackets
        // each page load.
        if (mOnLoadingListener != null) mOnLoadingListener.setVisible(true);

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (mOnLoadingListener != null) mOnLoadingListener.setVisible(false);

        // 각 메뉴의 최상위화면에서는 웹뷰 히스토리를 삭제하도록 함.
        if (mClearHistory || CommonInfo.isTopMenu(url)) {
            mClearHistory = false;
            view.clearHistory();
        }

        super.onPageFinished(view, url);
    }

    /**
     * Stays null until a listener is set, which is why each use checks it first.
     */
    private OnLoadingListener mOnLoadingListener;
    public void setOnLoadingListener(OnLoadingListener li) {
        mOnLoadingListener = li;
    }

    public interface OnLoadingListener {
        void setVisible(boolean visible);
    }

    private static final void printLog(String text) {
    }


}
