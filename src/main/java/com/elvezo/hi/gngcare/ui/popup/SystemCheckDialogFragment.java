/*
 * A notice popup that shows up to two stored messages in two text views and can run a delayed
 * task. Setters only store values, which are applied when the view is created.
 */
package com.elvezo.hi.gngcare.ui.popup;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvezo.hi.gngcare.R;

public class SystemCheckDialogFragment extends BaseDialogFragment {

    private TextView mTvMessage1;
    private TextView mTvMessage2;
    private Runnable mRunnable;

    private String mMessage1;
    private String mMessage2;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.system_check_popup, container, false);

        mTvMessage1 = v.findViewById(R.id.system_check_message1);
        mTvMessage2 = v.findViewById(R.id.system_check_message2);

        // Both set: each message fills its own view. Only message1: it goes first and the second
        // view is cleared. Only message2: it moves into the first view and the second is cleared.
        // Neither: the layout's text is left unchanged.
        if (mMessage1 != null && mMessage2 != null) {
            mTvMessage1.setText(mMessage1);
            mTvMessage2.setText(mMessage2);
        } else if (mMessage1 != null) {
            mTvMessage1.setText(mMessage1);
            mTvMessage2.setText("");
        } else if (mMessage2 != null) {
            mTvMessage1.setText(mMessage2);
            mTvMessage2.setText("");
        }

        if (mRunnable != null) {
            // Runs once, 500 ms after the view is built, if set beforehand.
            new Handler().postDelayed(mRunnable, 500);
        }

        return v;
    }

    public void setMessage(String message1, String message2) {
        // Either argument may be null; see onCreateView for how the two views are filled.
        mMessage1 = message1;
        mMessage2 = message2;
    }

    public void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

}
