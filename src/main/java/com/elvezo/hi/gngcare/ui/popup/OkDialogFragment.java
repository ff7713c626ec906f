/*
 * A popup with one Ok button, an optional title and message, and an optional delayed task. Texts
 * are stored by setters and applied in onCreateView. A resource id other than -1 is preferred over
 * a string, and a title or message with neither set is hidden.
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

public class OkDialogFragment extends BaseDialogFragment {

    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvOk;
    private Runnable mRunnable;

    /**
     * -1 and null both mean "not set"; with both unset the matching view is hidden.
     */
    private int mTitleResId = -1;
    private String mTitle = null;
    private int mMessageResId = -1;
    private String mMessage = null;
    private int mOkResId = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_ok, container, false);

        mTvTitle = v.findViewById(R.id.popup_title);
        // For example, setTitle(id) followed by setTitle("x") still shows the resource, because
        // the id is checked first.
        if (mTitleResId != -1) {
            mTvTitle.setText(mTitleResId);
        } else if (mTitle != null) {
            mTvTitle.setText(mTitle);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }

        mTvMessage = v.findViewById(R.id.popup_message);
        if (mMessageResId != -1) {
            mTvMessage.setText(mMessageResId);
        } else if (mMessage != null) {
            mTvMessage.setText(mMessage);
        } else {
            mTvMessage.setVisibility(View.GONE);
        }

        mTvOk = v.findViewById(R.id.popup_ok);
        // There is no string option for the Ok label; without an id it keeps the layout's text.
        if (mOkResId != -1) {
            mTvOk.setText(mOkResId);
        }
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickOkListener != null) {
                    // The listener gets the dialog and which = 0. Only the no-listener path
                    // dismisses here.
                    mOnClickOkListener.onClick(getDialog(), 0);
                } else {
                    dismiss();
                }
            }
        });

        if (mRunnable != null) {
            // Runs once, 500 ms after the view is created, on the looper of the creating thread.
            new Handler().postDelayed(mRunnable, 500);
        }

        return v;
    }

    public void setTitle(int resId) {
        mTitleResId = resId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(int resId) {
        mMessageResId = resId;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setOkControl(int resOk, DialogInterface.OnClickListener listenerOk) {
        mOkResId = resOk;

        // A null listener leaves any earlier one in place, while the label id is always stored.
        if (listenerOk != null) {
            mOnClickOkListener = listenerOk;
        }
    }

    public void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }
}
