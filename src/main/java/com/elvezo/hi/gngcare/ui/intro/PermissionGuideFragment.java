/*
 * Full-screen permission guide that reports back to the fragment that opened it. Confirming pops
 * it off the back stack and then calls the target's onFragmentResult with the stored request code
 * and RESULT_OK; pressing back finishes the activity instead.
 */
package com.elvezo.hi.gngcare.ui.intro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.ui.common.BaseActivity;
import com.elvezo.hi.gngcare.ui.common.BaseFragment;

public class PermissionGuideFragment extends BaseFragment {
    public BaseActivity mParentActivity;
    public BaseFragment mTargetFragment;
    public int mReqCode;

    public static void showFragment(BaseActivity activity, BaseFragment targetFragment, int reqCode) {
        // A new instance is created each time, and the activity, target and request code are set
        // as fields before showing.
        PermissionGuideFragment fragment = new PermissionGuideFragment();
        fragment.mParentActivity = activity;
        fragment.mTargetFragment = targetFragment;
        fragment.mReqCode = reqCode;
        BaseFragment.showFragment(activity, R.id.other_fragment, fragment, false);
    }


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        setVisibleAppBar(false);
        View v = inflater.inflate(R.layout.fragment_permission_guide, null, false);
        View tvPermissionOk = v.findViewById(R.id.permission_ok);
        tvPermissionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The pop is requested before the target is notified; a popBackStack
                    // IllegalStateException is logged and the target is still notified.
                    FragmentManager fm = getParentFragmentManager();
                    if (fm != null) {
                        fm.popBackStack();
                    }
                } catch (IllegalStateException e) {
                    CommonInfo.printDebugInfo(e);
                }
                if (mTargetFragment != null) {
                    mTargetFragment.onFragmentResult(mReqCode, Activity.RESULT_OK, null);
                }
            }
        });

        return v;
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the whole app rather than skipping the guide.
        mParentActivity.finish();
        return true;
    }
}
