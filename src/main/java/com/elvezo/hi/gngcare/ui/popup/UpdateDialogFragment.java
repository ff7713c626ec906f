/*
 * An update popup with one Ok button whose label can be replaced by a string resource. Without a
 * listener, Ok dismisses the popup. An optional task runs 500 ms after the view is created.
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

public class UpdateDialogFragment extends BaseDialogFragment {

    private TextView mTvOk;
    private Runnable mRunnable;
    /**
     * -1 keeps the layout's own Ok label.
     */
    private int mOkResId = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update_popup, container, false);

        mTvOk = v.findViewById(R.id.popup_ok);
        if (mOkResId != -1) {
            mTvOk.setText(mOkResId);
        }
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the dialog and which = 0 and chooses whether to close it.
                if (mOnClickOkListener != null) {
                    mOnClickOkListener.onClick(getDialog(), 0);
                } else {
                    dismiss();
                }
            }
        });

        if (mRunnable != null) {
            // Posted once per view creation, so a recreated view runs the task again.
            new Handler().postDelayed(mRunnable, 500);
        }

        return v;
    }

    public void setOkControl(int resOk, DialogInterface.OnClickListener listenerOk) {
        mOkResId = resOk;
        // A null listener leaves any earlier one set, but the label id is stored either way.
        if (listenerOk != null) {
            mOnClickOkListener = listenerOk;
        }
    }

    public void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }
}
