/*
 * Returns Glide.with(context) cast to AppRequestManager; the cast throws if Glide builds another
 * manager type.
 */
package com.alranix.trunk;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    public static AppRequestManager getRequestManager(Context context) {
        return (AppRequestManager) Glide.with(context);
    }
}
