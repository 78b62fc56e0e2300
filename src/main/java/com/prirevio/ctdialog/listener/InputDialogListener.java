package com.prirevio.ctdialog.listener;

/**
 * InputDialog's buttons: confirm hands on the text typed, as it is.
 */
public interface InputDialogListener {

    void onConfirm(String inputContent);

    void onCancel();
}
