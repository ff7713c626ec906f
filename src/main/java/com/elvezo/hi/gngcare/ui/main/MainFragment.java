/*
 * Hosts the app's main web view, bridges calls from the page into native actions, and reports
 * results back by evaluating named JavaScript functions on the page. init picks the first page.
 * Without a stored unique id and refresh token it loads the join URL. With a session token and a
 * pending link URL it opens that link, POSTing account data when it can. Otherwise it opens the
 * login fragment, whose result returns through onFragmentResult. Session state lives in the static
 * CommonInfo.SESSION_TOKEN and the stored AccountData, which sign-up, token change, logout and
 * account deletion update. Widget and step requests each run through a single in-flight handler
 * field that their callbacks reset.
 */
package com.elvezo.hi.gngcare.ui.main;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentManager;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.common.Const;
import com.elvezo.hi.gngcare.common.UrlData;
import com.elvezo.hi.gngcare.common.WidgetData;
import com.elvezo.hi.gngcare.network.handler.GetWidgetInfoHandler;
import com.elvezo.hi.gngcare.network.handler.SetStepHandler;
import com.elvezo.hi.gngcare.network.protocol.GetWidgetInfoRes;
import com.elvezo.hi.gngcare.ui.MainActivity;
import com.elvezo.hi.gngcare.ui.common.BaseFragment;
import com.elvezo.hi.gngcare.ui.widget.GngWidgetProvider2x;
import com.elvezo.hi.gngcare.ui.widget.GngWidgetProvider4x;
import com.core.network.NetworkProtocolHandler;
import com.core.network.NetworkProtocolHandlerReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Serves as the listener for both MainWebJs and the web view's loading events, registering itself
 * for each in getContentView.
 */
public class MainFragment extends BaseFragment
    implements MainWebJs.MainWebJsListener, MainWebViewClient.OnLoadingListener
{
    //region Constants
    private static final boolean mDebug = false;
    private static final boolean mShowLog = false;
    private static final String TAG = "";

    /**
     * Request codes passed to the child fragments and matched in onFragmentResult to tell which
     * flow returned.
     */
    private static final int REQCODE_LOGIN = 10001;
    private static final int REQCODE_WEIGHT_INFO = 10002;
    private static final int REQCODE_CHILD_WEIGHT_INFO = 10003;
    //endregion


    //region UI members
    private MainWebView mWvMain;
    private ImageView mIvLoading;
    private Drawable mAnimLoading;
    //endregion

    //region back button press flag
    private boolean mIsPressedBackButton = false;
    //endregion

    //region Handlers
    private GetWidgetInfoHandler mGetWidgetInfoHandler;
    /**
     * Non-null while a step upload is in flight; requestSetStep returns early then, and both
     * network callbacks set it back to null.
     */
    private SetStepHandler mSetStepHandler;
    //endregion

    //region Biometric members
    private BiometricPrompt mBiometricPrompt;
    /**
     * Biometric callbacks run on this single background thread, so the jsi methods post their web
     * view work through mWvMain.post.
     */
    private final Executor mBiometricExecutor = Executors.newSingleThreadExecutor();
    //endregion

    //region Implemented Methods
    public static void showFragment(final MainActivity parentActivity) {
        // A null activity makes this a no-op, since every step below needs its fragment manager.
        if (parentActivity == null) {
            return;
        }
        int containViewId = R.id.main_fragment;
        try {
            // Pops every back stack entry so this fragment becomes the only content.
            // popBackStackImmediate throws IllegalStateException after the host has saved its
            // state; the catch logs that and continues to the show call.
            parentActivity.getSupportFragmentManager().popBackStackImmediate(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            );
            parentActivity.setAliveMainFragment();
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
        // Looks up an existing instance by the class's simple name, so a repeated call reuses it
        // instead of building a second MainFragment.
        String tag = MainFragment.class.getSimpleName();
        MainFragment fragment = (MainFragment)
            parentActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new MainFragment();
        }
        // Set before showing because init, run from getContentView, reads mParentActivity right
        // away.
        fragment.mParentActivity = parentActivity;
        BaseFragment.showFragment(parentActivity, containViewId, fragment, false);
    }

    @Override
    protected boolean isStaticFragment() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setVisibleAppBar(false);
        // Inflated without a parent; the container does not attach it here.
        View view = inflater.inflate(R.layout.fragment_main, null, false);

        mWvMain = view.findViewById(R.id.main_webview);
        MainWebJs webJs = new MainWebJs(MainFragment.this);

        // LOAD_NO_CACHE makes every page load go to the network rather than the web view's cache.
        mWvMain.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvMain.getSettings().setJavaScriptEnabled(true);
        // The page reaches MainWebJs through the JavaScript object "gngapp". MainWebJs holds this
        // fragment as its listener, so page calls land in the listener methods below.
        mWvMain.addJavascriptInterface(webJs, "gngapp");
        mWvMain.setOnLoadingListener(MainFragment.this);

        mIvLoading = view.findViewById(R.id.main_loading);
        mIvLoading.setVisibility(View.GONE);

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Clears all cookies each time the view is created; the removal is asynchronous and its
        // result is ignored.
        cm.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {

            }
        });

        // Must run after mWvMain and mIvLoading are assigned, because init loads URLs into the web
        // view at once.
        init(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Sets the status bar to white once the view exists; an IllegalStateException from the
            // window access is logged and ignored.
            Window window = getActivity().getWindow();
            if (window != null) {
                window.setStatusBarColor(Color.WHITE);
            }
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    /**
     * Passes false, so the link-URL branch is skipped. A user with stored credentials always gets
     * the login fragment from here.
     */
    public void init() {
        init(false);
    }

    public void init(boolean showLoading) {

        AccountData accountData = CommonInfo.getAccountData(mParentActivity);
        // Any of the three values missing means no usable account, so the join page loads and
        // login is not attempted. If the join URL is also missing, nothing loads.
        if (accountData == null || accountData.uniqueId == null || accountData.refreshToken == null) {
            UrlData urlData = CommonInfo.getUrlData(mParentActivity);
            if (urlData != null && urlData.joinUrl != null) {
                mWvMain.loadUrl(urlData.joinUrl);
            }
            return;
        }
        // Opening a link directly needs both the showLoading flag and an existing session token;
        // every other case with an account falls through to login.
        if (showLoading && CommonInfo.SESSION_TOKEN != null) {
            String url = null;
            // The link URL is read and then cleared, so a later init or login does not open it
            // again.
            if (GngApplication.getApp().getMainActivity().getLinkUrl() != null) {
                url = GngApplication.getApp().getMainActivity().getLinkUrl();
                GngApplication.getApp().getMainActivity().clearLinkUrl();
            }
            if (url != null) {
                // getPostData returns null when the account or session token is missing; the page
                // is then loaded with a plain GET instead of a POST.
                byte[] postData = getPostData();
                if (postData != null) {
                    mWvMain.postUrl(url, postData);
                } else {
                    mWvMain.loadUrl(url);
                }
                return;
            }
        }
        // Reached when there is no link URL, showLoading is false or no session token exists. The
        // login result comes back under REQCODE_LOGIN.
        LoginFragment.showFragment(mParentActivity, this, REQCODE_LOGIN);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQCODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.hasExtra(LoginFragment.EXTRA_LOGIN_URL)) {
                    // Cookies are cleared again before the post-login page loads.
                    CookieManager cm = CookieManager.getInstance();
                    cm.setAcceptCookie(true);
                    cm.removeAllCookies(new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean value) {

                        }
                    });

                    AccountData accountData = CommonInfo.getAccountData(mParentActivity);
                    if (accountData != null) {
                        // The push token is refreshed only when an account is stored; without one,
                        // nothing loads and the super call runs.
                        GngApplication.getApp().getMainActivity().updatePushToken();
                        String url = data.getStringExtra(LoginFragment.EXTRA_LOGIN_URL);
                        // A pending link URL takes precedence over the URL the login fragment
                        // returned, and is consumed so it opens only once.
                        if (GngApplication.getApp().getMainActivity().getLinkUrl() != null) {
                            url = GngApplication.getApp().getMainActivity().getLinkUrl();
                            GngApplication.getApp().getMainActivity().clearLinkUrl();
                        }
                        if (url != null) {
                            byte[] postData = getPostData();
                            if (postData != null) {
                                mWvMain.postUrl(url, postData);
                            } else {
                                mWvMain.loadUrl(url);
                            }

                            // The widget refresh is queued on the background handler after the
                            // page load starts, so the page load is issued first.
                            getBackgroundHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    requestGetWidgetInfo();
                                }
                            });
                            // The early returns here and at the goto-URL branch skip
                            // super.onFragmentResult; every other outcome reaches the super call
                            // at the end.
                            return;
                        }
                    }
                } else if (data.hasExtra(Const.EXTRA_GOTO_URL)) {
                    String url = data.getStringExtra(Const.EXTRA_GOTO_URL);
                    if (url != null) {
                        mWvMain.loadUrl(url);
                        return;
                    }
                }
            }
        } else if (requestCode == REQCODE_WEIGHT_INFO) {
            jsiClosedMemberWeight(resultCode == Activity.RESULT_OK, "MOM", null);
        } else if (requestCode == REQCODE_CHILD_WEIGHT_INFO) {
            // For the child flow the serial comes from the result extra, or an empty string when
            // data or the extra is missing.
            jsiClosedMemberWeight(resultCode == Activity.RESULT_OK, "CHL",
                    data != null && data.hasExtra(ChildWeightInfoFragment.EXTRA_CHL_SN) ?
                            data.getStringExtra(ChildWeightInfoFragment.EXTRA_CHL_SN) : "");
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Forwards the fragment's resume and pause to the web view so it resumes and suspends
            // its own processing along with the fragment.
            mWvMain.onResume();
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mWvMain.onPause();
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Web history is walked back first. Only when the web view cannot go back does the
        // double-press exit logic apply.
        if (mWvMain.canGoBack()) {
            mWvMain.goBack();
        } else {
            if (mIsPressedBackButton) {
                // A second press within the 2000 ms window clears the session token and finishes
                // the activity.
                CommonInfo.SESSION_TOKEN = null;
                getParentActivity().finish();
            } else {
                Handler h = new Handler(Looper.getMainLooper());
                // The first press arms the flag and schedules its reset 2000 ms later on the main
                // looper. For example, presses at 0 ms and 1500 ms exit, but presses at 0 ms and
                // 2500 ms show the toast twice.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsPressedBackButton = false;
                    }
                }, 2000);
                mIsPressedBackButton = true;
                Toast.makeText(getContext(), getString(R.string.back_button_toast_for_app_finish),
                    Toast.LENGTH_SHORT).show();
            }
        }
        // Always returns true, so the host activity never handles the back press itself.
        return true;
    }

    @Override
    public void onSignUp(String sessionId, String refreshToken, String uniqueId) {
        // A fresh AccountData replaces whatever was stored, so it holds only the unique id and
        // refresh token given here.
        AccountData accountData = new AccountData();
        accountData.uniqueId = uniqueId;
        accountData.refreshToken = refreshToken;
        CommonInfo.setAccountData(mParentActivity, accountData);
        CommonInfo.SESSION_TOKEN = sessionId;
        // When biometrics are enabled, the session token is kept as Base64 of its bytes with no
        // line breaks. For example, the token "ab" is stored as "YWI=". A null or empty token
        // clears the stored value.
        if (CommonInfo.getEnableBiometric(mParentActivity)) {
            if (CommonInfo.SESSION_TOKEN != null && CommonInfo.SESSION_TOKEN.length() > 0) {
                String encToken = Base64.encodeToString(CommonInfo.SESSION_TOKEN.getBytes(), Base64.NO_WRAP);
                CommonInfo.setSecServerToken(mParentActivity, encToken);
            } else {
                CommonInfo.setSecServerToken(mParentActivity, null);
            }
        }

        GngApplication.getApp().getMainActivity().updatePushToken();
        requestGetWidgetInfo();
        // The history clear and the login-URL load are posted to the web view, so they run after
        // the current work on its thread.
        mWvMain.post(new Runnable() {
            @Override
            public void run() {
                mWvMain.postClearHistory();

                UrlData urlData = CommonInfo.getUrlData(getContext());
                if (urlData != null && urlData.loginUrl != null) {
                    String url = urlData.loginUrl;

                    byte[] postData = getPostData();
                    if (postData != null) {
                        mWvMain.postUrl(url, postData);
                    } else {
                        mWvMain.loadUrl(url);
                    }
                }
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void doMemberWeight(String type, final String chlSn) {
        // A null type is ignored. "MOM", in any letter case, opens the weight screen, and any
        // other type opens the child screen with chlSn. Each screen reports back through
        // onFragmentResult.
        if (type != null) {
            if (type.equalsIgnoreCase("MOM")) {
                WeightInfoFragment.showFragment(mParentActivity, this, REQCODE_WEIGHT_INFO);
            } else {
                ChildWeightInfoFragment.showFragment(mParentActivity, this,
                        REQCODE_CHILD_WEIGHT_INFO, chlSn);
            }
        }
    }

    @Override
    public void doSimpleLogin() {
        LoginFragment.showFragment(mParentActivity, this, REQCODE_LOGIN);
    }

    @Override
    public void doLogout() {
        // Logout blanks only the unique id and refresh token in the stored account; the other
        // fields are written back unchanged.
        AccountData accountData = CommonInfo.getAccountData(mParentActivity);
        if (accountData != null) {
            accountData.uniqueId = null;
            accountData.refreshToken = null;
            CommonInfo.setAccountData(mParentActivity, accountData);
        }

        CommonInfo.setSecServerToken(mParentActivity, null);
        CommonInfo.SESSION_TOKEN = null;
        // Local state is wiped before the cookies, so the session token is already gone when the
        // join page loads.
        GngApplication.getApp().reset();

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // The join page loads only from the cookie-removal callback, so it starts after the
        // cookies are gone, not in parallel with their removal.
        cm.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                mWvMain.post(new Runnable() {
                    @Override
                    public void run() {
                        mWvMain.postClearHistory();

                        UrlData urlData = CommonInfo.getUrlData(mParentActivity);
                        if (urlData != null && urlData.joinUrl != null) {
                            mWvMain.loadUrl(urlData.joinUrl);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void doDeleteAccount() {
        // Deleting the account does the same local cleanup as doLogout: it blanks the credentials,
        // clears the tokens, resets the app, removes cookies and then loads the join page.
        AccountData accountData = CommonInfo.getAccountData(mParentActivity);
        if (accountData != null) {
            accountData.uniqueId = null;
            accountData.refreshToken = null;
            CommonInfo.setAccountData(mParentActivity, accountData);
        }

        CommonInfo.setSecServerToken(mParentActivity, null);
        CommonInfo.SESSION_TOKEN = null;
        GngApplication.getApp().reset();

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                mWvMain.post(new Runnable() {
                    @Override
                    public void run() {
                        mWvMain.postClearHistory();

                        UrlData urlData = CommonInfo.getUrlData(mParentActivity);
                        if (urlData != null && urlData.joinUrl != null) {
                            mWvMain.loadUrl(urlData.joinUrl);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void doShare(String title, String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text + " " + title);
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            startActivity(shareIntent);
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    @Override
    public void doShareSMS(String title, String text) {
        try {
            // Opens an SMS composer through ACTION_VIEW with the body in the "sms_body" extra. If
            // no app matches, the ActivityNotFoundException is only logged.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", text + " " + title);
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivity(sendIntent);
        } catch (IllegalStateException | ActivityNotFoundException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    @Override
    public void doShareInstagram(String title, String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text + " " + title);
            // Restricting the intent to one fixed package targets a single app. If that app is
            // missing, startActivity throws ActivityNotFoundException, which is only logged.
            sendIntent.setPackage("com.instagram.android");
            startActivity(sendIntent);
        } catch (IllegalStateException | ActivityNotFoundException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    @Override
    public void doShareKakao(String title, String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text + " " + title);
            // Same as doShareInstagram but aimed at a different fixed package.
            sendIntent.setPackage("com.kakao.talk");
            startActivity(sendIntent);
        } catch (IllegalStateException | ActivityNotFoundException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    @Override
    public void doFeverMap() {
    }

    @Override
    public void getHealthInfo() {
        // The main activity handles the permission and data fetch. On success the steps are
        // uploaded as a page-triggered request so the page gets a result; on failure the page is
        // told false at once.
        GngApplication.getApp().getMainActivity().requestActivityRecognitionPermissionAndGoogleAuth(
            new MainActivity.OnReceivedGoogleFitDataListener() {
                @Override
                public void onCompleted(boolean success, String stepList, String uploadDate) {
                    if (success) {
                        requestSetStep(stepList, uploadDate, false);
                    } else {
                        jsiResultGetHealthInfos(false, 1);
                    }
                }
            }
        );
    }

    @Override
    public void setPushSound(boolean sound) {
        // Stores the page's push preference in the app settings; nothing else changes here.
        GngApplication.getSettings().setAppPushModeSound(sound);
    }

    @Override
    public void setPushVibration(boolean vibration) {
        GngApplication.getSettings().setAppPushModeVibration(vibration);
    }

    @Override
    public void doGotoAppPermission() {
        GngApplication.getApp().getMainActivity().callSystemSetting();
    }

    @Override
    public void getAppVersion() {
        // The version is placed inside double quotes in the JavaScript call. For example, version
        // 1.2 becomes resultGetAppVersion("1.2").
        mWvMain.post(new Runnable() {
            @Override
            public void run() {
                String version = CommonInfo.getAppVersion(mParentActivity);
                mWvMain.evaluateJavascript("javascript:resultGetAppVersion(\"" + version + "\")", null);
            }
        });
    }
    //endregion

    //region Implemented methods
    @Override
    public void onUpdatedWidgetInfo() {
        // Lets the page ask for a widget refresh; this is dropped if one is already in flight.
        requestGetWidgetInfo();
    }

    @Override
    public void onChangedSessionToken(String sessionId, String refreshToken, String uniqueId) {
        // A token change missing any of the three values is ignored entirely.
        if (sessionId == null || refreshToken == null || uniqueId == null) {
            return;
        }
        AccountData accountData = CommonInfo.getAccountData(getContext());
        if (accountData == null || accountData.uniqueId == null) return;
        // Applied only when the incoming unique id matches the stored one. A different user's
        // tokens leave the stored account and SESSION_TOKEN unchanged.
        if (accountData.uniqueId.equals(uniqueId)) {
            accountData.refreshToken = refreshToken;
            CommonInfo.setAccountData(getContext(), accountData);
            CommonInfo.SESSION_TOKEN = sessionId;
            // Keeps the biometric copy of the session token in step with the new token, encoded
            // the same way as in onSignUp.
            if (CommonInfo.getEnableBiometric(getContext())) {
                if (CommonInfo.SESSION_TOKEN != null && CommonInfo.SESSION_TOKEN.length() > 0) {
                    String encToken = Base64.encodeToString(CommonInfo.SESSION_TOKEN.getBytes(), Base64.NO_WRAP);
                    CommonInfo.setSecServerToken(mParentActivity, encToken);
                } else {
                    CommonInfo.setSecServerToken(mParentActivity, null);
                }
            }
        }
    }
    //endregion

    //region Loading methods
    public void showLoading() {
        // Guarded because the image view is null until getContentView has run.
        if (mIvLoading != null) {
            mIvLoading.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (mIvLoading != null) {
            mIvLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Restarting the drawable in onAnimationEnd makes any animation registered with this callback
     * loop.
     */
    Animatable2Compat.AnimationCallback mLoadingCb = new Animatable2Compat.AnimationCallback() {
        @Override
        public void onAnimationStart(Drawable drawable) {
            super.onAnimationStart(drawable);
        }

        @Override
        public void onAnimationEnd(Drawable drawable) {
            super.onAnimationEnd(drawable);
            ((Animatable)drawable).start();
        }
    };
    //endregion

    //region Handlers
    private void requestGetWidgetInfo() {
        // Only one widget request runs at a time; calls made while one is in flight return without
        // doing anything.
        if (mGetWidgetInfoHandler != null) return;
        mGetWidgetInfoHandler = new GetWidgetInfoHandler(mParentActivity,
                getParentFragmentManager(), new NetworkProtocolHandlerReceiver() {
            @Override
            public void onResultOk(NetworkProtocolHandler handler) {
                // Both callbacks clear the field first, so a later call can start a new request
                // even after a failure.
                mGetWidgetInfoHandler = null;
                // Both the instanceof check and the null check on the result must pass before any
                // widget data is stored or broadcast.
                if (handler.m_res != null && handler.m_res instanceof GetWidgetInfoRes) {
                    GetWidgetInfoRes.GetWidgetInfoResult result =
                        (GetWidgetInfoRes.GetWidgetInfoResult)handler.m_res.getData();
                    if (result != null) {

                        WidgetData widgetData = new WidgetData(result.chlExistYn, result.chlDate,
                            result.momWeight, result.chlHeight, result.chlHeightPer,
                            result.chlWeight, result.chlWeightPer);
                        // Widget data is stored before the broadcasts, so the providers can read
                        // the new values when they update.
                        CommonInfo.setWidgetUrlData(mParentActivity, widgetData);
                        // Sends ACTION_APPWIDGET_UPDATE with the ids of every placed 2x widget.
                        // The 4x provider gets the same treatment below, so both sizes refresh.
                        Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mParentActivity);
                        ComponentName thisWidget = new ComponentName(mParentActivity.getPackageName(), GngWidgetProvider2x.class.getName());
                        int[] widgetId = appWidgetManager.getAppWidgetIds(thisWidget);
                        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId);
                        mParentActivity.sendBroadcast(widgetIntent);

                        widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        appWidgetManager = AppWidgetManager.getInstance(mParentActivity);
                        thisWidget = new ComponentName(mParentActivity.getPackageName(), GngWidgetProvider4x.class.getName());
                        widgetId = appWidgetManager.getAppWidgetIds(thisWidget);
                        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId);
                        mParentActivity.sendBroadcast(widgetIntent);
                    }
                }
            }
            @Override
            public boolean onError(int errorCode, NetworkProtocolHandler handler) {
                mGetWidgetInfoHandler = null;
                return true;
            }
        });
        mGetWidgetInfoHandler.request();
    }

    private void requestSetStep(final String stepList, final String uploadDate) {
        // Calls with no flag count as automatic uploads, which never report to the page.
        requestSetStep(stepList, uploadDate, true);
    }

    private void requestSetStep(final String stepList, final String uploadDate, final boolean isAutoRequest) {
        // A second upload while one is in flight is dropped and sends no result to the page, even
        // when the page asked for it.
        if (mSetStepHandler != null) return;
        mSetStepHandler = new SetStepHandler(mParentActivity, getParentFragmentManager(),
            new NetworkProtocolHandlerReceiver() {
                @Override
                public void onResultOk(NetworkProtocolHandler handler) {
                    mSetStepHandler = null;
                    // The upload date is saved only on success, so a failed upload leaves the last
                    // successful date in place.
                    CommonInfo.setGoogleFitUploadDate(mParentActivity, uploadDate);
                    // Only page-triggered uploads report to the page: true on success here, false
                    // on error below.
                    if (!isAutoRequest) jsiResultGetHealthInfos(true, 0);
                }
                @Override
                public boolean onError(int errorCode, NetworkProtocolHandler handler) {
                    mSetStepHandler = null;
                    if (!isAutoRequest) jsiResultGetHealthInfos(false, 2);
                    return true;
                }
            });
        mSetStepHandler.request(stepList);
    }
    //endregion

    //region Utilities
    private byte[] getPostData() {
        // Without an account or session token there is no body, and callers fall back to a GET.
        AccountData accountData = CommonInfo.getAccountData(mParentActivity);
        if (accountData == null || CommonInfo.SESSION_TOKEN == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            // Builds a form body with both values URL-encoded as UTF-8. For example, id "a b" and
            // token "x&y" give MBER_CI=a+b&SESSION_TOKEN=x%26y.
            sb.append("MBER_CI=").append(
                URLEncoder.encode(accountData.uniqueId, "UTF-8"))
                .append("&");
            sb.append("SESSION_TOKEN=").append(
                URLEncoder.encode(CommonInfo.SESSION_TOKEN, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            CommonInfo.printDebugInfo(e);
        }
        return sb.toString().getBytes();
    }

    //region Biometrics
    private void checkAndAuthenticate(final BiometricPrompt.AuthenticationCallback callback) {
        // Needs BIOMETRIC_STRONG to be available. Any other result shows no prompt and never calls
        // the callback, so the page gets no answer.
        int resultCode = BiometricManager.from(getParentActivity().getApplicationContext()).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG);
        if (resultCode == BiometricManager.BIOMETRIC_SUCCESS) {
            mBiometricPrompt = new BiometricPrompt(getParentActivity(), mBiometricExecutor, callback);   // 이 요청의 callback
            final BiometricPrompt.PromptInfo promptInfo = buildBiometricPromptInfo();
            // authenticate is posted to the web view's thread because BiometricPrompt must be
            // started on the main thread.
            mWvMain.post(new Runnable() {
                @Override
                public void run() {
                    mBiometricPrompt.authenticate(promptInfo);
                }
            });
        }
    }

    @Override
    public void doBiometrics(final String tid) {
        // Devices that do not support biometrics get an immediate false result, which also
        // disables biometrics and clears the stored token.
        if (CommonInfo.isSupportedBiometric(mParentActivity.getApplicationContext())) {
            checkAndAuthenticate(new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // When the user taps the negative button, the prompt is cancelled before the
                    // failure is reported.
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON && mBiometricPrompt != null) {
                        mBiometricPrompt.cancelAuthentication();
                    }

                    // Every authentication error is reported as false, which turns off the
                    // biometric flag and clears the stored token in jsiResultDoBiometrics.
                    jsiResultDoBiometrics(false, tid);
                }
                @Override
                public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                    // Marks biometrics as enabled, then stores the Base64 session token if one
                    // exists, and reports success.
                    encryptServerToken(result);
                    if (CommonInfo.SESSION_TOKEN != null && CommonInfo.SESSION_TOKEN.length() > 0) {
                        String encToken = Base64.encodeToString(CommonInfo.SESSION_TOKEN.getBytes(), Base64.NO_WRAP);
                        CommonInfo.setSecServerToken(mParentActivity, encToken);
                    }
                    jsiResultDoBiometrics(true, tid);
                }
                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();   // 인식되지 않은 한 번의 시도: 프롬프트는 열려 있다
                }
            });
        } else {
            jsiResultDoBiometrics(false, tid);
        }
    }

    private void encryptServerToken(@NonNull final BiometricPrompt.AuthenticationResult result) {
        // Only records that biometrics are enabled; the authentication result is not read.
        CommonInfo.setEnableBiometric(mParentActivity, true);
    }
    //endregion
    //endregion

    //region Javascript interface methods
    private void jsiClosedMemberWeight(boolean res, final String type, final String chlSn) {

        // Calls closedMemberWeight on the page with the type, the child serial and the result. For
        // example, a child result gives closedMemberWeight("CHL", "<serial>", true).
        mWvMain.post(new Runnable() {
            @Override
            public void run() {
                mWvMain.evaluateJavascript("javascript:closedMemberWeight(\"" + type + "\", \"" + chlSn + "\", " + res + ")", null);
            }
        });
    }

    private void jsiResultDoBiometrics(boolean res, final String tid) {
        // The biometric flag follows the result, and a false result also clears the stored token,
        // so a failed attempt fully disables biometric sign-in.
        CommonInfo.setEnableBiometric(getContext(), res);

        if (!res) {
            CommonInfo.setSecServerToken(getContext(), null);
        }
        mWvMain.post(new Runnable() {
            @Override
            public void run() {
                mWvMain.evaluateJavascript(
                    "javascript:resultDoBiometrics(\"" + tid + "\", " + res + ")", null);
            }
        });
    }

    private void jsiResultGetHealthInfos(boolean res, final int errorCodeType) {
        // Calls resultGetHealthInfos(true) or resultGetHealthInfos(false) on the page from the web
        // view's thread.
        mWvMain.post(new Runnable() {
            @Override
            public void run() {
                mWvMain.evaluateJavascript("javascript:resultGetHealthInfos(" + res + ")", null);
            }
        });
    }
    //endregion

    //region Print Log
    private static void printLog(String msg) {
    }
    //endregion
}
