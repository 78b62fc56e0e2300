/*
 * Sets an opaque status bar colour, darkened toward black by alpha, on Lollipop and later. Older
 * versions are left unchanged.
 */
package com.alranix.trunk.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

/**
 * 状态栏颜色
 */
public class StatusBarUtils {

    /**
     * @param alpha 0 到 255，叠加在颜色上的黑色的透明度，0 为原色
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Example: alpha 51 gives a factor of 0.8, so red 200 becomes 160, and alpha 255 gives
        // black. The colour's own alpha is dropped.
        float colorScale = 1 - alpha / 255f;
        int darkened = Color.argb(255, (int) (Color.red(color) * colorScale), (int) (Color.green(color) * colorScale),
                (int) (Color.blue(color) * colorScale));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(darkened);
    }
}
