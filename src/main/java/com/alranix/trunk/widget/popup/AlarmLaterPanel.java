/*
 * Builds the content and settings of a popup that offers three choices (hour, minute and cancel)
 * inside a PopupWindow passed in from outside. Options collects the size, dim, touch and listener
 * values, and apply pushes them into a panel in this order: inflate and wire the view, then set
 * the size, touch handling, window dimming and animation. Each choice dismisses the popup and then
 * reports its index, 0, 1 or 2, to the listener.
 */
package com.alranix.trunk.widget.popup;

import com.alranix.trunk.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;


public class AlarmLaterPanel {
    private Context context;
    private PopupWindow popupWindow;
    private Window window;
    private com.prirevio.ctdialog.listener.OnItemSelectedListener listener;
    /**
     * Public so the popup can measure the inflated view and report its size; it stays null until
     * createView runs.
     */
    public View contentView;

    public AlarmLaterPanel(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    /**
     * Must run before anything reads contentView. Because each handler dismisses first, the
     * listener runs after the popup has closed.
     */
    public void createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.alarm_later_layout, null);
        contentView.findViewById(R.id.tv_later_hour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemSelected(0);
                }
            }
        });
        contentView.findViewById(R.id.tv_later_minute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemSelected(1);
                }
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemSelected(2);
                }
            }
        });
        popupWindow.setContentView(contentView);
    }

    public void setSize(int width, int height) {
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
    }

    /**
     * Dims the whole activity by lowering its window alpha. The context must be an Activity for
     * the cast to work, and the popup's dismiss sets alpha back to 1.
     */
    public void setWindowAlpha(float alpha) {
        window = ((Activity)context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    public void applyAnimation() {
        popupWindow.setAnimationStyle(R.style.ActionSheetStyle);
    }

    private void configureTouch(boolean touchable) {
        // Outside touches and focus are turned on or off together, over a transparent background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(touchable);
        popupWindow.setFocusable(touchable);
    }

    public void setListener(com.prirevio.ctdialog.listener.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public static class Options {
        public Context context;
        /**
         * This becomes the activity's window alpha, not a dim-behind amount: 0.6 leaves the
         * activity 60% opaque while the popup shows.
         */
        public float dimAmount = 0.6f;
        public boolean touchable = true;
        public int width = ViewGroup.LayoutParams.MATCH_PARENT;
        public int height = ViewGroup.LayoutParams.MATCH_PARENT;
        public com.prirevio.ctdialog.listener.OnItemSelectedListener listener;

        public Options(Context context) {
            this.context = context;
        }

        public void apply(AlarmLaterPanel panel) {
            panel.createView();
            panel.setListener(listener);
            // Sizes of zero or less fall back. Since MATCH_PARENT is -1, the default height ends
            // up as WRAP_CONTENT while the default width stays MATCH_PARENT.
            panel.setSize(width <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width,
                    height <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
            panel.configureTouch(touchable);
            panel.setWindowAlpha(dimAmount);
            panel.applyAnimation();
        }
    }
}
