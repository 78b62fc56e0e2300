/*
 * A text-input dialog. The constructor stores the title, the hint and the listener; onCreate
 * builds the views from them when the dialog is first shown. One onClick handles both buttons by
 * view id. Confirm passes on the field's current text, which may be empty, with no trimming.
 */
package com.prirevio.ctdialog.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.prirevio.ctdialog.R;
import com.prirevio.ctdialog.listener.InputDialogListener;

/**
 * function: 输入对话框. A title, one text field with a hint, 取消 and 确定. Either button closes the
 * dialog; 确定 hands the text to the listener unchecked.
 */
public class InputDialog extends AppCompatDialog implements View.OnClickListener {

    private String title;
    private String hint;
    private InputDialogListener listener;
    private EditText inputView;

    public InputDialog(Context context, String title, String hint, InputDialogListener listener) {
        super(context);
        this.title = title;
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content is set, so this comes ahead of
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_layout);
        // The width is four fifths of the screen, e.g. 864 px on a 1080 px display.
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        inputView = findViewById(R.id.et_input);
        inputView.setHint(hint);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first; with no listener nothing else happens, and any id other than
        // tv_confirm is taken as cancel.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_confirm) {
            listener.onConfirm(inputView.getText().toString());
        } else {
            listener.onCancel();
        }
    }
}
