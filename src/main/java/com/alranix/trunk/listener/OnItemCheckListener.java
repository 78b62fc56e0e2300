package com.alranix.trunk.listener;

/**
 * A tap on a list row's check mark, given by its adapter position.
 */
public interface OnItemCheckListener {

    void onClick(int position);
}
