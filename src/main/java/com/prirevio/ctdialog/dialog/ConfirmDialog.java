/*
 * A confirm dialog whose shorter constructors chain down to the full one, filling in 取消 and 确定 as
 * labels, back-key cancelling on, outside-touch cancelling off, and a null title. onCreate sets
 * the window to 280 dp wide with a transparent background, then fills the four text views through
 * the setText helper. Both buttons close the dialog and then call the listener if one is set.
 */
package com.prirevio.ctdialog.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirevio.ctdialog.R;
import com.prirevio.ctdialog.listener.ConfirmListener;
import com.prirevio.ctdialog.util.DensityUtils;

/**
 * function: 确认对话框。标题或取消文字为空时不显示对应的视图。
 */

public class ConfirmDialog extends AppCompatDialog {

    private Context context;
    private String title;
    private String message;
    private String cancelText;
    private String confirmText;
    private ConfirmListener listener;

    /**
     * @param cancelable 是否可通过返回键关闭
     * @param outCancel  是否可通过点击对话框外面关闭
     */
    public ConfirmDialog(Context context, String title, String message, String cancelText, String confirmText,
                         boolean cancelable, boolean outCancel, ConfirmListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.listener = listener;
        // Both cancel flags are applied in the constructor, so they are in place before the dialog
        // is shown.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(outCancel);
    }

    public ConfirmDialog(Context context, String title, String message, boolean cancelable, boolean outCancel,
                         ConfirmListener listener) {
        this(context, title, message, "取消", "确定", cancelable, outCancel, listener);
    }

    public ConfirmDialog(Context context, String title, String message, ConfirmListener listener) {
        // Shorthand for back-key cancelling on and outside-touch cancelling off.
        this(context, title, message, true, false, listener);
    }

    public ConfirmDialog(Context context, String message, ConfirmListener listener) {
        // Passing a null title means the title view is hidden in onCreate.
        this(context, null, message, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // At a density of 3.0, 280 dp becomes 840 px through dp2px.
        params.width = DensityUtils.dp2px(context, 280f);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setAttributes(params);

        TextView titleView = findViewById(R.id.tv_title);
        TextView messageView = findViewById(R.id.tv_msg);
        TextView cancelView = findViewById(R.id.tv_cancel);
        TextView confirmView = findViewById(R.id.tv_confirm);
        setText(titleView, title);
        setText(messageView, message);
        setText(cancelView, cancelText);
        setText(confirmView, confirmText);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs; with a null listener the button only
                // closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * Used for all four views, not only the title and cancel text: a null or empty text leaves
     * that view GONE, so an empty confirmText hides the confirm button as well.
     */
    private void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
