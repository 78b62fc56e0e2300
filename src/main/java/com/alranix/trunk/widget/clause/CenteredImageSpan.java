/*
 * Draws an ImageSpan's drawable centred vertically on the text line instead of sitting on the
 * baseline, by shifting the canvas before drawing.
 */
package com.alranix.trunk.widget.clause;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        // Take the midpoint between ascent and descent around baseline y, then subtract half of
        // bounds.bottom; e.g. y=100, ascent=-30, descent=8 and height 54 give (108+70)/2-27=62.
        int transY = (y + metricsInt.descent + y + metricsInt.ascent) / 2 - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
