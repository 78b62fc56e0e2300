// Stand-in for PictureSelector 2.x's PictureFileUtils (no registry serves the 2.x build the app calls):
// the picker's working folder, where picked content is copied and crops are written.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    public static File getCacheDir(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "picture_selector");
        dir.mkdirs();
        return dir;
    }

    /** Deletes the files the picker left in its working folder. */
    public static void deleteCacheDirFile(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
