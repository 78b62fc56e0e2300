package com.prirevio.ctdialog.listener;

/**
 * function: 弹出框确认回调接口设置
 */

public interface ConfirmListener {
    /**
     * calls when confirm
     */
    void onConfirm();

    /**
     * calls when cancel
     */
    void onCancel();
}
