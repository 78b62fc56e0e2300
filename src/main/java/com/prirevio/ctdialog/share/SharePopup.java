/*
 * Popup sheet of share targets, assembled by its Builder. build creates the popup with its helper,
 * lets the options inflate and fill the content, then measures it unconstrained so that getWidth
 * and getHeight report its natural size. Dismissing restores the activity window to full opacity,
 * undoing the dim applied at build time.
 */
package com.prirevio.ctdialog.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

import com.prirevio.ctdialog.listener.OnItemSelectedListener;

/**
 * function: 分享弹出框
 */

public class SharePopup extends PopupWindow {

    private ShareSheetHelper helper;

    private SharePopup(Context context) {
        this.helper = new ShareSheetHelper(context, this);
    }

    @Override
    public int getWidth() {
        return helper.contentView.getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        return helper.contentView.getMeasuredHeight();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        helper.setWindowAlpha(1f);
    }

    /**
     * 分享弹出按钮建造者
     */
    public static class Builder {

        private ShareSheetHelper.ShareOptions options;

        public Builder(Context context) {
            options = new ShareSheetHelper.ShareOptions(context);
        }

        public Builder addItem(Drawable icon, String name) {
            // Keyed by Drawable in a LinkedHashMap, so items keep insertion order, and adding the
            // same Drawable instance again replaces its name in place.
            options.items.put(icon, name);
            return this;
        }

        public Builder setListener(OnItemSelectedListener listener) {
            options.listener = listener;
            return this;
        }

        public SharePopup build() {
            SharePopup popup = new SharePopup(options.context);
            options.apply(popup.helper);
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popup.helper.contentView.measure(spec, spec);
            return popup;
        }

    }
}
