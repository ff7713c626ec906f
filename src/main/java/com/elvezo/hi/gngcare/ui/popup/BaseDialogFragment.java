/*
 * Gives popups a full-screen window with a transparent background, so only the inflated layout is
 * drawn. It also holds the ok, cancel and dismiss listener slots that subclasses wire to their
 * buttons. Cancelling the dialog goes to the cancel listener when one is set; otherwise the dialog
 * is dismissed.
 */
package com.elvezo.hi.gngcare.ui.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    protected DialogInterface.OnClickListener mOnClickMeasureListener = null;
    protected DialogInterface.OnClickListener mOnClickOkListener = null;
    protected DialogInterface.OnClickListener mOnClickCancelListener = null;
    protected DialogInterface.OnDismissListener mOnDismissListener = null;

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.clearFlags(0);

                // 전체 화면 크기로 표시
                android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                window.setLayout(params.width, params.height);

                // A transparent window background removes the platform dialog frame, so the
                // layout's own drawing shows at full-screen size.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // super.onStart shows the dialog, so the window is sized before it first appears.
        super.onStart();
    }

    /**
     * 다이얼로그가 활성화 되었는지 리턴
     *
     * @return 활성화 되었으면 true
     */
    public boolean isShowing() {
        // Returns false before the dialog exists or once it is gone.
        return getDialog() != null && getDialog().isShowing();
    }

    public void setOnClickOkListener(DialogInterface.OnClickListener listener) {
        mOnClickOkListener = listener;
    }

    public void setOnClickCancelListener(DialogInterface.OnClickListener listener) {
        mOnClickCancelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With a listener set, dismiss is not called here, so the listener must close the dialog
        // itself if it should close; it receives which = 0.
        super.onCancel(dialog);
        if (mOnClickCancelListener != null) {
            mOnClickCancelListener.onClick(dialog, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

}
