package com.alranix.trunk.manager;

/**
 * Holds the page's callback while a recorded video goes from the record screen to its upload;
 * the preview screen calls it once after the upload and then resets it.
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();

    public Callback callback;

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        callback = null;
    }

    public interface Callback {
        void success();
    }
}
