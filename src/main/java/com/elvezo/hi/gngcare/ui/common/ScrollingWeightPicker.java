/*
 * Horizontal ruler picker. A scroll view with its scrollbar hidden holds a row of a left spacer, a
 * LineWeightView and a right spacer, and an orange triangle drawn at the top center marks the
 * selected point. onLayout sizes the spacers and line view so the center marker can travel from
 * the first point of the line to its last. Range settings go to the line view, and positioning by
 * value is delegated to WeightViewHelper using the same range and multiple.
 */
package com.elvezo.hi.gngcare.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ScrollingWeightPicker extends FrameLayout {

    /**
     * Initial scroll value, read only by the first-layout listener; nothing here assigns it, so
     * that first scroll targets 0.
     */
    private float INIT_VALUE = 0.0f;
    private float MAX_VALUE = 0.0f;
    private float MIN_VALUE = 0.0f;

    /**
     * Line view width as a multiple of the picker width; onLayout applies it only when the layout
     * changes.
     */
    private float mViewMultipleSize = 3.0f;

    private int mValueMultiple = 1;

    private ObservableHorizontalScrollView mScrollView;
    private View mLeftSpacer;
    private View mRightSpacer;
    private LineWeightView mLineWeightView;

    public ScrollingWeightPicker(Context context) {
        super(context);
        init(context);
    }

    public ScrollingWeightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollingWeightPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScrollView = new ObservableHorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        addView(mScrollView);

        // Default horizontal orientation places the spacers and line view side by side.
        LinearLayout container = new LinearLayout(context);
        mScrollView.addView(container);

        mLeftSpacer = new View(context);
        mRightSpacer = new View(context);

        mLineWeightView = new LineWeightView(context);
        container.addView(mLeftSpacer);
        container.addView(mLineWeightView);
        container.addView(mRightSpacer);

        // 첫 레이아웃이 끝나면 INIT_VALUE 위치로 스크롤한 뒤 리스너를 제거함.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layouts that report zero width leave the listener registered, so the scroll
                // waits for the first measured pass.
                if (getWidth() != 0) {
                    WeightViewHelper.scrollByValue(getScrollView(), INIT_VALUE, MAX_VALUE, MIN_VALUE, mViewMultipleSize);
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public ObservableHorizontalScrollView getScrollView() { return mScrollView; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setARGB(255, 242, 122, 0);
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Triangle with a 60 px base and 40 px height pointing down from the top edge; for a 1080
        // px width its points are 510,0, 540,40 and 570,0. It is painted before super, so any
        // foreground drawable lands on top.
        Path path = new Path();
        path.moveTo((getWidth() / 2) - 30, 0);
        path.lineTo(getWidth() / 2, 40);
        path.lineTo((getWidth() / 2) + 30,0);
        canvas.drawPath(path, paint);
        super.onDrawForeground(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // For a 1080 px width and multiple 3, the spacers are 540 and the line view 3240, so
        // content is 4320 and the scroll range 0..3240 moves the viewport center from the line's
        // start (540) to its end (3780).
        if (changed) {
            // Spacers take half the view width; the line view takes width * mViewMultipleSize.
            int width = getWidth();

            ViewGroup.LayoutParams leftLayoutParams = mLeftSpacer.getLayoutParams();
            leftLayoutParams.width = width / 2;
            mLeftSpacer.setLayoutParams(leftLayoutParams);

            ViewGroup.LayoutParams mainLayoutParams = mLineWeightView.getLayoutParams();
            mainLayoutParams.width = (int) (width * mViewMultipleSize);
            mLineWeightView.setLayoutParams(mainLayoutParams);
            mLineWeightView.invalidate();

            ViewGroup.LayoutParams rightLayoutParams = mRightSpacer.getLayoutParams();
            rightLayoutParams.width = width / 2;
            mRightSpacer.setLayoutParams(rightLayoutParams);
            invalidate();
        }
    }

    /**
     * 배수 타입 설정
     * @param size -> 1.0f, 2.0f, 3.0f, ....
     */
    public void setViewMultipleSize(float size) {
        // Takes effect on the next changed layout and the next scroll call, not immediately.
        mViewMultipleSize = size;
    }

    /**
     * 현재 배수 타입 반환
     *
     */
    public float getViewMultipleSize() {
        return mViewMultipleSize;
    }

    public void setMaxValue(float min, float max) {
        setMaxValue(min, max, 1);
    }

    /**
     * 선의 최대 및 최소값을 설정 해주는 메서드
     * @param min - 선의 최소값
     * @param max - 선의 최대값
     */
    public void setMaxValue(float min, float max, int vm) {
        // Call before setValue, since the scroll math reads these range fields.
        MIN_VALUE = min;
        MAX_VALUE = max;
        mValueMultiple = vm;

        mLineWeightView.setMaxValue(MAX_VALUE);
        mLineWeightView.setMinValue(MIN_VALUE);
        mLineWeightView.setValueMultiple(vm);
    }

    /**
     * 해당 값의 위치로 스크롤 시키는 메서드
     * @param v - 스크롤 시킬 값
     */
    public void setValue(float v) {
        // Uses the range from setMaxValue; before that call, min and max are both 0.
        WeightViewHelper.scrollToValue(getScrollView(), v, MAX_VALUE, MIN_VALUE, mViewMultipleSize);
    }

    public void setValueTypeMultiple(int vm) {
        mValueMultiple = vm;
        // Forwards to setMultipleTypeValue, a different line view setter from the setValueMultiple
        // used by setMaxValue.
        mLineWeightView.setMultipleTypeValue(vm);
    }

    public void setOnScrollChangedListener(ObservableHorizontalScrollView.OnScrollChangedListener onChangedListener) {
        // Scroll events come from the inner scroll view, not from this FrameLayout.
        mScrollView.setOnScrollChangedListener(onChangedListener);
    }
}
