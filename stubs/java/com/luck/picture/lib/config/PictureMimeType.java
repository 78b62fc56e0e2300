// Stand-in for PictureSelector 2.x's PictureMimeType (no registry serves the 2.x build the app calls):
// the kinds of media the picker is opened for.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }

    /** The MIME pattern the system pickers are asked for. */
    public static String mimePattern(int type) {
        return type == TYPE_VIDEO ? "video/*" : "image/*";
    }
}
