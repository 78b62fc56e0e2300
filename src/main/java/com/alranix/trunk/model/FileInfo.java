/*
 * File entry with a name, suffix, time, size and path. All five are public fields, and the
 * constructor sets every one.
 */
package com.alranix.trunk.model;

public class FileInfo {
    public String name;
    public String suffix;
    public long time;
    public long size;
    public String path;

    public FileInfo(String name, String suffix, long time, long size, String path) {
        this.name = name;
        this.suffix = suffix;
        this.time = time;
        this.size = size;
        this.path = path;
    }
}
