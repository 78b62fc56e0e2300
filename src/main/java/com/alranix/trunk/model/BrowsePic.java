/*
 * One picture in three sizes, each with a URL, a pixel width and height, and a size.
 */
package com.alranix.trunk.model;

public class BrowsePic {
    public Pic org_pic;
    public Pic mid_pic;
    public Pic small_pic;

    public static class Pic {
        public String url;
        public int width;
        public int height;
        public long size;
    }
}
