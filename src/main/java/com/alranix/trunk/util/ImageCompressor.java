/*
 * Runs compression on background threads and returns results on the main thread. compress and
 * compressWithSize each start a new thread for one path; compressList starts one thread that
 * handles every path in turn. Both kinds of thread call compressNow and then post their result
 * through the shared main-thread Handler MAIN. compressNow works in five steps: it reads the
 * bounds, decodes with a power-of-two sample size, scales to the box, searches JPEG quality and
 * shrinks until the bytes fit, and then writes a new file.
 */
package com.alranix.trunk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes small copies of pictures in FileUtil.getCacheImageDir(): scaled to fit a box of maxWidth by
 * maxHeight pixels (never enlarged), then JPEG-encoded at falling quality, and halved again if need
 * be, until the file is at most maxSize bytes. The work runs off the main thread; callbacks come on
 * the main thread. A picture that cannot be decoded gives an ImageInfo with its own path and 0 sizes.
 */
public class ImageCompressor {
    /** Pictures whose long side is more than this many times the short side are long images. */
    public static final float LONG_IMAGE_RATIO = 3f;
    /**
     * The default box for compress is 1280 by 1280, so neither side of the result goes above 1280.
     */
    private static final int DEFAULT_MAX_PX = 1280;
    /**
     * The default byte limit is 200 * 1024 = 204800 bytes.
     */
    private static final int DEFAULT_MAX_SIZE = 200 * 1024;
    /**
     * This Handler is bound to the main Looper when the class loads, and every callback is posted
     * through it, so success() may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Holds the result of one compression. On success it has the new JPEG's path and its encoded
     * pixel size. On any failure it has the input path with width and height 0, so callers can
     * test width == 0.
     */
    public static class ImageInfo {
        public String path;
        public int width;
        public int height;

        public ImageInfo(String path, int width, int height) {
            this.path = path;
            this.width = width;
            this.height = height;
        }
    }

    public interface ResultCallback {
        void success(ImageInfo imageInfo);
    }

    public interface ListCallback {
        void success(List<ImageInfo> infoList);
    }

    /** True for a long image, shown in a SubsamplingScaleImageView; unknown sizes are not long. */
    public static boolean isExceedRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        // The test is strict: 1000 by 3001 is long because 3001 > 3000, while 1000 by 3000 is not.
        return Math.max(width, height) > LONG_IMAGE_RATIO * Math.min(width, height);
    }

    public static void compress(Context context, String path, ResultCallback callback) {
        compressWithSize(context, path, DEFAULT_MAX_PX, DEFAULT_MAX_PX, DEFAULT_MAX_SIZE, callback);
    }

    public static void compressWithSize(Context context, final String path, final int maxWidth, final int maxHeight,
                                        final int maxSize, final ResultCallback callback) {
        // Each call starts its own thread. The callback is called without a null check, once, on
        // the main thread, after compressNow returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ImageInfo info = compressNow(path, maxWidth, maxHeight, maxSize, 0);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(info);
                    }
                });
            }
        }).start();
    }

    /** One ImageInfo per path, in the same order. */
    public static void compressList(Context context, final List<String> paths, final int maxWidth, final int maxHeight,
                                    final int maxSize, final ListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every path is done in sequence on this one thread, and the list arrives in a
                // single callback after the last path. A failed picture still adds its 0-size
                // entry.
                final List<ImageInfo> infoList = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    // The loop index goes into the file name, so files written within the same
                    // nanoTime value still differ.
                    infoList.add(compressNow(paths.get(i), maxWidth, maxHeight, maxSize, i));
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(infoList);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs synchronously on the calling thread. The public methods call it only from their worker
     * threads.
     */
    static ImageInfo compressNow(String path, int maxWidth, int maxHeight, int maxSize, int index) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header, so outWidth and outHeight are filled without allocating pixels. A
        // missing or non-image file leaves them non-positive.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return new ImageInfo(path, 0, 0);
        }
        // The fit factor is capped at 1, so small pictures are never enlarged. Example: 4000 by
        // 3000 into a 1280 by 1280 box gives min(0.32, 0.4267) = 0.32, for a 1280 by 960 target.
        float scale = Math.min(1f, Math.min((float) maxWidth / bounds.outWidth, (float) maxHeight / bounds.outHeight));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles inSampleSize while the next halving would still be at least the target on both
        // sides, so the decoded bitmap is never smaller than the target. Example: 4000/2 = 2000 >=
        // 1280 and 3000/2 = 1500 >= 960, so the size becomes 2. Then 4000/4 = 1000 < 1280 stops
        // the loop, and about 2000 by 1500 is decoded.
        while (bounds.outWidth / (options.inSampleSize * 2) >= bounds.outWidth * scale
                && bounds.outHeight / (options.inSampleSize * 2) >= bounds.outHeight * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return new ImageInfo(path, 0, 0);
        }
        // The target comes from the original bounds, not from the sampled bitmap. Math.max keeps
        // each side at least 1 pixel for very thin pictures.
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        // Holds the last encoding tried, which is the one written to the file.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // Tries quality 90, 80 and so on down to 10, stopping at the first that fits. If none
            // fits, out keeps the quality-10 bytes.
            for (int quality = 90; quality >= 10; quality -= 10) {
                out.reset();
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxSize) {
                    break;
                }
            }
            // Stops when the bytes fit, or at 1 by 1 where halving cannot go further. In the 1 by
            // 1 case the last encoding is written even if it is larger than maxSize.
            if (out.size() <= maxSize || (width == 1 && height == 1)) {
                break;
            }
            // Halves both sides with integer division and a floor of 1, then tries every quality
            // again. Example: 1280 by 960 becomes 640 by 480.
            width = Math.max(1, width / 2);
            height = Math.max(1, height / 2);
        }
        // Each call creates a new file in the cache image directory, and this class never deletes
        // any.
        File file = new File(FileUtil.getCacheImageDir(), "THUMB_" + System.nanoTime() + "_" + index + ".jpg");
        try (FileOutputStream output = new FileOutputStream(file)) {
            out.writeTo(output);
        } catch (IOException e) {
            // A write failure is logged and then reported like an undecodable picture, with the
            // input path and 0 sizes.
            QuqiLog.log("quqi", "compress: " + e.getMessage());
            return new ImageInfo(path, 0, 0);
        }
        // Width and height are those of the final encoded bitmap, after any halving.
        return new ImageInfo(file.getPath(), width, height);
    }
}
