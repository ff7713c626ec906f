/*
 * A confirmation popup whose title, message and button labels are stored by setters and applied
 * when the view is inflated. Each text resolves the same way: a resource id other than -1 wins,
 * then a non-null string. If neither is set, the title and message are hidden and the buttons keep
 * the layout's text. Setters called after the view exists have no visible effect until the view is
 * created again.
 */
package com.elvezo.hi.gngcare.ui.popup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvezo.hi.gngcare.R;

public class OkCancelDialogFragment extends BaseDialogFragment {

    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvOk;
    private TextView mTvCancel;

    /**
     * -1 marks "no resource set"; if both an id and a string are set, the id is used.
     */
    private int mTitleResId = -1;
    private String mTitle;
    private int mMessageResId = -1;
    private String mMessage;
    private int mOkResId = -1;
    private String mOkText;
    private int mCancelResId = -1;
    private String mCancelText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_ok_cancel, container, false);

        mTvTitle = v.findViewById(R.id.popup_title);
        if (mTitleResId != -1) {
            mTvTitle.setText(mTitleResId);
        } else if (mTitle != null) {
            mTvTitle.setText(mTitle);
        } else {
            // GONE removes the empty title from the layout instead of leaving a blank gap.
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

        mTvCancel = v.findViewById(R.id.popup_cancel);
        // With neither text set, the label defined in the layout stays.
        if (mCancelResId != -1) {
            mTvCancel.setText(mCancelResId);
        } else if (mCancelText != null) {
            mTvCancel.setText(mCancelText);
        }
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes which = 0. Without a listener, Cancel just dismisses.
                if (mOnClickCancelListener != null) {
                    mOnClickCancelListener.onClick(getDialog(), 0);
                } else {
                    dismiss();
                }
            }
        });

        mTvOk = v.findViewById(R.id.popup_ok);
        if (mOkResId != -1) {
            mTvOk.setText(mOkResId);
        } else if (mOkText != null) {
            mTvOk.setText(mOkText);
        }
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickOkListener != null) {
                    mOnClickOkListener.onClick(getDialog(), 0);
                } else {
                    dismiss();
                }
            }
        });

        return v;
    }

    /**
     * Only stores the value. The text appears when onCreateView runs, so call this before the
     * dialog is shown.
     */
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
        // The listener is replaced even when null; a null listener makes Ok fall back to
        // dismissing the popup.
        mOkResId = resOk;
        mOnClickOkListener = listenerOk;
    }

    public void setOkControl(String okText, DialogInterface.OnClickListener listenerOk) {
        mOkText = okText;
        mOnClickOkListener = listenerOk;
    }

    public void setCancelControl(int resCancel, DialogInterface.OnClickListener listenerCancel) {
        // As with Ok, a null listener makes Cancel fall back to dismissing.
        mCancelResId = resCancel;
        mOnClickCancelListener = listenerCancel;
    }

    public void setCancelControl(String cancelText, DialogInterface.OnClickListener listenerCancel) {
        mCancelText = cancelText;
        mOnClickCancelListener = listenerCancel;
    }
}
