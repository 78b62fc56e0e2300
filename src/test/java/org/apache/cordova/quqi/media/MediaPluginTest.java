package org.apache.cordova.quqi.media;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.activity.BrowsePicturesActivity;
import com.alranix.trunk.http.BackendRule;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.ImageCompressorTest;
import com.luck.picture.lib.PictureSelectorActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class MediaPluginTest {
    @Rule
    public BackendRule rule = new BackendRule();

    /** Hands activity results to Cordova, as CordovaActivity does. */
    public static class Host extends AppCompatActivity {
        final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(this);

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            cordova.onActivityResult(requestCode, resultCode, data);
        }
    }

    final Map<String, PluginResult> results = new ConcurrentHashMap<>();
    Host host;
    PluginManager plugins;
    ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(host);
        CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(host, parser.getPreferences())) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                results.put(callbackId, result);
            }
        };
        webView.init(host.cordova, parser.getPluginEntries(), parser.getPreferences());
        plugins = webView.getPluginManager();
    }

    /** Calls the plugin as the page does, with storage granted, and opens the picker it asks for. */
    PictureSelectorActivity open(String action, String args, int requestCode) {
        shadowOf(host.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        plugins.exec("MediaPlugin", action, action, args);
        opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, opened.requestCode);
        return Robolectric.buildActivity(PictureSelectorActivity.class, opened.intent).setup().get();
    }

    /** Plays the camera app: writes a photo where the picker asked and answers OK. */
    void takePhoto(PictureSelectorActivity picker) throws Exception {
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // What the camera writes through the app's FileProvider lands in the file its path names.
        // (FileProvider keeps its roots across tests, where the app's folders change, so a later
        // test gets the file Uri the picker falls back to.)
        File photo = "file".equals(output.getScheme()) ? new File(output.getPath())
                : new File(host.getExternalFilesDir(null), output.getPath().replaceFirst("^/external_files/", ""));
        Files.copy(Paths.get(ImageCompressorTest.noiseJpeg(800, 600)), photo.toPath());
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Plays the document picker: answers with shared images. */
    void pickImages(PictureSelectorActivity picker, int count) throws Exception {
        Intent get = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + i);
            shadowOf(host.getContentResolver()).registerInputStream(uri,
                    new FileInputStream(ImageCompressorTest.noiseJpeg(500 + i, 400)));
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent answer = new Intent();
        answer.setClipData(clip);
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, answer);
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Gives the picker's answer back to the page's activity and waits for the page's reply. */
    String reply(PictureSelectorActivity picker, String action) throws Exception {
        BackendRule.await(picker::isFinishing);
        shadowOf(host).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        BackendRule.await(() -> results.containsKey(action));
        PluginResult result = results.get(action);
        return (result.getStatus() == PluginResult.Status.OK.ordinal() ? "ok:" : "error:") + result.getStrMessage();
    }

    @Test
    public void openCameraRepliesWithOriginalCompressedCopyAndThumbnail() throws Exception {
        PictureSelectorActivity picker = open("openCamera", "[]", 970);
        takePhoto(picker);
        JSONObject pic = new JSONObject(reply(picker, "openCamera").substring(3));
        JSONObject original = pic.getJSONObject("org_pic");
        assertEquals(800, original.getInt("width"));
        assertTrue(new File(original.getString("url")).length() > 300 * 1024);
        File mid = new File(pic.getJSONObject("mid_pic").getString("url"));
        assertTrue(mid.getPath().startsWith(FileUtil.getCacheImageDir()) && mid.length() < 300 * 1024);
        JSONObject small = pic.getJSONObject("small_pic");
        assertEquals(400, small.getInt("width"));
        assertEquals(300, small.getInt("height"));
        assertTrue(new File(small.getString("url")).length() <= 31020);
    }

    @Test
    public void openGalleryTakesUpToTheLimitAndSendsOriginalsOnlyWhenChosen() throws Exception {
        for (boolean origin : new boolean[]{false, true}) {
            results.clear();
            PictureSelectorActivity picker = open("openGallery", "[2]", 243);
            pickImages(picker, 3);
            if (origin) {
                withText(picker.getWindow().getDecorView(), "原图").performClick();
            }
            withText(picker.getWindow().getDecorView(), "确定").performClick();
            JSONArray pics = new JSONArray(reply(picker, "openGallery").substring(3));
            assertEquals(2, pics.length());
            assertEquals(origin, pics.getJSONObject(1).has("org_pic"));
            assertEquals(400, pics.getJSONObject(1).getJSONObject("small_pic").getInt("width"));
            assertTrue(new File(pics.getJSONObject(1).getJSONObject("mid_pic").getString("url")).exists());
        }
    }

    @Test
    public void avatarsFromCameraAndGalleryAreUploaded() throws Exception {
        int passport = rule.login("wx-media");
        PictureSelectorActivity picker = open("uploadAvatarByCamera", "[true]", 690);
        takePhoto(picker);
        String reply = reply(picker, "uploadAvatarByCamera");
        assertEquals("ok:" + rule.backend.avatarUrlOf(passport), reply);

        picker = open("uploadAvatarByGallery", "[true]", 21);
        pickImages(picker, 1);
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        reply = reply(picker, "uploadAvatarByGallery");
        assertEquals("ok:" + rule.backend.avatarUrlOf(passport), reply);
    }

    @Test
    public void deniedStorageOffersTheAppSettings() throws Exception {
        plugins.exec("MediaPlugin", "openCamera", "openCamera", "[]");
        Intent ask = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        BackendRule.answer(R.id.tv_confirm);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
    }
}
