/*
 * Fragment base with an empty onFragmentResult hook that subclasses override to receive request
 * results.
 */
package com.elvezo.hi.gngcare.ui.common;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ResultFragment extends Fragment {
    public void onFragmentResult(int reqCode, int resCode, Intent intent) {

    }
}
