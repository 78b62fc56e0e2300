/*
 * Builds and shows a two-button message dialog: the setters store text, the cancel flag and a
 * ConfirmListener, and each returns the builder so calls can be chained. show() reads them once to
 * inflate the layout, wire the buttons and size the window, and each call builds a new dialog. The
 * link and button handlers read message and listener when tapped rather than when show() ran, so
 * setting them after show() still changes what a tap does.
 */
package com.alranix.trunk.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.activity.WebViewDetailActivity;
import com.alranix.trunk.widget.clause.ClauseListener;
import com.alranix.trunk.widget.clause.ClauseText;
import com.prirevio.ctdialog.listener.ConfirmListener;

/**
 * A message dialog with a cancel and a confirm button. Each 《…》 in the message is a link that opens
 * the app's terms page under that name. Not cancelable unless setCancelable(true) is called.
 */
public class MessageDialogBuilder {
    /**
     * Every link in the message opens this same page; only the title passed to
     * WebViewDetailActivity differs with the link tapped.
     */
    private static final String CLAUSE_URL = "https://app.example/p/tiaokuan.html";

    private Context context;
    /**
     * Starts empty rather than null, so the split in the link handler has a string to work on when
     * setMessage is never called.
     */
    private String message = "";
    private String cancelText;
    private String confirmText;
    private boolean cancelable = false;
    private ConfirmListener listener;

    public MessageDialogBuilder(Context context) {
        this.context = context;
        // The button labels default to the app's string resources until setCancelText or
        // setConfirmText replaces them.
        cancelText = context.getString(R.string.message_dialog_cancel);
        confirmText = context.getString(R.string.message_dialog_confirm);
    }

    public MessageDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public MessageDialogBuilder setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public MessageDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public MessageDialogBuilder setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public AppCompatDialog show() {
        final AppCompatDialog dialog = new AppCompatDialog(context, R.style.MessageDialog);
        dialog.setContentView(R.layout.dialog_message_layout);
        dialog.setCancelable(cancelable);
        // The back key follows the cancelable flag, but a touch outside the dialog never closes
        // it.
        dialog.setCanceledOnTouchOutside(false);

        final TextView messageView = dialog.findViewById(R.id.tv_message);
        ClauseText.of(context, messageView).setText(message).setListener(new ClauseListener() {
            @Override
            public void onCheckChanged(boolean checked) {
            }

            @Override
            public void onLinkClick(int index) {
                // The handler treats index as counting the 《…》 pairs from zero. Piece 0 of the
                // split is the text before the first 《, hence index + 1. For "读《用户协议》和《隐私政策》" the
                // pieces are "读", "用户协议》和" and "隐私政策》", so index 1 reads piece 2 and the title is
                // the text before 》, "隐私政策".
                String[] links = message.split("《");
                Intent intent = new Intent(context, WebViewDetailActivity.class);
                intent.putExtra("url", CLAUSE_URL);
                intent.putExtra("title", links[index + 1].substring(0, links[index + 1].indexOf("》")));
                context.startActivity(intent);
            }
        }).build();

        TextView cancelView = dialog.findViewById(R.id.tv_cancel);
        cancelView.setText(cancelText);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, and with no listener set a tap only
                // closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        TextView confirmView = dialog.findViewById(R.id.tv_confirm);
        confirmView.setText(confirmText);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        dialog.show();
        // The width is set after show() to four fifths of the screen; the multiplication comes
        // before the integer division, so 1080 px gives 864 and 1081 px gives 864 as well.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }
}
