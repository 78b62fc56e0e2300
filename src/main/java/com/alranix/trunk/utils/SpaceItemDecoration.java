/*
 * Draws thin separator lines between the rows of a RecyclerView. getItemOffsets reserves one pixel
 * below each row that hasLine accepts, and onDraw paints the line into exactly that pixel. Both
 * methods go through hasLine, so they agree on which rows get a line.
 */
package com.alranix.trunk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1px line under each row of a vertical list, indented leftDp from the left and rightDp from the
 * right. The last row gets one only when lastLine is true.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int right;
    private boolean lastLine;
    private Paint paint = new Paint();

    public SpaceItemDecoration(Context context, int leftDp, int rightDp, boolean lastLine) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to the nearest pixel: 16 dp at density 3 is 48.
        this.left = (int) (leftDp * density + 0.5f);
        this.right = (int) (rightDp * density + 0.5f);
        this.lastLine = lastLine;
        paint.setColor(0xFFE5E5E5);
    }

    private boolean hasLine(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Every row except the adapter's last one has a line, and the last one also has a line
        // when lastLine is set.
        return lastLine || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasLine(child, parent)) {
                // The line spans the list width minus the padding and the two indents, inside the
                // one-pixel gap under the row.
                c.drawRect(parent.getPaddingLeft() + left, child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight() - right, child.getBottom() + 1, paint);
            }
        }
    }
}
