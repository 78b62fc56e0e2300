// Stand-in for PictureSelector 2.x's PictureSelectionModel (no registry serves the 2.x build the app
// calls): the options of one pick, handed to PictureSelectorActivity. Grid, preview and crop-frame
// looks (imageSpanCount, sizeMultiplier, isGif, isCamera, previewVideo, showCropFrame, showCropGrid,
// circleDimmedLayer) belong to a gallery screen this stand-in leaves to the system's picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

public class PictureSelectionModel implements Serializable {
    private transient Activity activity;
    final int mimeType;
    final boolean camera;
    int maxSelectNum = 9;
    int selectionMode = 2;
    boolean previewImage;
    boolean compress;
    String compressSavePath;
    int minimumCompressSizeKb = 100;
    boolean enableCrop;
    int aspectRatioX;
    int aspectRatioY;
    int cropWidth;
    int cropHeight;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** 1 picks one item, 2 several. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /** With previewImage, a gallery pick is confirmed on a bar that offers 原图 (the original). */
    public PictureSelectionModel previewImage(boolean previewImage) {
        this.previewImage = previewImage;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel compressSavePath(String compressSavePath) {
        this.compressSavePath = compressSavePath;
        return this;
    }

    /** Images at or below this many kilobytes are not compressed. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        this.minimumCompressSizeKb = kb;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    /** The most pixels a crop keeps; a larger crop is scaled down to it. */
    public PictureSelectionModel cropWH(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float sizeMultiplier) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean previewVideo) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circleDimmedLayer) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean showCropFrame) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        return this;
    }

    /** Opens the picker; its result comes back to the activity's onActivityResult with requestCode. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.EXTRA_CONFIG, this);
        activity.startActivityForResult(intent, requestCode);
    }
}
