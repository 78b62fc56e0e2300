package com.alranix.trunk.listener;

/**
 * A tap on a list row, given by its adapter position.
 */
public interface OnItemClickListener {

    void onClick(int position);
}
