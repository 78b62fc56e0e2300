/*
 * setActivity must be called first. It takes the support FragmentManager, registers this view for
 * back-stack changes and builds the first row. Each change rebuilds every label from scratch in a
 * LinearLayout inside this scroll view, then scrolls to the right end.
 */
package com.alranix.trunk.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Breadcrumb of the activity's fragment back stack: one label per entry, from its breadcrumb
 * title, joined by " > ". The last label is the open level; tapping an earlier one pops back to it.
 */
public class CrumbView extends HorizontalScrollView implements FragmentManager.OnBackStackChangedListener {
    private LinearLayout container;
    private FragmentManager fragmentManager;

    public CrumbView(Context context) {
        this(context, null);
    }

    public CrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setActivity(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        updateCrumbs();
    }

    @Override
    public void onBackStackChanged() {
        updateCrumbs();
    }

    public void updateCrumbs() {
        container.removeAllViews();
        // Example: entries A, B and C give the labels "A", " > B" and " > C". Tapping A pops B and
        // C and leaves A on top.
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            TextView crumb = new TextView(getContext());
            crumb.setPadding(8, 0, 8, 0);
            crumb.setText(i == 0 ? entry.getBreadCrumbTitle() : " > " + entry.getBreadCrumbTitle());
            // The open level gets a different colour from the earlier labels, and only those
            // earlier labels get click listeners below.
            crumb.setTextColor(i == count - 1 ? 0xFF333333 : 0xFF1E88E5);
            if (i < count - 1) {
                crumb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flags 0 pops the entries above this one but keeps it, since
                        // POP_BACK_STACK_INCLUSIVE is not set.
                        fragmentManager.popBackStack(entry.getId(), 0);
                    }
                });
            }
            container.addView(crumb);
        }
        // Posted so the scroll runs after the new labels are laid out; scrolling right away would
        // use the old width.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
