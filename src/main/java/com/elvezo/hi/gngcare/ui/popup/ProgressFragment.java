/*
 * A full-screen progress popup with a transparent background that extends DialogFragment directly,
 * not the shared base. It gives the same window treatment as the base in onStart and forwards
 * cancel and dismiss events to optional listeners. Each listener is called before the framework's
 * own handling.
 */
package com.elvezo.hi.gngcare.ui.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.CommonInfo;

public class ProgressFragment extends DialogFragment {

    protected final boolean mDebug = false;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies all content; there are no views to bind or texts to set.
        View v = inflater.inflate(R.layout.popup_progress, container, false);

        return v;
    }

    @Override
    public void onStart() {
        // An IllegalStateException while adjusting the window is caught and passed to
        // CommonInfo.printDebugInfo. super.onStart still runs, so the dialog is shown even if
        // sizing failed.
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.clearFlags(0);

                    // 전체 화면 크기로 표시
                    android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                    window.setLayout(params.width, params.height);

                    // The transparent background leaves only the progress layout visible over the
                    // screen.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
        super.onStart();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener runs before super.onCancel, so it sees the cancel before the framework
        // handles it.
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The same order as onCancel: the caller's listener first, then the framework's dismiss
        // handling.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }
}
