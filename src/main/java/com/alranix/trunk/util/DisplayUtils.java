/*
 * Converts density-independent pixels to screen pixels, and defines a simple mutable x,y point.
 */
package com.alranix.trunk.util;

import android.content.Context;

import com.alranix.trunk.MyApplication;

public class DisplayUtils {

    public static MyApplication app = MyApplication.getInstance();

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 is 27.5, plus 0.5
        // gives 28.
        return (int) (dp * scale + 0.5f);
    }

    private static DisplayUtils.GridPoint lastPoint = null;
    private static int counter = 0;

    public static class GridPoint {
        public int x;
        public int y;

        public GridPoint() {
        }


        @Override
        public String toString() {
            return "(" + x + "," + y + ")";
        }
    }
}
