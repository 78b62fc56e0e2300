/*
 * Builds and wires the share sheet content for a PopupWindow from a set of options.
 * ShareOptions.apply drives the sequence. It inflates the layout first, since every later step
 * looks up views in contentView. It then adds the share row and, when extra items exist, a control
 * row, and finally sets size, touch behavior, window dim and animation. Item clicks and the cancel
 * button dismiss the popup and report an index to the listener; one counter numbers the items
 * across both rows.
 */
package com.prirevio.ctdialog.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirevio.ctdialog.R;
import com.prirevio.ctdialog.util.DensityUtils;
import com.prirevio.ctdialog.listener.OnItemSelectedListener;
import com.prirevio.ctdialog.widget.ImageTextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * function:SharePopup分享框辅助类
 */

public class ShareSheetHelper {

    public View contentView;
    private Context context;
    private PopupWindow popupWindow;
    private OnItemSelectedListener listener;
    /**
     * Counts items across every addOptionRow call, so indices keep running from row to row; index
     * 0 is left for the cancel button.
     */
    private int clickCount = 0;
    private Window window;

    public ShareSheetHelper(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    /**
     * 将content view 填充到菜单中
     */
    public void inflateContent() {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_share_layout, null);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also restores the window alpha through SharePopup.dismiss when
                // the popup is a SharePopup; the cancel button then reports index 0.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemSelected(0);
                }
            }
        });
        popupWindow.setContentView(contentView);
    }

    /**
     * Add one option menu
     *
     * @param itemsMap  map contains item icon and text
     * @param iconSizeDp icon size in dp
     * @param textSize  text size
     * @param textColor text color
     * @param title     title
     * @param control   control row or share row
     * @param extraItem whether a control row follows the share row
     */
    public void addOptionRow(LinkedHashMap<Drawable, String> itemsMap, int iconSizeDp, int textSize,
                             int textColor, String title, boolean control, boolean extraItem) {

        // Title exist?
        boolean hasTitle = true;
        if (TextUtils.isEmpty(title)) {
            hasTitle = false;
        }

        // Control rows fill the control scroll view and reveal it together with its divider. Share
        // rows only change their background, picking a shape by whether a title is shown and
        // whether a control row follows.
        LinearLayout layout;

        if (control) { // control row
            HorizontalScrollView controlScrollView = contentView.findViewById(R.id.control_scrollview);
            layout = contentView.findViewById(R.id.linear_contorl);
            controlScrollView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.line).setVisibility(View.VISIBLE);

        } else { // share row
            HorizontalScrollView shareScrollView = contentView.findViewById(R.id.share_scrollview);
            layout = contentView.findViewById(R.id.linear_share);
            if (extraItem) { // row has next row
                if (hasTitle) {
                    shareScrollView.setBackgroundResource(R.drawable.selector_shape_dialog_middle);
                } else {
                    shareScrollView.setBackgroundResource(R.drawable.selector_shape_dialog_top_half);
                }
            } else { // row has not next row
                if (hasTitle) {
                    shareScrollView.setBackgroundResource(R.drawable.selector_shape_dialog_bottom_half);
                } else {
                    shareScrollView.setBackgroundResource(R.drawable.selector_shape_dialog_selector_cancel);
                }
            }
        }

        // index is local to this row and marks its last item, which alone also gets a right
        // margin; every item gets a 10dp left margin.
        int index = 0;
        int leftMargin = DensityUtils.dp2px(context, 10f);
        for (Map.Entry<Drawable, String> entry : itemsMap.entrySet()) {
            clickCount++;
            index++;
            // Captured per item: with three share items and two control items, clicks report 1, 2,
            // 3 and then 4, 5.
            final int finalIndex = clickCount;
            ImageTextView itemView = new ImageTextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = leftMargin;
            if (index == itemsMap.size()) {
                params.rightMargin = leftMargin;
            }

            itemView.setText(entry.getValue());
            itemView.setTextColor(textColor);
            itemView.setTextSize(textSize);
            // ImageTextView.setImage falls back to 46dp when iconSizeDp is 0 or less.
            itemView.setImage(entry.getKey(), iconSizeDp);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(finalIndex);
                    }
                }
            });
            layout.addView(itemView, params);
        }
        // Both rows use the same title view, so a second call with the same title only sets it
        // again; without a title the view keeps its layout visibility.
        TextView titleTextView = contentView.findViewById(R.id.share_title);
        if (hasTitle) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setFullWidth() {
        // Full width and wrap-content height; SharePopup's getWidth and getHeight still report the
        // measured content size.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置窗口透明度
     * @param fraction
     */
    public void setWindowAlpha(float fraction) {
        // Requires the context to be an Activity, or the cast throws. The alpha applies to the
        // whole activity window, so 0.6 fades it until dismiss sets 1 back.
        Activity activity = (Activity) context;
        window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = fraction;
        window.setAttributes(params);
    }

    public void applyAnimation() {
        popupWindow.setAnimationStyle(R.style.ActionSheetStyle);
    }

    private void setTouchable(boolean canceledOnTouchOutside) {
        // A background drawable is set alongside the outside-touch setting; with cancelable false
        // the popup is neither focusable nor closed by outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(canceledOnTouchOutside);
        popupWindow.setFocusable(canceledOnTouchOutside);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public static class ShareOptions {

        public Context context;
        public String title;
        public float dimAmount = 0.6f;
        public boolean cancelable = true;
        public LinkedHashMap<Drawable, String> items = new LinkedHashMap<>();
        public LinkedHashMap<Drawable, String> extraItems = new LinkedHashMap<>();
        public OnItemSelectedListener listener;
        /**
         * Icon size in dp and text size in sp, passed on to ImageTextView for each item.
         */
        public int iconSizeDp = 50;
        public int textSize = 12;
        public int textColor;

        public ShareOptions(Context context) {
            this.context = context;
            textColor = context.getResources().getColor(R.color.ct_gray_1);
        }

        public void apply(ShareSheetHelper helper) {
            helper.inflateContent();

            // 添加监听
            helper.setListener(listener);

            // 添加分享部分
            helper.addOptionRow(items, iconSizeDp, textSize, textColor, title, false, extraItems.size() > 0);

            // 添加控制部分
            if (extraItems.size() > 0) {
                // The control row reuses the share row's title and sizes; its extraItem flag has
                // no effect, since only share rows read it.
                helper.addOptionRow(extraItems, iconSizeDp, textSize, textColor, title, true, true);
            }

            helper.setFullWidth();
            helper.setTouchable(cancelable);
            // Dims by fading the activity window itself to dimAmount.
            helper.setWindowAlpha(dimAmount);
            helper.applyAnimation();
        }

    }

}
