/*
 * A PopupWindow whose content and settings come from an AlarmLaterPanel. Only Builder creates it:
 * Builder applies the options and then measures the content, so getWidth and getHeight report the
 * content's natural size.
 */
package com.alranix.trunk.widget.popup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

public class AlarmLaterPopup extends PopupWindow {

    private AlarmLaterPanel panel;

    /**
     * Returns the measured content width, not the width set on the window, so callers can place
     * the popup by its real size.
     */
    @Override
    public int getWidth() {
        return panel.contentView.getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        return panel.contentView.getMeasuredHeight();
    }

    private AlarmLaterPopup(Context context) {
        panel = new AlarmLaterPanel(context, this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        panel.setWindowAlpha(1f);
    }

    public static class Builder {
        private AlarmLaterPanel.Options options;

        public Builder(Context context) {
            options = new AlarmLaterPanel.Options(context);
        }

        public Builder setDimAmount(float val) {
            options.dimAmount = val;
            return this;
        }

        public Builder setListener(com.prirevio.ctdialog.listener.OnItemSelectedListener listener) {
            options.listener = listener;
            return this;
        }

        public AlarmLaterPopup build() {
            AlarmLaterPopup popup = new AlarmLaterPopup(options.context);
            options.apply(popup.panel);
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popup.panel.contentView.measure(spec, spec);
            Log.i("itper", "create: width = " + popup.panel.contentView.getMeasuredWidth());
            return popup;
        }
    }
}
