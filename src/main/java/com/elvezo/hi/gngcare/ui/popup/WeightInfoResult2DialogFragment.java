/*
 * Builds a popup that reports a single weight value for a named person. It shares the range
 * popup's pregnancy-week prefix, comment paragraphs, button handling and delayed runnable. setInfo
 * and the control setters must run before onCreateView, since the view reads the fields only when
 * it is created.
 */
package com.elvezo.hi.gngcare.ui.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvezo.hi.gngcare.R;

public class WeightInfoResult2DialogFragment extends BaseDialogFragment {

    private TextView mTvTitle;
    private TextView mTvInfo;
    private TextView mTvDesc;
    private TextView mTvMeasure;
    private TextView mTvOk;

    private String mName;
    private String mBirthChlYn;
    private String mWeek;
    private String mWeight;
    private String mComment1;
    private String mComment2;

    private Runnable mRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_weight_info_result2, container, false);
        mTvTitle = v.findViewById(R.id.weight_info_result2_popup_title);
        // The title reuses the result1 title resource, with mName as its argument.
        mTvTitle.setText(getString(R.string.weight_info_result1_popup_title, mName));

        mTvInfo = v.findViewById(R.id.weight_info_result2_popup_info);

        String pregnancy = "";
        // Only "N", ignoring case, adds the prefix with mWeek. Null or any other value keeps the
        // prefix empty.
        if (mBirthChlYn != null && mBirthChlYn.equalsIgnoreCase("N")) {
            pregnancy = String.format("(임신 %s주) ", mWeek);
        }

        // Appending "" turns a null mWeight into the text "null" instead of passing null to the
        // formatter.
        mTvInfo.setText(Html.fromHtml(getString(R.string.weight_info_result2_popup_info, pregnancy, mName, mWeight + "")));

        mTvDesc = v.findViewById(R.id.weight_info_result2_popup_desc);
        // Comments "A" and "B" give "A\n\nB". An empty result leaves the layout's own text in
        // place.
        StringBuilder sb = new StringBuilder();
        if (mComment1 != null) {
            sb.append(mComment1);
            sb.append("\n\n");
        }

        if (mComment2 != null) {
            sb.append(mComment2);
        }

        if (sb.toString().length() > 0) mTvDesc.setText(sb.toString());

        mTvMeasure = v.findViewById(R.id.weight_info_result2_popup_measure);
        mTvMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The which argument is always 0. Without a listener, the button only dismisses.
                if (mOnClickMeasureListener != null) {
                    mOnClickMeasureListener.onClick(getDialog(), 0);
                } else {
                    dismiss();
                }
            }
        });

        mTvOk = v.findViewById(R.id.popup_ok);
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickOkListener != null) {
                    Dialog dialog = getDialog();
                    mOnClickOkListener.onClick(dialog, 0);
                } else {
                    dismiss();
                }
            }
        });

        if (mRunnable != null) {
            // The runnable fires 500 ms after each view creation, on the thread that created the
            // view.
            Handler handler = new Handler();
            handler.postDelayed(mRunnable, 500);
        }

        return v;
    }

    public void setInfo(String name, String birthChild, String week, String weight, String comment1, String comment2) {
        mName = name;
        mBirthChlYn = birthChild;
        mWeek = week;
        mWeight = weight;
        mComment1 = comment1;
        mComment2 = comment2;
    }

    public void setMeasureControl(DialogInterface.OnClickListener onClickMeasure) {
        if (onClickMeasure != null) {
            mOnClickMeasureListener = onClickMeasure;
        }
    }

    /**
     * A null argument is ignored, so an OK listener set earlier stays in force.
     */
    public void setOkControl(DialogInterface.OnClickListener onClickOk) {
        if (onClickOk != null) {
            mOnClickOkListener = onClickOk;
        }
    }

    public void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }
}
