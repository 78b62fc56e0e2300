// Stand-in for PictureSelector 2.x (no registry serves the 2.x build the app calls, with
// sizeMultiplier, RxPermissions and obtainIsOriginSelected, on the support library): opens the
// picker for an activity and reads the picker's result back out of the returned intent.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    static final String EXTRA_RESULT_MEDIA = "extra_result_media";
    static final String EXTRA_ORIGIN_SELECTED = "extra_is_origin_selected";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT_MEDIA);
        return result != null ? result : new ArrayList<LocalMedia>();
    }

    public static boolean obtainIsOriginSelected(Intent data) {
        return data.getBooleanExtra(EXTRA_ORIGIN_SELECTED, false);
    }
}
