package com.alranix.trunk.widget;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the app's pager adapters; each page is a view the adapter adds to the pager itself.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
