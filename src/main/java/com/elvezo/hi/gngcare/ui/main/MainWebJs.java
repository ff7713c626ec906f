/*
 * Bridge object exposed to page JavaScript. Each @JavascriptInterface method forwards its
 * arguments unchanged to the MainWebJsListener given at construction, and does nothing when that
 * listener is null. WebView calls these methods on a background thread of its own rather than the
 * UI thread, so listener code that touches views must switch threads itself. Only methods
 * annotated with @JavascriptInterface can be called from the page, which is why toString carries
 * the annotation too.
 */
package com.elvezo.hi.gngcare.ui.main;

import android.webkit.JavascriptInterface;

public class MainWebJs
{
    private static final String TAG = "============ WebJs ";
    private static void printLog(String msg)
    {
    }

    private static final boolean mShowLog = false;
    private static final boolean mDebug = false;

    /**
     * Callbacks the page can trigger; each name matches a bridge method below one to one.
     */
    public interface MainWebJsListener
    {
        /**
         * Receives the session id, refresh token and unique id the page supplies on sign-up.
         */
        void onSignUp(String sessionId, String refreshToken, String uniqueId);
        void doBiometrics(String action);
        void doSimpleLogin();
        void doMemberWeight(String type, String chlSn);
        void doLogout();
        void doDeleteAccount();
        void doShare(String title, String content);
        void doShareSMS(String title, String content);
        void doShareInstagram(String title, String content);
        void doShareKakao(String title, String content);
        void getHealthInfo();
        void setPushSound(boolean enable);
        void setPushVibration(boolean enable);
        void doGotoAppPermission();
        void getAppVersion();
        void doFeverMap();
        void onUpdatedWidgetInfo();
        /**
         * Takes the same three values as onSignUp, for when the page reports a changed session.
         */
        void onChangedSessionToken(String sessionId, String refreshToken, String uniqueId);
    }

    /**
     * May be null; every bridge method checks it before forwarding.
     */
    private MainWebJsListener mListener;

    public MainWebJs(MainWebJsListener listener)
    {
        mListener = listener;
    }

    @JavascriptInterface
    public void onSignUp(String sessionId, String refreshToken, String uniqueId)
    {
        if(mListener != null)
            mListener.onSignUp(sessionId, refreshToken, uniqueId);
    }

    /**
     * The action string is passed through without being interpreted; the listener decides what it
     * means.
     */
    @JavascriptInterface
    public void doBiometrics(String action)
    {
        if(mListener != null)
            mListener.doBiometrics(action);
    }

    @JavascriptInterface
    public void doSimpleLogin()
    {
        if(mListener != null)
            mListener.doSimpleLogin();
    }

    @JavascriptInterface
    public void doMemberWeight(String type, String chlSn)
    {
        if(mListener != null)
            mListener.doMemberWeight(type, chlSn);
    }

    @JavascriptInterface
    public void doLogout()
    {
        if(mListener != null)
            mListener.doLogout();
    }

    @JavascriptInterface
    public void doDeleteAccount()
    {
        if(mListener != null)
            mListener.doDeleteAccount();
    }

    /**
     * Title and content are forwarded as given, with no null or length check here.
     */
    @JavascriptInterface
    public void doShare(String title, String content)
    {
        if(mListener != null)
            mListener.doShare(title, content);
    }

    @JavascriptInterface
    public void doShareSMS(String title, String content)
    {
        if(mListener != null)
            mListener.doShareSMS(title, content);
    }

    @JavascriptInterface
    public void doShareInstagram(String title, String content)
    {
        if(mListener != null)
            mListener.doShareInstagram(title, content);
    }

    @JavascriptInterface
    public void doShareKakao(String title, String content)
    {
        if(mListener != null)
            mListener.doShareKakao(title, content);
    }

    /**
     * Returns nothing to the script, so any reply has to reach the page by some other path than
     * this call's return value.
     */
    @JavascriptInterface
    public void getHealthInfo()
    {
        if(mListener != null)
            mListener.getHealthInfo();
    }

    /**
     * Receives the boolean as converted by WebView from the script's argument.
     */
    @JavascriptInterface
    public void setPushSound(boolean enable)
    {
        if(mListener != null)
            mListener.setPushSound(enable);
    }

    @JavascriptInterface
    public void setPushVibration(boolean enable)
    {
        if(mListener != null)
            mListener.setPushVibration(enable);
    }

    @JavascriptInterface
    public void doGotoAppPermission()
    {
        if(mListener != null)
            mListener.doGotoAppPermission();
    }

    /**
     * Also returns void, so the version cannot come back as this call's return value.
     */
    @JavascriptInterface
    public void getAppVersion()
    {
        if(mListener != null)
            mListener.getAppVersion();
    }

    @JavascriptInterface
    public void doFeverMap()
    {
        if(mListener != null)
            mListener.doFeverMap();
    }

    @JavascriptInterface
    public void onUpdatedWidgetInfo()
    {
        if(mListener != null)
            mListener.onUpdatedWidgetInfo();
    }

    @JavascriptInterface
    public void onChangedSessionToken(String sessionId, String refreshToken, String uniqueId)
    {
        if(mListener != null)
            mListener.onChangedSessionToken(sessionId, refreshToken, uniqueId);
    }

    /**
     * Exposed to scripts so that calling toString on the bridge returns "js" instead of the
     * default Object identity string.
     */
    @Override
    @JavascriptInterface
    public String toString()
    {
        return "js";
    }

}
