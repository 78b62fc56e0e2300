/*
 * Draws the record button from its own size on each onDraw. startRecord and pauseRecord only flip
 * the recording flag and redraw, and the button records nothing itself.
 */
package com.alranix.trunk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button: a white ring around a red dot, the dot turning into a small square while a
 * part is being recorded.
 */
public class ComposeRecordBtn extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * onDraw reads this flag to choose between the dot and the square.
     */
    private boolean recording = false;

    public ComposeRecordBtn(Context context) {
        this(context, null);
    }

    public ComposeRecordBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        dotPaint.setColor(Color.parseColor("#FF4444"));
        setClickable(true);
    }

    public void startRecord() {
        recording = true;
        invalidate();
    }

    public void pauseRecord() {
        recording = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example for a 160 by 160 view: radius 80, stroke 10 and ring at 75, so the stroke's
        // outer edge sits at 80, inside the view. The dot has radius 60; the square has a half
        // side of about 26.7 with corners of about 6.7.
        float radius = Math.min(cx, cy);
        ringPaint.setStrokeWidth(radius / 8);
        canvas.drawCircle(cx, cy, radius - radius / 16, ringPaint);
        if (recording) {
            float half = radius / 3;
            rect.set(cx - half, cy - half, cx + half, cy + half);
            canvas.drawRoundRect(rect, half / 4, half / 4, dotPaint);
        } else {
            canvas.drawCircle(cx, cy, radius * 3 / 4, dotPaint);
        }
    }
}
