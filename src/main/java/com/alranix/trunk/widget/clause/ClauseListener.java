/*
 * Callbacks from ClauseText for checkbox toggles and taps on numbered links.
 */
package com.alranix.trunk.widget.clause;

public interface ClauseListener {
    public void onCheckChanged(boolean checked);
    public void onLinkClick(int index);
}
