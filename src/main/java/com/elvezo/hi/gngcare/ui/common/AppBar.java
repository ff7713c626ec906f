/*
 * Wraps the inflated app_bar layout and changes only two child views found by id, the left image
 * and the title, so each setter works only once those children exist.
 */
package com.elvezo.hi.gngcare.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvezo.hi.gngcare.R;

/**
 * 화면 상단 앱바 (res/layout/app_bar.xml)
 * BaseFragment 가 각 화면의 내용 위에 붙임.
 */
public class AppBar extends LinearLayout {

    public enum AppBarType {
        BUTTON_TITLE    // 왼쪽 버튼 + 타이틀
    }

    public enum LeftImageType {
        CLOSE           // 닫기
    }

    public AppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * BUTTON_TITLE makes both the left button and the title visible; nothing in this class hides
     * them again.
     */
    public void setType(AppBarType type) {
        switch (type) {
            case BUTTON_TITLE:
                findViewById(R.id.app_bar_left).setVisibility(View.VISIBLE);
                findViewById(R.id.app_bar_title).setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setLeftImage(LeftImageType type, View.OnClickListener listener) {
        // findViewById searches only this bar's own children, so a layout missing
        // R.id.app_bar_left leaves ivLeft null.
        ImageView ivLeft = findViewById(R.id.app_bar_left);
        switch (type) {
            case CLOSE:
                ivLeft.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                break;
        }
        // The listener is set for every image type; passing null removes any earlier click
        // handler.
        ivLeft.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        TextView tvTitle = findViewById(R.id.app_bar_title);
        tvTitle.setText(title);
    }
}
