/*
 * Extends HorizontalScrollView to pass each scroll position change to a listener and, once
 * started, to find out when scrolling has stopped. startScrollerTask records the current x and
 * posts mScrollerTask. Each time the task runs, it compares x with the recorded value: while they
 * differ it records the new x and posts itself again, and once they match it reports
 * onScrollStopped. That ends the checks until the next start. Both callbacks are skipped while no
 * listener is set.
 */
package com.elvezo.hi.gngcare.ui.common;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * 스크롤 위치 변경과 스크롤 멈춤을 알려주는 HorizontalScrollView
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
    /**
     * Milliseconds between position checks, so a stop is reported no sooner than this long after
     * the last movement.
     */
    private static final int SCROLL_CHECK_DELAY = 100;

    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int l, int t);

        void onScrollStopped(int l, int t);
    }

    private OnScrollChangedListener mOnScrollChangedListener;
    private int mInitialPosition;

    // 일정 시간 뒤에도 위치가 같으면 멈춘 것으로 보고 onScrollStopped 호출
    private final Runnable mScrollerTask = new Runnable() {
        @Override
        public void run() {
            int newPosition = getScrollX();
            if (mInitialPosition == newPosition) {
                if (mOnScrollChangedListener != null) {
                    mOnScrollChangedListener.onScrollStopped(getScrollX(), getScrollY());
                }
            } else {
                mInitialPosition = newPosition;
                postDelayed(mScrollerTask, SCROLL_CHECK_DELAY);
            }
        }
    };

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    /**
     * 스크롤이 끝날 때까지 확인 시작 (손을 뗐을 때 호출)
     */
    public void startScrollerTask() {
        mInitialPosition = getScrollX();
        postDelayed(mScrollerTask, SCROLL_CHECK_DELAY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t);
        }
    }
}
