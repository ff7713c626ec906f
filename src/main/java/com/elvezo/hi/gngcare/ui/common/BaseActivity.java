package com.elvezo.hi.gngcare.ui.common;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 앱 화면(Activity)의 기본 클래스.
 * 화면 전환은 BaseFragment.showFragment 로 getSupportFragmentManager 위에서 이루어짐.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /**
     * 메인 화면으로 이동 (MainActivity 에서 구현)
     */
    public void gotoMain() {
    }

    /**
     * Logs at debug level under the "BaseActivity" tag, also for subclasses.
     */
    protected void printLog(String msg) {
        Log.d(TAG, msg);
    }
}
