package com.alranix.trunk.callback;

/**
 * Receives a tap on a page and a failed load of its original picture, keyed by the page position.
 */
public interface IndexListener {

    void onPageClick(int position);

    void onOriginalLoadFailed(int position);

}
