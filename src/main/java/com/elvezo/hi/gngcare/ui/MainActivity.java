/*
 * Hosts a fragment-based UI. A push extra or widget action on the launch or new intent becomes a
 * pending link URL, the intro fragment is shown first, and gotoMain later trims the back stack
 * down to MainFragment or shows a new one. The FCM token is fetched and uploaded through
 * SetSettingHandler once an account with a uniqueId exists; mUpdatedFcm defers the upload until
 * then. The WebView file chooser is bridged to a system content picker. For step data it runs the
 * permission request, Google Fit sign-in and subscription, then reads 30 days of hourly step
 * buckets and reports them to a stored listener as one string.
 */
package com.elvezo.hi.gngcare.ui;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.Callback;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.common.Const;
import com.elvezo.hi.gngcare.fit.ApiData;
import com.elvezo.hi.gngcare.fit.FitUtil;
import com.elvezo.hi.gngcare.fit.GoogleFit;
import com.elvezo.hi.gngcare.network.handler.GngHandler;
import com.elvezo.hi.gngcare.network.handler.SetSettingHandler;
import com.elvezo.hi.gngcare.network.protocol.GngRes;
import com.elvezo.hi.gngcare.ui.common.BaseActivity;
import com.elvezo.hi.gngcare.ui.common.BaseFragment;
import com.elvezo.hi.gngcare.ui.intro.IntroFragment;
import com.elvezo.hi.gngcare.ui.main.MainFragment;
import com.elvezo.hi.gngcare.ui.widget.GngWidgetProvider2x;
import com.elvezo.hi.gngcare.ui.widget.GngWidgetProvider4x;
import com.core.network.NetworkProtocolHandler;
import com.core.network.NetworkProtocolHandlerReceiver;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {
    /**
     * Container view ids that fragments are placed into.
     */
    public static final int FRAGMENT_MAIN = R.id.main_fragment;
    public static final int FRAGMENT_OTHER = R.id.other_fragment;
    /**
     * Static flag read by the FCM token callback: while it is false, the token upload is postponed
     * by setting mUpdatedFcm instead of being sent.
     */
    public static boolean mInitialized = false;

    private static final int REQCODE_GET_CONTENT = 50001;
    private static final int REQCODE_PERMISSION_REQUEST_ACTIVITY_RECOGNITION = 50002;
    /**
     * WebView callback stored by showFileChooser and answered in onActivityResult under
     * REQCODE_GET_CONTENT.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Listener kept across the permission dialog, Google sign-in and history read. The sign-in,
     * subscription and read outcomes all report through it.
     */
    private OnReceivedGoogleFitDataListener mOnReceivedGoogleFitDataListener;
    /**
     * Non-null while a token upload is in flight. requestPushTokenUpdate returns early in that
     * case, and both result callbacks reset it to null.
     */
    private SetSettingHandler mPushTokenUpdateHandler;

    /**
     * Set when a token arrives before initialization, so gotoMain or updatePushToken can send it
     * later. Only a successful upload clears it again.
     */
    private boolean mUpdatedFcm = false;
    /**
     * Deep link resolved from a push or widget intent. Other code reads it with getLinkUrl and
     * resets it with clearLinkUrl.
     */
    private String mLinkUrl = null;
    /**
     * Starts true because the activity counts as stopped until onStart runs.
     */
    private boolean mIsStopped = true;

    private boolean mIsPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GngApplication.getApp().setMainActivity(this);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ( intent == null){
            return;
        }
        // Resolves the link the same way init does. A push type plus an optional serial number
        // goes through CommonInfo.getPushLinkUrl; otherwise one of three widget actions, compared
        // case-insensitively, picks a WIDGET_LINK path on WEB_HOST.
        if ( intent.hasExtra(Const.EXTRA_PUSH_TYPE)) {
            int type = intent.getIntExtra(Const.EXTRA_PUSH_TYPE, 0);
            String sn = "";
            if ( intent.hasExtra(Const.EXTRA_INFO_SN)){
                sn = intent.getStringExtra(Const.EXTRA_INFO_SN);
            }
            mLinkUrl = CommonInfo.getPushLinkUrl( type, sn);
        } else {
            String action = intent.getAction();
            if ( action != null){
                if(action.equalsIgnoreCase("ACTION_WIDGET_CALL_TYPE_1")) {
                    mLinkUrl = Const.WEB_HOST + Const.WIDGET_LINK_11;
                } else if ( action.equalsIgnoreCase("ACTION_WIDGET_CALL_TYPE_2")) {
                    mLinkUrl = Const.WEB_HOST + Const.WIDGET_LINK_12;
                } else if ( action.equalsIgnoreCase("ACTION_WIDGET_CALL_TYPE_3")) {
                    mLinkUrl = Const.WEB_HOST + Const.WIDGET_LINK_21;
                }
            }
        }

        // mLinkUrl is only overwritten on a match, so a value not yet cleared also leads to
        // gotoMain(true), which reinitializes an existing MainFragment.
        if ( mLinkUrl != null){
            gotoMain(true);
        }
    }

    /**
     * Reads the launch intent like onNewIntent but does not navigate, then requests the FCM token
     * asynchronously and shows the intro fragment. Because of this order, the token callback may
     * run before or after initialization is done.
     */
    private void init(){
        Intent intent = getIntent();
        if ( intent != null){
            if ( intent.hasExtra(Const.EXTRA_PUSH_TYPE)){
                int type = intent.getIntExtra(Const.EXTRA_PUSH_TYPE, 0);
                String sn = "";
                if ( intent.hasExtra(Const.EXTRA_INFO_SN)) {
                    sn = intent.getStringExtra(Const.EXTRA_INFO_SN);
                }
                mLinkUrl = CommonInfo.getPushLinkUrl( type, sn);
            } else {
                String action = intent.getAction();
                if ( action != null){
                    if(action.equalsIgnoreCase("ACTION_WIDGET_CALL_TYPE_1")) {
                        mLinkUrl = Const.WEB_HOST + Const.WIDGET_LINK_11;
                    } else if ( action.equalsIgnoreCase("ACTION_WIDGET_CALL_TYPE_2")) {
                        mLinkUrl = Const.WEB_HOST + Const.WIDGET_LINK_12;
                    } else if ( action.equalsIgnoreCase("ACTION_WIDGET_CALL_TYPE_3")) {
                        mLinkUrl = Const.WEB_HOST + Const.WIDGET_LINK_21;
                    }
                }
            }
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the token is neither saved nor flagged, so no upload happens
                        // for this launch.
                        if (!task.isSuccessful()) {
                            printLog("Fetching FCM registration token failed");
                            return;
                        }

                        String token = task.getResult();
                        // Saving the token lets gotoMain and updatePushToken read it later through
                        // getInstanceIdToken.
                        CommonInfo.setInstanceIdToken(getApplicationContext(), token);

                        // check for fcm
                        if ( mInitialized){
                            // Uploads right away only when an account with a uniqueId is stored.
                            // If the app is initialized but no such account exists, the token is
                            // saved but not flagged.
                            AccountData data = CommonInfo.getAccountData(MainActivity.this);
                            if ( data != null){
                                if ( data.uniqueId != null) {
                                    requestPushTokenUpdate(token);
                                }
                            }
                        }else{
                            mUpdatedFcm = true;
                        }
                    }
                });

        // The intro fragment is shown without waiting for the token request.
        IntroFragment.showFragment(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    protected void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStopped = false;
        // Registering in onStart and unregistering in onStop keeps the calls paired. Unregistering
        // a receiver that was never registered would throw IllegalArgumentException.
        registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsStopped = true;
        unregisterReceiver();
    }

    public boolean isStopped(){
        return mIsStopped;
    }

    public boolean isPaused(){
        return mIsPaused;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the activity-recognition request is handled here. A grant goes through
        // onGrantedRecognitionPermissionAndGoogleAuth to read Fit data; a denial shows an
        // explanation dialog and does not call the stored listener.
        if( requestCode == REQCODE_PERMISSION_REQUEST_ACTIVITY_RECOGNITION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onGrantedRecognitionPermissionAndGoogleAuth();
            } else {
                // 동의하지 않은 경우
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.googlefit_permission_title);
                builder.setMessage(R.string.googlefit_permission_message);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                builder.show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the picker opened by showFileChooser. Each branch that has a stored callback
        // answers it, with null on cancel or when no data came back.
        if ( requestCode == REQCODE_GET_CONTENT){
            if ( resultCode == RESULT_OK){
                // From Lollipop on, the platform helper parses single or multiple results from the
                // intent. Older versions wrap data.getData() in a one-element array.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    }
                } else {
                    if (mFilePathCallback != null) {
                        if(data != null) {
                            final Uri[] results  = new Uri[] { data.getData() };
                            mFilePathCallback.onReceiveValue(results);
                        } else {
                            mFilePathCallback.onReceiveValue(null);
                        }
                    }
                }
            } else {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
            }
        } else if ( requestCode == GoogleFit.REQCODE_GOOGLE_FITNESS_AUTH){
            // After a successful sign-in, the app subscribes to Fit recording and reads history
            // once the subscription succeeds. A failed sign-in or subscription reports false with
            // null data.
            if(GoogleSignIn.getSignedInAccountFromIntent(data).isSuccessful()) {
                GoogleFit.getInstance().subscribe(this, new ApiData.OnResultListener() {
                    @Override
                    public void next(Object data) {
                        readGoogleFitData();
                    }

                    @Override
                    public void failed() {
                        if(mOnReceivedGoogleFitDataListener != null) {
                            mOnReceivedGoogleFitDataListener.onCompleted(false, null, null);
                        }
                    }
                });
                Log.e("ssss", "구글 인증 성공");

            } else {
                if(mOnReceivedGoogleFitDataListener != null) {
                    mOnReceivedGoogleFitDataListener.onCompleted(false, null, null);
                }
                Log.e("ssss", "구글 인증 실패");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void gotoMain() {
        gotoMain(false);
    }

    /**
     * Sends any pending FCM token first, then returns to an existing MainFragment or shows a new
     * one. isReinit chooses init(true) over init() on the existing fragment.
     */
    public void gotoMain(boolean isReinit) {
        if(mUpdatedFcm){
            AccountData data = CommonInfo.getAccountData(this);
            if ( data != null){
                if ( data.uniqueId != null) {
                    requestPushTokenUpdate(CommonInfo.getInstanceIdToken(this));
                }
            }
        }

        // remove stack until main fragment
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(MainFragment.class.getSimpleName());
        if ( fragment != null){
            if ( fragment instanceof  MainFragment){
                String lastBackStackTag = null;
                // Walks the back stack from the top and remembers the entry just above
                // MainFragment's entry. For a stack [Main, A, B], the walk sees B, then A, then
                // Main, and popping A inclusively removes both A and B. If Main is already on top,
                // nothing is popped.
                for (int i=manager.getBackStackEntryCount()-1; i>= 0; i--){
                    FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
                    String curBackStackTag = entry.getName();
                    if ( MainFragment.class.getSimpleName().equals(curBackStackTag)){
                        if ( lastBackStackTag != null){
                            manager.popBackStackImmediate(lastBackStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        if ( isReinit){
                            ((MainFragment)fragment).init(true);
                        } else {
                            ((MainFragment)fragment).init();
                        }

                        return;
                    }
                    lastBackStackTag = curBackStackTag;
                }
            }
        }

        // Reached when no MainFragment is found by tag, or when its name is not in the back stack.
        MainFragment.showFragment(this);
    }

    public void gotoUpdate() {
        // Opens the store listing for this app's package name so the user can update.
        final String appPackageName = CommonInfo.getPackageName(this);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }

    public void gotoWebBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void callSystemSetting() {
        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }

    /**
     * Opens a content picker limited to one image, titled from the WebView's parameters. The
     * result arrives in onActivityResult under REQCODE_GET_CONTENT.
     */
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
        mFilePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setType("image/*");

        startActivityForResult(Intent.createChooser(intent, fileChooserParams.getTitle() ), REQCODE_GET_CONTENT);
    }

    /**
     * Retries a token upload that was deferred or has not yet succeeded.
     */
    public void updatePushToken(){
        if(mUpdatedFcm) {
            requestPushTokenUpdate(CommonInfo.getInstanceIdToken(this));
        }
    }

    public String getLinkUrl(){
        return mLinkUrl;
    }

    public void clearLinkUrl() {
        mLinkUrl = null;
    }

    private void registerReceiver(){
        // The receiver only listens for ACTION_GOTO_URL.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Const.ACTION_GOTO_URL);
        registerReceiver(mBroadcastReceiver, filter);
    }

    private void unregisterReceiver(){
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( action != null && Const.ACTION_GOTO_URL.equalsIgnoreCase(action)){
                intent.getStringExtra(Const.EXTRA_GOTO_URL);
            }
        }
    };

    /**
     * Static, so the value outlives this instance. Only setAliveMainFragment changes it, and
     * nothing in this class resets it.
     */
    private static boolean mIsAliveMainFragment = false;

    public void setAliveMainFragment(){
        mIsAliveMainFragment = true;
    }

    public static boolean isAliveMainFragment(){
        return mIsAliveMainFragment;
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // With an empty back stack, the default behavior finishes the activity.
        if(manager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else if ( manager.getBackStackEntryCount() == 1){
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(0);
            String name = entry.getName();
            // With a single entry that is not MainFragment, after the main screen has been shown,
            // back opens MainFragment instead of leaving.
            if ( mIsAliveMainFragment && !MainFragment.class.getSimpleName().equals(name)){
                MainFragment.showFragment(this);
            } else {
                BaseFragment fragment = (BaseFragment)manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount()-1).getName());
                if (fragment != null && !fragment.onBackPressed()) {
                    manager.popBackStackImmediate();
                }
            }
        } else {
            // 현재 화면(fragment 등)이 자체적으로 담았는지 여부 확인.
            BaseFragment fragment = (BaseFragment)manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount()-1).getName());
            // The top fragment may handle back itself. The entry is popped only when its
            // onBackPressed returns false.
            if (fragment != null && !fragment.onBackPressed()) {
                manager.popBackStackImmediate();
            }
        }
    }

    public interface OnReceivedGoogleFitDataListener{
        /**
         * On success, dataList holds comma-separated "steps|hour" pairs and endTimeStr holds the
         * hour of the last non-zero bucket. Both are null on failure.
         */
        void onCompleted(boolean isSuccess, String dataList, String endTimeStr);
    }

    /**
     * Stores the listener before anything else so that later async steps can report to it. From
     * Android Q on, activity recognition is a runtime permission and is requested first; older
     * versions read at once.
     */
    public void requestActivityRecognitionPermissionAndGoogleAuth(OnReceivedGoogleFitDataListener listener){
        mOnReceivedGoogleFitDataListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this
                    , new String[]{Manifest.permission.ACTIVITY_RECOGNITION}
                    , REQCODE_PERMISSION_REQUEST_ACTIVITY_RECOGNITION);
        } else {
            readGoogleFitData();
        }
    }

    public void onGrantedRecognitionPermissionAndGoogleAuth() {
        // Checks the permission again before reading, asking once more if it is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this
                    , new String[]{Manifest.permission.ACTIVITY_RECOGNITION}
                    , REQCODE_PERMISSION_REQUEST_ACTIVITY_RECOGNITION);
        } else {
            readGoogleFitData();
        }
    }

    private void readGoogleFitData(){
        // endTime is now and startTime is 24*30 = 720 hours earlier, both passed through
        // CommonInfo.timeToHour. Without Fit permissions the auth flow starts instead, and
        // onActivityResult calls this method again after subscribing.
        Calendar cal = Calendar.getInstance(Locale.KOREA);
        cal.setTime(new Date());
        long endTime = CommonInfo.timeToHour(cal.getTimeInMillis());
        cal.add(Calendar.HOUR, -24 * 30); // 30 day
        long startTime = CommonInfo.timeToHour(cal.getTimeInMillis());

        if (GoogleFit.hasPermissions(this)) {
            Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .readData(getRequestFitnessData(startTime, endTime))
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    if(mOnReceivedGoogleFitDataListener != null) {
                                        mOnReceivedGoogleFitDataListener.onCompleted(false, null, null);
                                    }
                                }
                            })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            if(mOnReceivedGoogleFitDataListener != null) {
                                mOnReceivedGoogleFitDataListener.onCompleted(false, null, null);
                            }
                        }
                    })
                    .addOnSuccessListener(
                            new OnSuccessListener<DataReadResponse>() {
                                @Override
                                public void onSuccess(DataReadResponse dataReadResponse) {
                                    // Used for aggregated data
                                    onFitnessData(dataReadResponse.getBuckets());
                                }
                            });
        } else {
            GoogleFit.requestGoogleFitnessAuth(MainActivity.this);
        }
    }

    /**
     * Aggregates step deltas into one-hour buckets, so a 30-day range yields up to 720 buckets.
     * enableServerQueries lets the read include data held on the server.
     */
    private DataReadRequest getRequestFitnessData(long startTime, long endTime){
        DataReadRequest request = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                // one bucket per hour
                .bucketByTime(1, TimeUnit.HOURS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .enableServerQueries()
                .build();

        return request;
    }

    /**
     * Sum of all steps in the last read. onFitnessData resets it at the start of each read.
     */
    long mTotalCount = 0;

    /**
     * Joins the non-zero buckets in order. For example, buckets of 120, 0 and 45 steps give
     * "120|h1,45|h3" with end hour h3. An empty list still reports success with an empty string
     * and a null end hour.
     */
    private void onFitnessData(List<Bucket> dataList){
        mTotalCount = 0;
        StringBuilder builder = new StringBuilder();
        // One-element array used as an out-parameter, so dumpDataSet can hand back the latest
        // hour.
        String[] endDate = new String[1];
        if ( dataList.size() > 0){
            for(Bucket bucket : dataList){
                for(DataSet dataSet : bucket.getDataSets()){
                    if ( dataSet.getDataPoints().size() > 0){
                        mTotalCount += dumpDataSet(dataSet, builder, endDate);
                    }
                }
            }
        }

        if(mOnReceivedGoogleFitDataListener != null) {
            mOnReceivedGoogleFitDataListener.onCompleted(true, builder.toString(), endDate[0]);
        }
    }

    /**
     * Sums every field of every data point in the set and labels the sum with the first point's
     * start hour. Only a positive total is appended to the builder and recorded in endDate; the
     * total is returned either way.
     */
    private long dumpDataSet(DataSet dataSet, StringBuilder builder, String[] endDate){
        long totalCount = 0;
        int value;
        String timeStr = null;

        for(DataPoint dp : dataSet.getDataPoints()){
            if ( timeStr == null) {
                timeStr = CommonInfo.timeToHourString(dp.getStartTime(TimeUnit.MILLISECONDS));
            }

            for(Field field : dp.getDataType().getFields()){
                try{
                    // A value that FitUtil.getFloat cannot parse counts as 0, and values that are
                    // not positive are skipped, so the sum never goes down.
                    value = (int)(FitUtil.getFloat(dp.getValue(field).toString()));
                } catch (NumberFormatException e){
                    CommonInfo.printDebugInfo(e);

                    value = 0;
                }

                if ( value > 0) {
                    totalCount += value;
                }
            }
        }

        if ( totalCount > 0) {
            if (builder.length() == 0) {
                // The comma is added only when the builder already has an entry, so no separator
                // leads the string.
                builder.append(totalCount + "|" + timeStr);
            } else {
                builder.append("," + totalCount + "|" + timeStr);
            }
            endDate[0] = timeStr;
        }

        return totalCount;
    }

    /**
     * Sends an explicit update broadcast to both widget providers so each one redraws.
     */
    public void updateWidget(){
        // update 2x
        Intent intent = new Intent(this, GngWidgetProvider2x.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        sendBroadcast(intent);

        intent = new Intent(this, GngWidgetProvider4x.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        sendBroadcast(intent);
    }

    /**
     * Built with this method's name and String parameter type. It is handed to the token refresh,
     * together with the token, so the upload can run again after the refresh.
     */
    private Callback mRequestPushTokenUpdateCb = new Callback(this, "requestPushTokenUpdate", String.class);

    @SerializedName("requestPushTokenUpdate")
    public void requestPushTokenUpdate(String token){
        // Drops the call if an upload is already running, so at most one request is in flight.
        if ( mPushTokenUpdateHandler != null) return;

        mPushTokenUpdateHandler = new SetSettingHandler(getApplicationContext(), getSupportFragmentManager(), new NetworkProtocolHandlerReceiver() {
            @Override
            public void onResultOk(NetworkProtocolHandler handler) {
                // A successful upload clears the pending flag, so later gotoMain or
                // updatePushToken calls do not send the token again.
                mPushTokenUpdateHandler = null;
                mUpdatedFcm = false;
            }

            @Override
            public boolean onError(int errCode, NetworkProtocolHandler handler) {
                mPushTokenUpdateHandler = null;

                // mUpdatedFcm stays set on error. If the response reports an expired token, a
                // refresh is requested that repeats this upload with the same token.
                GngRes res = (GngRes)handler.m_res;
                if ( res != null){
                    if ( res.isExpiredToken()){
                        GngHandler.requestRefreshToken(getApplicationContext(),
                                getSupportFragmentManager(),
                                mRequestPushTokenUpdateCb,
                                token);
                    }
                }

                return true;
            }
        });

        mPushTokenUpdateHandler.request(token);
    }

}
