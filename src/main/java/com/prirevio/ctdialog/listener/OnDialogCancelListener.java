/*
 * Single callback that the dialogs here invoke after cancel() runs.
 */
package com.prirevio.ctdialog.listener;

public interface OnDialogCancelListener {

    /**
     * 对话框取消回调函数
     */
    void onDialogCancel();

}
