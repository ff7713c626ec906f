/*
 * Startup screen that, after a short delay on attach, either shows the permission guide or
 * requests app init info from the server. When the guide returns, the guide flag is saved and the
 * same init request runs. The init response can clear stale app data and stores the join, login
 * and find-password URLs. It then shows a system check dialog that closes the app, or an update
 * dialog that opens the store and closes the app, or marks the app initialized and shows
 * MainFragment. mGotoMain and MainActivity.mInitialized let onResume retry navigation that was
 * skipped while the activity was stopped.
 */
package com.elvezo.hi.gngcare.ui.intro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleObserver;

import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.common.UrlData;
import com.elvezo.hi.gngcare.network.handler.AppInitHandler;
import com.elvezo.hi.gngcare.network.protocol.GetInfoRes;
import com.elvezo.hi.gngcare.ui.MainActivity;
import com.elvezo.hi.gngcare.ui.common.BaseFragment;
import com.elvezo.hi.gngcare.ui.common.CommonUI;
import com.elvezo.hi.gngcare.ui.main.MainFragment;
import com.elvezo.hi.gngcare.ui.popup.SystemCheckDialogFragment;
import com.elvezo.hi.gngcare.ui.popup.UpdateDialogFragment;
import com.core.network.NetworkProtocolHandler;
import com.core.network.NetworkProtocolHandlerReceiver;

import java.io.File;

public class IntroFragment extends BaseFragment implements LifecycleObserver {
    /**
     * Request code for the permission guide result, delivered through onFragmentResult rather than
     * onActivityResult.
     */
    private final static int REQCODE_PERMISSION_GUIDE = 10001;
    /**
     * Request code for the store page opened by gotoUpdate; any result code leads on to the main
     * screen.
     */
    private final static int REQCODE_UPDATE = 10002;

    /**
     * Set by the first gotoMain call and never cleared here; together with
     * MainActivity.mInitialized it makes onResume call gotoMain again.
     */
    private boolean mGotoMain = false;

    private Bundle mGotoParams = null;
    private AppInitHandler mAppInitHandler;

    public static void showFragment(MainActivity mainActivity) {
        // Clears the whole back stack and reuses an instance registered under the class's simple
        // name if one exists. mParentActivity is set before showing because the delayed runnables
        // and callbacks all read it.
        mainActivity.getSupportFragmentManager().popBackStackImmediate(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        String tagName = IntroFragment.class.getSimpleName();
        IntroFragment fragment = (IntroFragment) mainActivity.getSupportFragmentManager()
                .findFragmentByTag(tagName);
        if (fragment == null) {
            fragment = new IntroFragment();
        }
        fragment.mParentActivity = mainActivity;
        BaseFragment.showFragment(mainActivity, R.id.other_fragment, fragment, false);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The intro layout is shown without the app bar.
        setVisibleAppBar(false);
        View v = inflater.inflate(R.layout.fragment_intro, null, false);

        TextView tvAppInfo = v.findViewById(R.id.app_info);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getResources throws IllegalStateException when the fragment is not attached; that case
        // is logged and the status bar color is left as is.
        try {
            Window window = getActivity().getWindow();
            if (window != null) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            }
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On first run (guide flag false) the permission guide is shown after 500 ms; later runs
        // start the init request after 800 ms.
        if (CommonInfo.getPermissionGuide(getContext()) == false) {
            getBackgroundHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionGuideFragment.showFragment(mParentActivity,
                            IntroFragment.this, REQCODE_PERMISSION_GUIDE);
                }
            },500);
        } else {
            getBackgroundHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestInit();
                }
            },800);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the global init flag and an earlier gotoMain attempt are needed, so a resume before
        // init finishes does nothing.
        if (MainActivity.mInitialized && mGotoMain) {
            // 초기화가 이루어 졌으므로, 메인을 호출한다.
            gotoMain(mGotoParams);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent intent) {
        // Returning from the store always proceeds to main, whatever resCode is.
        if (reqCode == REQCODE_UPDATE) {
            precheckAndGotoMain();
        } else {
            super.onActivityResult(reqCode, resCode, intent);
        }
    }

    @Override
    public void onFragmentResult(int reqCode, int resCode, Intent intent) {
        // Marks the guide as seen regardless of resCode, then starts the same init request that
        // onAttach would.
        if (reqCode == REQCODE_PERMISSION_GUIDE) {
            CommonInfo.setPermissionGuide(mParentActivity, true);
            requestInit();
        } else {
            super.onFragmentResult(reqCode, resCode, intent);
        }
    }

    private MainActivity getMainActivity() {
        return (MainActivity) mParentActivity;
    }


    private void gotoMain(Bundle params) {

        // The first call shows MainFragment at once; repeat calls, such as the retry from
        // onResume, post it with a 100 ms delay. When the activity is missing or stopped, nothing
        // is shown, but mGotoMain and mGotoParams are kept for onResume.
        int delayTime = 0;
        if (mGotoMain) {
            delayTime = 100;
        }
        mGotoMain = true;
        mGotoParams = params;
        if (getMainActivity() != null && getMainActivity().isStopped() == false) {

            if (delayTime == 0) {
                MainFragment.showFragment(getMainActivity());
            } else {
                getBackgroundHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainFragment.showFragment(getMainActivity());
                    }
                }, delayTime);
            }
         }
    }

    public void gotoUpdate() {
        // The store listing URL is the fixed details prefix plus this app's package name.
        String playstoreUrl = "https://play.google.com/store/apps/details?id="
                + CommonInfo.getPackageName(mParentActivity);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playstoreUrl));
        startActivityForResult(intent, REQCODE_UPDATE);
    }

    private void precheckAndGotoMain() {
        // Sets the global flag first so that onResume's retry condition holds if gotoMain cannot
        // show main now.
        MainActivity.mInitialized = true;
        gotoMain(null);
    }

    public void requestInit() {
        // A non-null handler means a request is in flight, and the call is ignored. Only
        // onResultOk resets it, so after onError, further calls also return here.
        if (mAppInitHandler != null) {
            return;
        }
        mAppInitHandler = new AppInitHandler(mParentActivity, getParentFragmentManager(),
                new NetworkProtocolHandlerReceiver() {
                    @Override
                    public boolean onError(int errCode, NetworkProtocolHandler handler) {
                        return false;
                    }

                    @Override
                    public void onResultOk(NetworkProtocolHandler handler) {
                        mAppInitHandler = null;
                        // A null or non-GetInfoRes response, or null data, skips every check and
                        // falls through to main.
                        if (handler.m_res != null && handler.m_res instanceof GetInfoRes) {
                            GetInfoRes.GetInfoResult result =
                                    (GetInfoRes.GetInfoResult) handler.m_res.getData();
                            if (result != null) {
                                long curCacheDate = CommonInfo.getCacheDate(getContext());
                                // With a stored cache date of 100 and a server date of 200, 200 is
                                // stored and app data is wiped; an equal or older server date
                                // changes nothing. The new date is saved before the wipe, and the
                                // wipe keeps shared_prefs.
                                if (curCacheDate < result.cacheDate) {
                                    CommonInfo.setCacheDate(getContext(), result.cacheDate);
                                    clearApplicationData();
                                }

                                CommonInfo.setUrlData(getContext(),
                                        new UrlData(result.joinUrl, result.loginUrl, result.findPwdUrl));

                                // Only the exact string Y triggers the system check. The dialog
                                // shows the content and the start~end range, dismissing it
                                // finishes the activity, and the return skips the update and main
                                // steps.
                                if (result.checkStatus != null && result.checkStatus.equals("Y")) {
                                    String date = result.checkStartDate + "~" + result.checkEndDate;
                                    SystemCheckDialogFragment systemCheckDialogFragment
                                            = CommonUI.createSystemCheckDialog(result.checkContent, date);
                                    systemCheckDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            mParentActivity.finish();
                                        }
                                    });
                                    // show throws IllegalStateException once state is saved; the
                                    // error is logged and the flow still stops here.
                                    try {
                                        systemCheckDialogFragment.show(getParentFragmentManager(), "dupdate");
                                    } catch (IllegalStateException e) {
                                        CommonInfo.printDebugInfo(e);
                                    }
                                    return;
                                }

                                //업데이트 체크
                                String appVersion = CommonInfo.getAppVersion(mParentActivity);
                                // A positive compareAppVersion result, comparing the server
                                // version against the installed one, requires the update. The
                                // click opens the store, then finishes the activity 100 ms later.
                                if(CommonInfo.compareAppVersion(result.appVersion, appVersion) > 0) {
                                    UpdateDialogFragment updateDialogFragment =
                                            CommonUI.createUpdateDialog(R.string.popup_update,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    gotoUpdate();
                                                    getBackgroundHandler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mParentActivity.finish();
                                                        }
                                                    },100);
                                                }
                                            }, false);
                                    try {
                                        updateDialogFragment.show(getParentFragmentManager(), "dupdate");
                                    } catch (IllegalStateException e) {
                                        CommonInfo.printDebugInfo(e);
                                    }
                                    return;
                                }

                                // With no system check and no required update, the app is marked
                                // initialized and main is shown.
                                precheckAndGotoMain(); //메인으로 이동
                                return;
                            }
                        }

                        precheckAndGotoMain(); //메인으로 이동
                    }

                    @Override
                    public void onCompletedCommonErrorProcess() {
                        // After the shared error handling completes, the app is closed instead of
                        // retrying.
                        super.onCompletedCommonErrorProcess();
                        mParentActivity.finish(); //앱 종료
                    }
                });
        mAppInitHandler.request();
    }

    public void clearApplicationData() {
        // The parent of the cache directory is the app's data directory; each top-level entry
        // except shared_prefs is deleted recursively.
        File cacheDirectory = requireContext().getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("shared_prefs")) {
                    deleteDir(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    private static boolean deleteDir(File dir) {
        // Depth-first delete: children go first because a directory must be empty before
        // File.delete succeeds. The first failed child returns false without deleting the rest or
        // the directory itself. Plain files go straight to delete.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
