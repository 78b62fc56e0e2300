/*
 * A confirm dialog with a check box. The constructor only stores the title, the box text, the
 * starting state and the listener; onCreate, which runs when the dialog is first shown, builds the
 * views from them. A single onClick serves both buttons and tells them apart by view id. Both
 * callbacks get the box's state at the moment of the tap, not the starting value.
 */
package com.prirevio.ctdialog.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirevio.ctdialog.R;
import com.prirevio.ctdialog.listener.CheckConfirmListener;

/**
 * function: 带勾选框的确认对话框. A title, one check box with its text and starting state, 取消 and
 * 确定. Either button closes the dialog and hands on whether the box is ticked.
 */
public class CheckBoxDialog extends AppCompatDialog implements View.OnClickListener {

    private String title;
    private String checkText;
    private boolean checked;
    private CheckConfirmListener listener;
    private CheckBox checkBox;

    public CheckBoxDialog(Context context, String title, String checkText, boolean checked,
                          CheckConfirmListener listener) {
        super(context);
        this.title = title;
        this.checkText = checkText;
        this.checked = checked;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompat requires window features to be requested before the content is set, so this
        // call comes ahead of super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_box_layout);
        // The width is four fifths of the screen, e.g. 864 px on a 1080 px display, and the height
        // follows the content.
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        checkBox = findViewById(R.id.cb_check);
        checkBox.setText(checkText);
        checkBox.setChecked(checked);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first. With no listener a tap only closes it, and any view other than
        // tv_confirm counts as cancel.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_confirm) {
            listener.onConfirm(checkBox.isChecked());
        } else {
            listener.onCancel(checkBox.isChecked());
        }
    }
}
