// Stand-in for PictureSelector 2.x's LocalMedia (no registry serves the 2.x build the app calls): one
// picked or captured file, with its size, dimensions and, when compression was asked for, the
// compressed copy.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private String compressPath;
    private long size;
    private int width;
    private int height;

    public LocalMedia(String path, long size, int width, int height) {
        this.path = path;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
