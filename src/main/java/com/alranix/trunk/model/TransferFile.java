/*
 * File entry for a grouped list: name, suffix, time, size, path and an integer group. The
 * constructor sets all of these; isChecked is not set there and starts false.
 */
package com.alranix.trunk.model;

public class TransferFile {
    public String name;
    public String suffix;
    public long time;
    public long size;
    public String path;
    public int group;
    public boolean isChecked = false;

    public TransferFile(String name, String suffix, long time, long size, String path, int group) {
        this.name = name;
        this.suffix = suffix;
        this.time = time;
        this.size = size;
        this.path = path;
        this.group = group;
    }
}
