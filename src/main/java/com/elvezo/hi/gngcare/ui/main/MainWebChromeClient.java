/*
 * Routes two WebView chrome events out of the page. A request for a new window gets a fresh
 * JavaScript-enabled WebView whose http and https navigations open in the main activity's external
 * browser. A file input request is forwarded to the main activity's file chooser.
 */
package com.elvezo.hi.gngcare.ui.main;

import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvezo.hi.gngcare.GngApplication;

public class MainWebChromeClient extends WebChromeClient
{

    private MainWebView mWebView;
    public MainWebChromeClient(MainWebView webView)
    {
        mWebView = webView;
    }

    /**
     * Passes the new WebView back through the WebViewTransport in resultMsg and sends the message,
     * which WebView needs before the popup exists; returning true reports that the window was
     * created.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        WebView newWebView = new WebView(view.getContext());
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Any URL starting with "http", https included, leaves the app; other schemes load
                // inside the popup itself.
                if(url.startsWith("http"))
                {
                    GngApplication.getApp().getMainActivity().gotoWebBrowser(url);
                    return true;
                }

                return false;
            }
        });

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    /**
     * Returning true tells WebView that the main activity now owns filePathCallback and must
     * invoke it.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
    {
        GngApplication.getApp().getMainActivity().showFileChooser(filePathCallback, fileChooserParams);
        return true;
    }
}
