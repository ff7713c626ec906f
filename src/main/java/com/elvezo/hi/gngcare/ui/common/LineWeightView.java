/*
 * Draws a horizontal ruler across the view's full width. The span between min and max is
 * multiplied by valueMultiple to get the number of equal steps, and a tick is drawn at every step
 * boundary. Every multipleTypeValue-th tick is drawn at half height with its value centered below,
 * and the others at a quarter height. Each setter calls invalidate, so changes show on the next
 * draw.
 */
package com.elvezo.hi.gngcare.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * ScrollingWeightPicker 의 눈금자. 폭 전체에 최소값 ~ 최대값 눈금을 그림.
 * 1 / valueMultiple 마다 짧은 눈금, multipleTypeValue 번째 눈금마다 긴 눈금과 값.
 */
public class LineWeightView extends View {

    private float mMaxValue = 0.0f;
    private float mMinValue = 0.0f;
    private int mValueMultiple = 1;
    private int mMultipleTypeValue = 10;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineWeightView(Context context) {
        super(context);
        mLinePaint.setARGB(255, 0xd4, 0xd4, 0xd4);
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        mTextPaint.setARGB(255, 0x66, 0x66, 0x66);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setMaxValue(float max) {
        mMaxValue = max;
        invalidate();
    }

    public void setMinValue(float min) {
        mMinValue = min;
        invalidate();
    }

    public void setValueMultiple(int vm) {
        mValueMultiple = vm;
        invalidate();
    }

    public void setMultipleTypeValue(int vm) {
        mMultipleTypeValue = vm;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The count is truncated, so min 0, max 2.75 and valueMultiple 2 give 5 steps, not 5.5;
        // the default 0 to 0 range gives 0, and nothing is drawn until the bounds differ.
        int count = (int) ((mMaxValue - mMinValue) * mValueMultiple);
        if (count <= 0) {
            return;
        }
        // The gap divides the full width, so the final tick, at i = count, falls on the right
        // edge.
        float gap = (float) getWidth() / count;
        int height = getHeight();
        for (int i = 0; i <= count; i++) {
            float x = i * gap;
            // mMultipleTypeValue is used as a modulus, so it must be above zero; tick 0 is always
            // a long, labelled one.
            if (i % mMultipleTypeValue == 0) {
                canvas.drawLine(x, 0, x, height * 0.5f, mLinePaint);
                float value = mMinValue + (float) i / mValueMultiple;
                // Whole values print without decimals: with min 0, valueMultiple 2 and
                // multipleTypeValue 1, i = 4 gives 2.0 shown as "2", and i = 3 shows "1.5".
                String text = value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
                canvas.drawText(text, x, height * 0.8f, mTextPaint);
            } else {
                canvas.drawLine(x, 0, x, height * 0.25f, mLinePaint);
            }
        }
    }
}
