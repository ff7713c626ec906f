/*
 * Builds each screen as a vertical layout with the shared app bar above the subclass's content,
 * which getContentView supplies and which fills the remaining height. showFragment records the
 * parent activity and pushes a replace transaction. Its tag and back-stack name are the class's
 * simple name, which closeFragment later pops to. The app bar setters use the AppBar created in
 * onCreateView, so they work only after the view exists. Progress dialogs, a main-thread Handler
 * and a strong-biometric prompt description are shared helpers.
 */
package com.elvezo.hi.gngcare.ui.common;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.ui.popup.ProgressFragment;

/**
 * 모든 화면 Fragment 의 기본 클래스.
 * 화면 = 앱바(app_bar) + getContentView 가 만든 내용.
 * 태그와 백스택 이름은 Fragment 클래스의 SimpleName (MainActivity 가 이 이름으로 찾음).
 */
public abstract class BaseFragment extends ResultFragment {
    private static final String TAG_PROGRESS = "progress";

    protected BaseActivity mParentActivity;
    protected int mRequestCode;

    private View mRootView;
    private AppBar mAppBar;
    private Handler mBackgroundHandler;
    private ProgressFragment mProgressFragment;

    /**
     * 화면 내용 View 생성 (각 화면에서 구현)
     */
    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 화면을 container 에 보여주고 백스택에 추가
     */
    public static void showFragment(BaseActivity activity, int containerId, BaseFragment fragment, boolean isAnimation) {
        // Two instances of one class share this name, so tag lookups and closeFragment cannot tell
        // them apart.
        String tag = fragment.getClass().getSimpleName();
        // getParentActivity returns null for a fragment that was not shown through this method.
        fragment.mParentActivity = activity;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (isAnimation) {
            // Custom animations apply only to operations added after this call, which is why it
            // comes before replace.
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        ft.replace(containerId, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * true 이면 한번 만든 화면(View)을 다시 보여줄 때도 그대로 사용함.
     */
    protected boolean isStaticFragment() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root keeps its old content and app bar; getContentView is not called again.
        if (isStaticFragment() && mRootView != null) {
            return mRootView;
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 아래 화면(main_fragment)이 비치거나 눌리지 않도록 함
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);

        // Passing root with attachToRoot false applies the layout's LinearLayout params while the
        // view is added by hand just below.
        mAppBar = (AppBar) inflater.inflate(R.layout.app_bar, root, false);
        root.addView(mAppBar);
        View contentView = getContentView(inflater, root, savedInstanceState);
        // Zero height with weight 1 makes the content fill whatever height the app bar leaves.
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        // The root is always stored but reused only when isStaticFragment returns true.
        mRootView = root;
        return root;
    }

    /**
     * 화면 닫기: 이 화면의 백스택 항목을 제거
     */
    public void closeFragment() {
        // Pops every entry above this screen's name as well as the entry itself, so screens opened
        // on top of it close too; popBackStack runs asynchronously.
        getParentFragmentManager().popBackStack(getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 뒤로 버튼 처리. true 이면 화면에서 처리함, false 이면 MainActivity 가 백스택을 꺼냄.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 화면 작업(View 변경 포함)을 나중에 실행할 Handler (메인 스레드)
     */
    public Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            mBackgroundHandler = new Handler(Looper.getMainLooper());
        }
        return mBackgroundHandler;
    }

    public BaseActivity getParentActivity() {
        return mParentActivity;
    }

    public void showProgress() {
        // Each call replaces the stored reference, so every showProgress needs a matching
        // hideProgress before the next one.
        mProgressFragment = new ProgressFragment();
        // With cancel disabled, back or an outside touch cannot close the dialog; only
        // hideProgress removes it.
        mProgressFragment.setCancelable(false);
        mProgressFragment.show(getParentFragmentManager(), TAG_PROGRESS);
    }

    public void hideProgress() {
        // The null check makes a call with no dialog showing do nothing, and clearing the field
        // makes a repeated call harmless.
        if (mProgressFragment != null) {
            mProgressFragment.dismiss();
            mProgressFragment = null;
        }
    }

    protected BiometricPrompt.PromptInfo buildBiometricPromptInfo() {
        // With only BIOMETRIC_STRONG allowed and no device credential, BiometricPrompt requires
        // negative button text, so the cancel label is needed.
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setNegativeButtonText(getString(R.string.cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
    }

    //region AppBar
    public void setVisibleAppBar(boolean visible) {
        // GONE frees the bar's space, so the weighted content takes the full height.
        mAppBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAppBarType(AppBar.AppBarType type) {
        mAppBar.setType(type);
    }

    public void setAppBarLeftImage(AppBar.LeftImageType type, View.OnClickListener listener) {
        mAppBar.setLeftImage(type, listener);
    }

    public void setAppBarTitle(String title) {
        mAppBar.setTitle(title);
    }
    //endregion
}
