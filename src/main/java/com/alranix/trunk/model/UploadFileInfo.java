/*
 * Pairs a file path with a file key string; the constructor sets both.
 */
package com.alranix.trunk.model;

public class UploadFileInfo {
    public String filePath;
    public String fileKey;

    public UploadFileInfo(String filePath, String fileKey) {
        this.filePath = filePath;
        this.fileKey = fileKey;
    }
}
