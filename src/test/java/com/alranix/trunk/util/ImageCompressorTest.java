/*
 * Tests ImageCompressor. compressList turns a large noisy JPEG into a thumbnail in the cache image
 * dir that fits a 400 by 400 box and a 31020-byte limit at the same aspect ratio. It leaves a
 * smaller image at its own size. isExceedRatio flags images whose long side is more than three
 * times the short one. noiseJpeg is public so other tests can build such images.
 */
package com.alranix.trunk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alranix.trunk.http.BackendRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {

    /** A JPEG of random noise, which compresses badly, so size limits bite. */
    public static String noiseJpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The seed depends on the size, so the same dimensions give the same pixels on every run.
        Random random = new Random(width * 31 + height);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel has full alpha and 24 random colour bits.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = File.createTempFile("noise", ".jpg", new File(FileUtil.getCacheDir()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the noisy file large.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void thumbnailsFitTheBoxAndTheByteLimitInOrderWithoutEnlarging() throws Exception {
        String wide = noiseJpeg(1600, 800);
        String small = noiseJpeg(200, 100);
        // This makes sure the source is over the limit, so the limit actually has to cut.
        assertTrue(new File(wide).length() > 31020);
        final List<ImageCompressor.ImageInfo>[] result = new List[1];
        ImageCompressor.compressList(RuntimeEnvironment.getApplication(), Arrays.asList(wide, small),
                400, 400, 31020, infoList -> result[0] = infoList);
        BackendRule.await(() -> result[0] != null);

        ImageCompressor.ImageInfo thumb = result[0].get(0);
        assertTrue(thumb.path.startsWith(FileUtil.getCacheImageDir()));
        assertTrue(new File(thumb.path).length() <= 31020);
        assertTrue(thumb.width <= 400 && thumb.height <= 400);
        // 1600 by 800 is 2:1, and the thumbnail keeps that ratio within 0.02, e.g. 400 by 200.
        assertEquals(2.0, (double) thumb.width / thumb.height, 0.02);

        // 200 by 100 already fits the box, so it keeps its size rather than being enlarged.
        assertEquals(200, result[0].get(1).width);
        assertEquals(100, result[0].get(1).height);
    }

    @Test
    public void longImagesAreThoseMoreThanThreeTimesAsLongAsWide() {
        assertTrue(ImageCompressor.isExceedRatio(100, 301));
        assertTrue(ImageCompressor.isExceedRatio(301, 100));
        assertFalse(ImageCompressor.isExceedRatio(100, 300));
        // A zero side gives false rather than counting as an endlessly long image.
        assertFalse(ImageCompressor.isExceedRatio(0, 500));
    }
}
