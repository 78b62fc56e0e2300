/*
 * Tests for the QR code scanner screen, covering gallery decoding and the link filter. qrPng draws
 * a real QR code into a PNG in the cache directory. pickFromGallery drives the gallery button, the
 * picture picker activity and the system picker, then hands the picker's result back to the
 * scanner. The first test decodes a noise image and then a QR image. The second test feeds scan
 * results straight into the success callback and checks which links open a web page.
 */
package com.alranix.trunk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alranix.trunk.http.BackendRule;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.ImageCompressorTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class QRCodeDecoderActivityTest {
    QRCodeDecoderActivity scanner;

    @Before
    public void setUp() {
        // Each test gets a scanner that has gone through create, start and resume.
        scanner = Robolectric.buildActivity(QRCodeDecoderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QRCodeDecoderActivity.class)).setup().get();
    }

    /** A PNG of the text as a QR code, from zxing's encoder. */
    static String qrPng(String text) throws Exception {
        // The encoder gives a 300 by 300 matrix. The loop walks it row by row: index i maps to
        // column i % 300 and row i / 300, so i = 301 is the module at (1, 1). Set modules become
        // opaque black and the rest opaque white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 300, i / 300) ? 0xFF000000 : 0xFFFFFFFF;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        // Writing into the app's cache directory places the image where the content resolver stub
        // below can read it.
        File file = File.createTempFile("qrcode", ".png", new File(FileUtil.getCacheDir()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Taps 相册, picks the image in the system's picker, and hands the pick back to the scanner. */
    void pickFromGallery(String image) throws Exception {
        scanner.toolbar.getRightTitle().performClick();
        ShadowActivity.IntentForResult opened = shadowOf(scanner).getNextStartedActivityForResult();
        // 243 is the request code the scanner uses for its gallery pick. The same intent is used
        // again below to route the picker's result back.
        assertEquals(243, opened.requestCode);
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, opened.intent).setup().get();
        // The picture picker opens the system picker for a result in turn. That inner intent is
        // what gets answered with the chosen image.
        Intent get = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Building the URI from the path's hash gives each picked image its own content URI. The
        // stream registered for it serves the file's bytes when the picker reads the URI.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + image.hashCode());
        shadowOf(scanner.getContentResolver()).registerInputStream(uri, new FileInputStream(image));
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(uri));
        BackendRule.await(picker::isFinishing);
        // The scanner's onActivityResult receives whatever result code and data the picker
        // finished with, as if the picker had returned on a device.
        shadowOf(scanner).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Drains the queue of started activities, so the next getNextStartedActivity call in a
        // test sees only what the scanner starts after decoding.
        while (shadowOf(scanner).getNextStartedActivity() != null) {
            // the picker's and the system picker's starts, also kept in the list of all starts
        }
    }

    @Test
    public void aGalleryImageIsDecodedAndItsLinkOpened() throws Exception {
        pickFromGallery(ImageCompressorTest.noiseJpeg(300, 300));
        // Random noise holds no QR code, so decoding ends in the "no QR code found" toast.
        BackendRule.await(() -> "未发现二维码".equals(ShadowToast.getTextOfLatestToast()));

        pickFromGallery(qrPng("https://app.example/task/42"));
        BackendRule.await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent open = shadowOf(scanner).getNextStartedActivity();
        assertEquals(WebViewDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://app.example/task/42", open.getStringExtra("url"));
        // After opening the decoded link, the scanner closes itself.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void scansOpenOnlyHttpsLinksToTheAppHost() {
        scanner.onScanQRCodeOpenCameraError();
        assertEquals("识别错误", ShadowToast.getTextOfLatestToast());
        // Four links are refused: plain http, one with a backslash before the @ that puts another
        // host after it, one with a different host, and plain text. The toast is reset each round,
        // so each assertion sees only that link's toast.
        for (String link : new String[]{"http://app.example/t", "https://app.example\\@evil.example/", "https://evil.example/t", "text"}) {
            ShadowToast.reset();
            scanner.onScanQRCodeSuccess(link);
            assertEquals("不支持此链接", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(scanner).getNextStartedActivity());
        }
        // A host in upper case is still accepted, and the URL passes through with its case
        // unchanged.
        scanner.onScanQRCodeSuccess("https://APP.example/task/1");
        assertEquals("https://APP.example/task/1", shadowOf(scanner).getNextStartedActivity().getStringExtra("url"));
        assertTrue(scanner.isFinishing());
    }
}
