package com.elvezo.hi.gngcare.ui.common;

import android.widget.HorizontalScrollView;

/**
 * ScrollingWeightPicker 의 값 <-> 스크롤 위치 변환.
 * 눈금(LineWeightView)의 폭은 스크롤뷰 폭 * multipleSize 이고, 양쪽 여백이 폭의 절반이므로
 * 스크롤 위치 x 일 때 가운데 표시 아래의 값은 min + x * (max - min) / 눈금 폭.
 */
public class WeightViewHelper {

    private static int getLineWidth(HorizontalScrollView scrollView, float multipleSize) {
        // Truncated to whole pixels.
        return (int) (scrollView.getWidth() * multipleSize);
    }

    private static int getScrollPosition(HorizontalScrollView scrollView, float value, float max, float min, float multipleSize) {
        // Example: width 1000 and multipleSize 5 give a ruler of 5000. With min 30 and max 150,
        // value 60 is at 30 * 5000 / 120 = 1250.
        return Math.round((value - min) * getLineWidth(scrollView, multipleSize) / (max - min));
    }

    /**
     * 해당 값의 위치로 바로 이동
     */
    public static void scrollByValue(HorizontalScrollView scrollView, float value, float max, float min, float multipleSize) {
        scrollView.scrollTo(getScrollPosition(scrollView, value, max, min, multipleSize), 0);
    }

    /**
     * 해당 값의 위치로 부드럽게 이동
     */
    public static void scrollToValue(HorizontalScrollView scrollView, float value, float max, float min, float multipleSize) {
        scrollView.smoothScrollTo(getScrollPosition(scrollView, value, max, min, multipleSize), 0);
    }

    /**
     * 스크롤 위치(l)의 가운데 값을 구하고 그 값의 눈금이 가운데 오도록 이동
     * @return 가운데 표시 아래의 값
     */
    public static int getValueAndScrollItemToCenter(HorizontalScrollView scrollView, int l, int t, float max, float min, float multipleSize) {
        // Rounds to a whole value, so the picker snaps to integers. Example: l = 1280 in that
        // setup gives 30 + 1280 * 120 / 5000 = 60.72, so 61.
        int value = Math.round(min + l * (max - min) / getLineWidth(scrollView, multipleSize));
        // Scrolls to 61's position (1292). The smooth scroll raises further onScrollChanged calls.
        scrollToValue(scrollView, value, max, min, multipleSize);
        return value;
    }
}
