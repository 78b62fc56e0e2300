/*
 * Builder collects the settings, and each show() call creates a new dialog, applies them to the
 * views of dialog_custom_layout and shows it. show() returns the dialog already on screen. The
 * button and the close icon share one listener that only dismisses, so the caller gets no click
 * callback.
 */
package com.alranix.trunk.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alranix.trunk.R;

/**
 * A message dialog with an icon, a title, a message, one button that dismisses it and an optional
 * close button. Built and shown with its Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        /**
         * 0 means no icon, and show() then hides the icon view.
         */
        private int iconResId;
        private String positiveText;
        /**
         * Back-key cancel, touch-outside cancel and the close icon are all on unless turned off.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean showClose = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setPositiveButton(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        /**
         * The builder is left unchanged, so calling show() again opens another identical dialog.
         */
        public CustomDialog show() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, because a window feature cannot be requested after
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom_layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            ImageView iconView = dialog.findViewById(R.id.iv_dialog_icon);
            if (iconResId != 0) {
                iconView.setImageResource(iconResId);
            } else {
                iconView.setVisibility(View.GONE);
            }
            TextView titleView = dialog.findViewById(R.id.tv_dialog_title);
            titleView.setText(title);
            // A null or empty title hides the title view. The message is set as given, without a
            // check.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);

            View.OnClickListener dismiss = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            };
            Button positiveButton = dialog.findViewById(R.id.btn_dialog_positive);
            // A null positiveText leaves the button with empty text, and its visibility is not
            // changed here.
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(dismiss);
            View closeView = dialog.findViewById(R.id.iv_dialog_close);
            // Hiding the close icon removes only that way out. The back key and touches outside
            // still follow the cancelable settings.
            closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
            closeView.setOnClickListener(dismiss);

            dialog.show();
            return dialog;
        }
    }
}
