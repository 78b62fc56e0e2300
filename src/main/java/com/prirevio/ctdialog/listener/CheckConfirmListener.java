package com.prirevio.ctdialog.listener;

/**
 * CheckBoxDialog's buttons: both hand on whether the box was ticked.
 */
public interface CheckConfirmListener {

    void onConfirm(boolean checked);

    void onCancel(boolean checked);
}
