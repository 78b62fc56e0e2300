package com.alranix.trunk.http;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.model.FileInfo;
import com.alranix.trunk.util.FileDownloader;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.ZipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public BackendRule rule = new BackendRule();

    final String[] result = new String[1];
    final StringResultListener listener = new StringResultListener() {
        @Override
        public void onSuccess(String data) {
            result[0] = "ok:" + data;
        }

        @Override
        public void onFailure(String message) {
            result[0] = "fail:" + message;
        }
    };

    static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void savesUnderTheServersNameAndScansImages() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String url = rule.server.url() + rule.backend.putFile("照片.jpg", new byte[]{1, 2, 3});
        FileDownloader.getInstance().saveFile(activity, url, false, listener);
        BackendRule.await(() -> result[0] != null);
        File saved = new File(FileUtil.getDownloadDir(), "照片.jpg");
        assertEquals("ok:" + saved.getPath(), result[0]);
        assertEquals(3, saved.length());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void unzipsEachEntryBesideTheArchive() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String url = rule.server.url() + rule.backend.putFile("pack.zip", zip("a/b.txt", "bee", "c.txt", "sea"));
        FileDownloader.getInstance().saveFile(activity, url, true, listener);
        File dir = new File(FileUtil.getDownloadDir());
        BackendRule.await(() -> new File(dir, "c.txt").exists() && !new File(dir, "pack.zip").exists());
        assertEquals("bee", new String(Files.readAllBytes(new File(dir, "a/b.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusesAnEntryEscapingTheFolder() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File target = new File(dir, "out");
        target.mkdir();
        File archive = new File(dir, "bad.zip");
        Files.write(archive.toPath(), zip("ok.txt", "fine", "../evil.txt", "bad"));
        final Object[] extracted = new Object[1];
        ZipUtils.extractTo(archive, target.getPath(), true, new ZipUtils.ExtractCallback() {
            @Override
            public void onExtracted(List<FileInfo> list) {
                extracted[0] = list;
            }
        });
        BackendRule.await(() -> extracted[0] != null);
        assertEquals(1, ((List) extracted[0]).size());
        assertFalse(new File(dir, "evil.txt").exists());
        assertTrue(archive.exists());
    }

    @Test
    public void reportsFailureWithoutNetwork() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String url = rule.server.url() + "/files/none";
        rule.server.stop();
        FileDownloader.getInstance().saveFile(activity, url, false, listener);
        BackendRule.await(() -> result[0] != null);
        assertEquals("fail:", result[0]);
    }
}
