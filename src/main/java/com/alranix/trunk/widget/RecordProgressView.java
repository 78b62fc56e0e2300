package com.alranix.trunk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording bar: the recorded parts in milliseconds of the maximum length, split by small gaps,
 * with a mark at the minimum length. The last part can be selected (drawn in another colour) and
 * then deleted.
 */
public class RecordProgressView extends View {
    private final Paint paint = new Paint();
    private final List<Integer> clipEnds = new ArrayList<>();
    private int maxDuration = 60 * 1000;
    private int minDuration = 5 * 1000;
    private int progress = 0;
    private boolean lastSelected = false;

    public RecordProgressView(Context context) {
        this(context, null);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        invalidate();
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
        invalidate();
    }

    /** The total recorded length so far, the finished parts included. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /** The part being recorded has ended at the current progress. */
    public void clipComplete() {
        clipEnds.add(progress);
        invalidate();
    }

    public void selectLast() {
        lastSelected = !clipEnds.isEmpty();
        invalidate();
    }

    public void deleteLast() {
        if (!clipEnds.isEmpty()) {
            clipEnds.remove(clipEnds.size() - 1);
        }
        progress = clipEnds.isEmpty() ? 0 : clipEnds.get(clipEnds.size() - 1);
        lastSelected = false;
        invalidate();
    }

    public void release() {
        clipEnds.clear();
        progress = 0;
        lastSelected = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (maxDuration <= 0) {
            return;
        }
        paint.setColor(Color.parseColor("#66000000"));
        canvas.drawRect(0, 0, width, height, paint);
        float start = 0;
        for (int i = 0; i < clipEnds.size(); i++) {
            float end = width * (float) clipEnds.get(i) / maxDuration;
            boolean selected = lastSelected && i == clipEnds.size() - 1;
            paint.setColor(Color.parseColor(selected ? "#FF4444" : "#1E90FF"));
            canvas.drawRect(start, 0, Math.max(start, end - 2), height, paint);
            start = end;
        }
        paint.setColor(Color.parseColor("#1E90FF"));
        canvas.drawRect(start, 0, width * (float) progress / maxDuration, height, paint);
        paint.setColor(Color.WHITE);
        float min = width * (float) minDuration / maxDuration;
        canvas.drawRect(min, 0, min + 2, height, paint);
    }
}
