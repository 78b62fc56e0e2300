package com.alranix.trunk.http;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.alranix.trunk.R;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.util.FileUploader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {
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

    @Test
    public void uploadsThenAsksAboutTheSameName() throws Exception {
        int space = rule.backend.personalSpaceOf(rule.login("wx-up"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File file = new File(activity.getCacheDir(), "report.txt");
        Files.write(file.toPath(), "v1".getBytes(StandardCharsets.UTF_8));
        new FileUploader(activity, file.getPath(), "" + space, "1", "0", listener).confirmUpload();
        BackendRule.await(() -> result[0] != null);
        assertEquals("ok:上传成功", result[0]);

        Files.write(file.toPath(), "v2".getBytes(StandardCharsets.UTF_8));
        result[0] = null;
        new FileUploader(activity, file.getPath(), "" + space, "1", "0", listener).confirmUpload();
        BackendRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.tv_confirm).performClick();
        BackendRule.await(() -> result[0] != null);
        assertEquals("ok:上传成功", result[0]);
        assertEquals("v2", new String(rule.backend.filesIn(space, 0).get("report.txt"), StandardCharsets.UTF_8));
        assertEquals(1, rule.backend.filesIn(space, 0).size());
    }
}
