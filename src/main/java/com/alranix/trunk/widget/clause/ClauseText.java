/*
 * Turns a TextView's text into a clause line, with an optional tappable checkbox icon in front and
 * each 《…》 section made a clickable, numbered link. Callers chain setText, setCheckable and
 * setListener, then call build, which installs the spans and a click listener on the view. A tap
 * on the view flips the checked state, copies it into the view's selected flag and redraws the
 * icon through refreshCheckbox. A tap on a link reports that link's index instead.
 */
package com.alranix.trunk.widget.clause;

import com.alranix.trunk.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alranix.trunk.util.DisplayUtils;

public class ClauseText {
    private Context context;
    private TextView textView;
    private String text;
    private boolean checkable, checked;
    private ClauseListener listener;
    /**
     * A link tap sets this flag, so the view's own click handler skips the checkbox toggle for
     * that same tap.
     */
    private boolean ignoreNextClick = false;

    private ClauseText(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public static ClauseText of(Context context, TextView textView) {
        return new ClauseText(context, textView);
    }

    public ClauseText setText(String text) {
        this.text = text;
        return this;
    }

    public ClauseText setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    public ClauseText setListener(ClauseListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Rebuilds from the text currently shown, so the link spans carry over. It then puts the icon
     * for the current state over the first 11 characters, which build reserved for the
     * placeholder. It only makes sense after a checkable build.
     */
    private void refreshCheckbox() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(this.textView.getText());
        int size = DisplayUtils.dpToPx(context, 18);
        Drawable drawable = context.getResources().getDrawable(checked
                ? R.drawable.ic_clause_checkbox_checked
                : R.drawable.ic_clause_checkbox_normal);
        drawable.setBounds(0, 0, size, size);
        ssb.setSpan(new CenteredImageSpan(drawable), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb);
    }

    public ClauseText build() {
        if (context == null || textView == null) {
            return this;
        }

        // An unset or empty text falls back to what the view already shows. If that is empty too,
        // build stops and no click listener is installed.
        if (text == null || "".equals(text)) {
            text = textView.getText().toString();
        }
        if ("".equals(text)) {
            return this;
        }

        // The starting checked state comes from the view's selected flag.
        checked = textView.isSelected();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkable) {
                    return;
                }
                if (ignoreNextClick) {
                    ignoreNextClick = false;
                    return;
                }
                checked = !checked;
                textView.setSelected(checked);
                refreshCheckbox();
                if (listener != null) {
                    listener.onCheckChanged(checked);
                }
            }
        });

        if (checkable) {
            // The 12-character prefix is added to text itself, not only to ssb, so the 《》 offsets
            // found below match positions in ssb. The icon covers indices 0 to 10 in place of the
            // placeholder word.
            text = "[check_box] " + text;
            ssb.append(text);
            int size = DisplayUtils.dpToPx(context, 18);
            Drawable drawable = context.getResources().getDrawable(checked
                    ? R.drawable.ic_clause_checkbox_checked
                    : R.drawable.ic_clause_checkbox_normal);
            drawable.setBounds(0, 0, size, size);
            ssb.setSpan(new CenteredImageSpan(drawable), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb.append(text);
        }
        int index = 0;
        int start = -1, end = 0;
        // Every text between 《 and 》 becomes a clickable link, numbered in order
        while ((start = text.indexOf("《", start)) > -1 && (end = text.indexOf("》", start)) > start) {
            final int linkIndex = index;
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ignoreNextClick = true;
                    if (listener != null) {
                        listener.onLinkClick(linkIndex);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(R.color.blue_018));
                    ds.bgColor = context.getResources().getColor(R.color.transparent);
                }
            };
            ssb.setSpan(span, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
            index++;
        }
        // LinkMovementMethod is what passes touches on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb);
        return this;
    }
}
