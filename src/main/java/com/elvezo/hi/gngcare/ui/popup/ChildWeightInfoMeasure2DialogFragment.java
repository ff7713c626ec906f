/*
 * A single-page measurement popup with Ok and Cancel buttons and an optional delayed task. Each
 * button calls its listener from the base class, or dismisses the popup when no listener is set.
 * The caller can turn Ok on or off once the view exists.
 */
package com.elvezo.hi.gngcare.ui.popup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvezo.hi.gngcare.R;

public class ChildWeightInfoMeasure2DialogFragment extends BaseDialogFragment {

    private TextView mTvOk;
    private TextView mTvCancel;
    /**
     * Runs once, 500 ms after the view is created, and only if set before then.
     */
    private Runnable mRunnable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_child_weight_info_measure2, container, false);

        mTvOk = v.findViewById(R.id.popup_ok);
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the dialog and which = 0 and decides whether the popup closes.
                if (mOnClickOkListener != null) {
                    mOnClickOkListener.onClick(getDialog(), 0);
                } else {
                    dismiss();
                }
            }
        });

        mTvCancel = v.findViewById(R.id.popup_cancel);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickCancelListener != null) {
                    mOnClickCancelListener.onClick(getDialog(), 0);
                } else {
                    dismiss();
                }
            }
        });

        if (mRunnable != null) {
            new Handler().postDelayed(mRunnable, 500);
        }

        return v;
    }

    public void setOkControl(DialogInterface.OnClickListener listenerOk) {
        // Passing null keeps the current listener rather than clearing it.
        if (listenerOk != null) {
            mOnClickOkListener = listenerOk;
        }
    }

    public void setEnabledOk(boolean enabled) {
        // Only valid after onCreateView, since mTvOk is assigned there.
        mTvOk.setEnabled(enabled);
    }

    public void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }
}
