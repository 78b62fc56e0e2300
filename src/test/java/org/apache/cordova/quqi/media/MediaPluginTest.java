/*
 * Drives MediaPlugin through PluginHost the way a Cordova page would, from a Host activity that
 * forwards activity results, and checks the replies for camera, gallery, avatar upload, picture
 * browsing, file download and denied storage. Each picker test follows one sequence: open() calls
 * the plugin and builds the PictureSelectorActivity it started, takePhoto() or pickImages() plays
 * the outside app by answering the picker's own request, and reply() hands the picker's result
 * back to Host and waits for the page's answer. callId and opened carry state from open() to
 * reply(), so open() must run first. BackendRule gives the tests the logged-in account, the server
 * URL and the backend that uploads reach.
 */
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
import com.alranix.trunk.http.PluginHost;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.ImageCompressorTest;
import com.alranix.trunk.widget.CTViewPager;
import com.luck.picture.lib.PictureSelectorActivity;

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

@RunWith(RobolectricTestRunner.class)
public class MediaPluginTest {
    @Rule
    public BackendRule rule = new BackendRule();

    /** Hands activity results to Cordova, as CordovaActivity does. */
    public static class Host extends AppCompatActivity {
        /**
         * Assigned in setUp right after the activity is built; it must be set before any result
         * arrives, because onActivityResult passes every result to it.
         */
        PluginHost page;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The activity's own result handling runs first, and only then is the result handed to
            // the plugins.
            super.onActivityResult(requestCode, resultCode, data);
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    Host host;
    PluginHost plugins;
    /**
     * State shared between open() and reply(): the id of the plugin call to await, and the picker
     * request whose result is forwarded.
     */
    String callId;
    ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before the PluginHost is
        // attached to it.
        host = Robolectric.buildActivity(Host.class).setup().get();
        plugins = host.page = new PluginHost(host);
    }

    /** Calls the plugin as the page does, with storage granted, and opens the picker it asks for. */
    PictureSelectorActivity open(String action, String args, int requestCode) {
        // Storage is granted before the call because without it the plugin first asks for the
        // permission, as deniedStorageOffersTheAppSettings shows, and the next started activity
        // would not be the picker.
        shadowOf(host.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        callId = plugins.exec("MediaPlugin", action, args);
        // The plugin starts the picker for a result; the request code tells which action opened it
        // and is the code Host later receives the answer under.
        opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, opened.requestCode);
        // The picker is built from that very intent, so it sees the options the plugin set on it.
        return Robolectric.buildActivity(PictureSelectorActivity.class, opened.intent).setup().get();
    }

    /** Plays the camera app: writes a photo where the picker asked and answers OK. */
    void takePhoto(PictureSelectorActivity picker) throws Exception {
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The picker launches the camera for a result, and EXTRA_OUTPUT is where the photo must
        // go; a content Uri whose path is /external_files/DCIM/a.jpg maps to DCIM/a.jpg under
        // getExternalFilesDir(null), while a file Uri is used as its path unchanged.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // What the camera writes through the app's FileProvider lands in the file its path names.
        // (FileProvider keeps its roots across tests, where the app's folders change, so a later
        // test gets the file Uri the picker falls back to.)
        File photo = "file".equals(output.getScheme()) ? new File(output.getPath())
                : new File(host.getExternalFilesDir(null), output.getPath().replaceFirst("^/external_files/", ""));
        // The photo is the JPEG written by ImageCompressorTest.noiseJpeg(800, 600); the camera
        // test later checks the 800 width and a size over 300 KB on it.
        Files.copy(Paths.get(ImageCompressorTest.noiseJpeg(800, 600)), photo.toPath());
        // RESULT_OK comes with no data, so the picker must find the photo at the Uri it chose
        // rather than in the answer.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Plays the document picker: answers with shared images. */
    void pickImages(PictureSelectorActivity picker, int count) throws Exception {
        Intent get = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            // Each image gets its own Uri ending image%3A0, image%3A1 and so on, and the shadow
            // content resolver serves a JPEG 500 + i pixels wide for it, so no two images are the
            // same.
            Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + i);
            shadowOf(host.getContentResolver()).registerInputStream(uri,
                    new FileInputStream(ImageCompressorTest.noiseJpeg(500 + i, 400)));
            // The first Uri starts the ClipData and the rest are added as items; with count 0 the
            // answer carries no clip at all.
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

    /**
     * Depth-first search for the first TextView, the view itself before its children, whose text
     * equals the given text exactly; null when none matches. The loop re-checks instanceof
     * ViewGroup on each pass, so a leaf view ends it at once.
     */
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
    String reply(PictureSelectorActivity picker) throws Exception {
        // Waiting for the picker to finish means getResultCode and getResultIntent hold its final
        // answer before they are read.
        BackendRule.await(picker::isFinishing);
        // Robolectric matches the intent open() saw to its pending request code, so Host receives
        // the result under that code and passes it to the PluginHost.
        shadowOf(host).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Returns the page's reply for the id exec gave, as a string such as "ok:..." or
        // "error:...".
        return plugins.await(callId);
    }

    @Test
    public void openCameraRepliesWithOriginalCompressedCopyAndThumbnail() throws Exception {
        PictureSelectorActivity picker = open("openCamera", "[]", 970);
        takePhoto(picker);
        // substring(3) drops the three characters of "ok:" so the rest parses as a JSON object.
        JSONObject pic = new JSONObject(reply(picker).substring(3));
        JSONObject original = pic.getJSONObject("org_pic");
        assertEquals(800, original.getInt("width"));
        // org_pic is the photo as taken, over 300 KB; mid_pic is a compressed copy kept in the
        // image cache dir and under 300 KB.
        assertTrue(new File(original.getString("url")).length() > 300 * 1024);
        File mid = new File(pic.getJSONObject("mid_pic").getString("url"));
        assertTrue(mid.getPath().startsWith(FileUtil.getCacheImageDir()) && mid.length() < 300 * 1024);
        JSONObject small = pic.getJSONObject("small_pic");
        // small_pic keeps the 4:3 shape of the photo: 800×600 becomes 400×300, and its file is at
        // most 31020 bytes.
        assertEquals(400, small.getInt("width"));
        assertEquals(300, small.getInt("height"));
        assertTrue(new File(small.getString("url")).length() <= 31020);
    }

    @Test
    public void openGalleryTakesUpToTheLimitAndSendsOriginalsOnlyWhenChosen() throws Exception {
        // The whole flow runs twice on fresh pickers, first without and then with the 原图 option.
        for (boolean origin : new boolean[]{false, true}) {
            // The argument 2 is the limit: three images are offered and only two come back.
            PictureSelectorActivity picker = open("openGallery", "[2]", 243);
            pickImages(picker, 3);
            if (origin) {
                withText(picker.getWindow().getDecorView(), "原图").performClick();
            }
            withText(picker.getWindow().getDecorView(), "确定").performClick();
            JSONArray pics = new JSONArray(reply(picker).substring(3));
            assertEquals(2, pics.length());
            // org_pic appears in a picture only when 原图 was clicked before 确定.
            assertEquals(origin, pics.getJSONObject(1).has("org_pic"));
            assertEquals(400, pics.getJSONObject(1).getJSONObject("small_pic").getInt("width"));
            assertTrue(new File(pics.getJSONObject(1).getJSONObject("mid_pic").getString("url")).exists());
        }
    }

    @Test
    public void avatarsFromCameraAndGalleryAreUploaded() throws Exception {
        int passport = rule.login("wx-media");
        // [true] uploads the account's own avatar; the reply must be "ok:" plus the avatar URL the
        // backend then holds for that passport.
        PictureSelectorActivity picker = open("uploadAvatarByCamera", "[true]", 690);
        takePhoto(picker);
        String reply = reply(picker);
        assertEquals("ok:" + rule.backend.avatarUrlOf(passport), reply);

        picker = open("uploadAvatarByGallery", "[true]", 21);
        pickImages(picker, 1);
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        reply = reply(picker);
        assertEquals("ok:" + rule.backend.avatarUrlOf(passport), reply);

        // a team's icon goes to the team named after the flag
        int team = rule.backend.createTeam(passport, "设计组", 1);
        picker = open("uploadAvatarByGallery", "[false, " + team + "]", 21);
        pickImages(picker, 1);
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        // For a team the reply is a file URL under the server's /files/ path rather than the
        // account avatar.
        assertTrue(reply(picker).startsWith("ok:" + rule.server.url() + "/files/"));
    }

    /**
     * Calls browsePictures with the pictures JSON, the index 1 that the test expects the pager to
     * open on, and pending; idles the main looper so the plugin's startActivity goes through, then
     * builds BrowsePicturesActivity from the started intent.
     */
    BrowsePicturesActivity browse(String pictures, int pending) {
        plugins.exec("MediaPlugin", "browsePictures", new JSONArray().put(pictures).put(1).put(pending).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(BrowsePicturesActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void browsePicturesShowsTheMidPictureOffersTheOriginalDownloadsAndClosesOnATap() throws Exception {
        String mid = ImageCompressorTest.noiseJpeg(300, 200);
        File original = new File(ImageCompressorTest.noiseJpeg(600, 400));
        // pic is left without its closing brace so it can be finished two ways: the first entry
        // closes it as is, the second adds an org_pic of 2048 bytes before closing.
        String pic = "{\"mid_pic\":{\"url\":\"" + mid + "\"},\"small_pic\":{\"url\":\"" + mid + "\",\"width\":300,\"height\":200}";
        // Only the second entry, the one the pager opens on, has an original, and its size of 2048
        // bytes is what the label shows as 2KB.
        String pictures = "[" + pic + "}," + pic + ",\"org_pic\":{\"url\":\"" + original + "\",\"size\":2048}}]";
        BrowsePicturesActivity browse = browse(pictures, 0);
        assertEquals(1, ((CTViewPager) browse.findViewById(R.id.viewpager)).getCurrentItem());
        // The original is not in Glide's cache yet: 查看原图 is offered with its size, and fetches it.
        View origin = browse.findViewById(R.id.rl_view_origin);
        BackendRule.await(() -> origin.getVisibility() == View.VISIBLE);
        assertEquals("查看原图(2KB)", ((TextView) browse.findViewById(R.id.tv_origin_text)).getText().toString());
        origin.performClick();
        // After the click the button turns INVISIBLE once the original has been fetched.
        BackendRule.await(() -> origin.getVisibility() == View.INVISIBLE);

        browse.findViewById(R.id.rl_download).performClick();
        BackendRule.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved copy has the original's length, and the first broadcast sent is the media
        // scanner request for it.
        File[] saved = new File(FileUtil.getDownloadDir()).listFiles();
        assertEquals(original.length(), saved[0].length());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(host.getApplication()).getBroadcastIntents().get(0).getAction());

        View shown = null;
        ViewGroup pager = browse.findViewById(R.id.viewpager);
        // The pager can hold neighbouring pages as children; the last preview_image found VISIBLE
        // is taken as the one on screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View photo = pager.getChildAt(i).findViewById(R.id.preview_image);
            shown = photo.getVisibility() == View.VISIBLE ? photo : shown;
        }
        // A tap on the picture finishes the activity.
        shown.performClick();
        assertTrue(browse.isFinishing());

        // With 1 as the last argument the same pictures open with the download button INVISIBLE.
        assertEquals(View.INVISIBLE, browse(pictures, 1).findViewById(R.id.rl_download).getVisibility());
    }

    @Test
    public void downloadFileRepliesWithTheSavedPath() throws Exception {
        // putFile returns a path of the form /files/key, so the URL is the server base plus that
        // path.
        String url = rule.server.url() + rule.backend.putFile("说明.txt", new byte[]{1, 2});
        String id = plugins.exec("MediaPlugin", "downloadFile", new JSONArray().put(url).put(false).toString());
        // The download keeps the name the file was held under, 说明.txt, inside the download folder,
        // and that full path is the reply.
        assertEquals("ok:" + new File(FileUtil.getDownloadDir(), "说明.txt").getPath(), plugins.await(id));
    }

    @Test
    public void deniedStorageOffersTheAppSettings() throws Exception {
        // Storage is not granted here, unlike in open(), so the plugin's first started activity is
        // the permission request.
        plugins.exec("MediaPlugin", "openCamera", "[]");
        Intent ask = shadowOf(host).getNextStartedActivityForResult().intent;
        // The request is answered as denied, in the extras form Android uses to return a
        // permission request's names and results.
        shadowOf(host).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // tv_confirm is answered through BackendRule, after which the next started activity must
        // be the app's details settings screen.
        BackendRule.answer(R.id.tv_confirm);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
    }
}
