package com.alranix.trunk.callback;

/**
 * Receives selection and deselection events keyed by an int position.
 */
public interface IndexListener {

    void onSelect(int position);

    void onDeselect(int position);

}
