/*
 * A Toolbar whose content is the inflated layout_ct_toolbar, with the default content insets
 * removed so that layout spans the full width. The constructor looks up the child views once. The
 * left area, right icon and right title each report a click to a single listener as one ClickArea
 * ordinal. The listener is read at click time, so it can be set or replaced later. setTitle and
 * getTitle are redirected to the centred text view.
 */
package com.alranix.trunk.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alranix.trunk.R;

/**
 * 标题栏：左侧图标和文字、居中标题、右侧图标和文字，点击区域通过 OnToolbarClickListener 回调
 */
public class CTToolbar extends Toolbar {

    /**
     * Listeners receive only ordinals: LEFT_AREA is 0, RIGHT_ICON 1 and RIGHT_TITLE 2, so
     * reordering the constants changes what they receive.
     */
    public enum ClickArea {
        LEFT_AREA, RIGHT_ICON, RIGHT_TITLE
    }

    public interface OnToolbarClickListener {
        /**
         * @param which ClickArea 的 ordinal
         */
        void onToolbarClick(int which);
    }

    private ImageView leftIcon;
    private TextView leftTitle;
    private TextView titleView;
    private ImageView rightIcon;
    private TextView rightTitle;
    private OnToolbarClickListener toolbarClickListener;

    public CTToolbar(Context context) {
        this(context, null);
    }

    public CTToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CTToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentInsetsAbsolute(0, 0);
        LayoutInflater.from(context).inflate(R.layout.layout_ct_toolbar, this);
        leftIcon = findViewById(R.id.iv_left_icon);
        leftTitle = findViewById(R.id.tv_left_title);
        titleView = findViewById(R.id.tv_toolbar_title);
        rightIcon = findViewById(R.id.iv_right_icon);
        rightTitle = findViewById(R.id.tv_right_title);
        setClickArea(findViewById(R.id.layout_left_area), ClickArea.LEFT_AREA);
        setClickArea(rightIcon, ClickArea.RIGHT_ICON);
        setClickArea(rightTitle, ClickArea.RIGHT_TITLE);
    }

    private void setClickArea(View view, final ClickArea area) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is ignored.
                if (toolbarClickListener != null) {
                    toolbarClickListener.onToolbarClick(area.ordinal());
                }
            }
        });
    }

    public void setToolbarClickListener(OnToolbarClickListener listener) {
        this.toolbarClickListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Any setTitle call made from Toolbar's own constructor runs before titleView is assigned,
        // and this check skips it.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        return titleView != null ? titleView.getText() : null;
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        // The icon is only ever made visible here, and nothing in this class hides it again.
        leftIcon.setVisibility(VISIBLE);
    }

    public void setLeftTitle(String title) {
        leftTitle.setText(title);
        // A null or empty title hides the view instead of leaving empty space.
        leftTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setRightTitle(String title) {
        rightTitle.setText(title);
        rightTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public TextView getLeftTitle() {
        return leftTitle;
    }

    public TextView getRightTitle() {
        return rightTitle;
    }
}
