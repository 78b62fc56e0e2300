/*
 * Selection state for one picture: up to three sizes of the image and the URL currently shown.
 * Flags record whether the original and middle sizes exist, whether an original button is shown,
 * and whether a local original still needs checking. Every flag starts false. The nested Pic can
 * be built empty, from a URL only, or from a URL with dimensions.
 */
package com.alranix.trunk.model;

public class SelectPic {
    public boolean isNeedCheckNativeHasOrg = false;
    public boolean isShowOriginBt = false;
    public String currentUrl; // 当前显示的url
    public boolean hasOrgPic = false; // 是否有原图
    public boolean hasMidPic = false; // 是否有中图
    public Pic org_pic;
    public Pic mid_pic;
    public Pic small_pic;

    public static class Pic {
        public String url;
        public int width;
        public int height;
        public long size;

        public Pic() {
        }

        public Pic(String url) {
            this.url = url;
        }

        public Pic(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }
}
