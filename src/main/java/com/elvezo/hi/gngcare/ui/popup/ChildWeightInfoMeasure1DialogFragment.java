/*
 * A two-page step popup that swaps a step image and an HTML title between page 1 and page 2. Ok
 * starts disabled on every page change until the caller enables it. setPage and setEnabledOk touch
 * views assigned in onCreateView, so they only work after the view has been created.
 */
package com.elvezo.hi.gngcare.ui.popup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvezo.hi.gngcare.R;

public class ChildWeightInfoMeasure1DialogFragment extends BaseDialogFragment {

    // 페이지 - 1, 2
    private int mStep = 1;


    private ImageView mIvStep;
    private TextView mTvTitle;
    private TextView mTvOk;
    private TextView mTvCancel;
    /**
     * An optional task that runs once, 500 ms after the view is built; it must be set before the
     * dialog is shown to take effect.
     */
    private Runnable mRunnable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_child_weight_info_measure1, container, false);

        mIvStep = v.findViewById(R.id.popup_step_image);

        mTvTitle = v.findViewById(R.id.popup_title);

        mTvOk = v.findViewById(R.id.popup_ok);
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickOkListener != null) {
                    // Passes the dialog with which = 0; the popup closes here only when no
                    // listener is set.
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

        // Each new view starts on page 1 with Ok disabled, even if an earlier view had reached
        // page 2.
        setPage(1);

        if (mRunnable != null) {
            // A no-argument Handler posts to the looper of the current thread, here the one
            // creating the view.
            new Handler().postDelayed(mRunnable, 500);
        }

        return v;
    }

    public void setOkControl(DialogInterface.OnClickListener listenerOk) {
        // A null listener is ignored, so any earlier listener stays in place.
        if (listenerOk != null) {
            mOnClickOkListener = listenerOk;
        }
    }

    public void setEnabledOk(boolean enabled) {
        // mTvOk is null until onCreateView runs, so calling this earlier throws.
        mTvOk.setEnabled(enabled);
    }

    public void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    public void setPage(int step) {
        // Only 2 selects the second page; any other value shows page 1 but is still stored. For
        // example, setPage(3) shows page 1 while getPage returns 3.
        mStep = step;

        if (step == 2) {
            mIvStep.setImageResource(R.drawable.step_2_2);
            // The title string is parsed as HTML, so markup in the resource is rendered rather
            // than shown as text.
            mTvTitle.setText(Html.fromHtml(getString(R.string.child_weight_info_measure1_popup_title2)));
        } else {
            mIvStep.setImageResource(R.drawable.step_1_2);
            mTvTitle.setText(Html.fromHtml(getString(R.string.child_weight_info_measure1_popup_title1)));
        }

        // Because each page switch disables Ok again, callers must call setEnabledOk(true) after
        // every setPage.
        mTvOk.setEnabled(false); // default
    }

    public int getPage() {
        return mStep;
    }
}
