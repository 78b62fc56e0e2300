package com.prirevio.ctdialog.listener;

/**
 * function: Item选中监听
 */

public interface OnItemSelectedListener {

    /**
     * calls click event
     * @param index select item index
     */
    void onItemSelected(int index);

}
