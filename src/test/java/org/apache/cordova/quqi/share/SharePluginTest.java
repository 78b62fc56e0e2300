/*
 * Checks SharePlugin's share action against the WeChat and DingTalk requests that ShareApps
 * captures: the type argument picks a WeChat session (1), the WeChat timeline (2) or DingTalk (3),
 * and each request's fields are read back from the intent extras. ShareApps.forgetSingletons runs
 * before each test, and a test installs only the app it shares to; without it a toast shows and no
 * intent is sent. Arguments go to the plugin as a JSON array of strings built by exec.
 */
package org.apache.cordova.quqi.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alranix.trunk.R;
import com.alranix.trunk.http.PluginHost;
import com.alranix.trunk.wxapi.ShareApps;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SharePluginTest {
    private Activity activity;
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        ShareApps.forgetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new PluginHost(activity);
    }

    private String exec(String... args) {
        StringBuilder json = new StringBuilder("[");
        for (String arg : args) {
            // Each argument is quoted without escaping, so values must hold no quote or backslash;
            // exec("1", "x") sends ["1","x"]. A comma precedes every argument but the first,
            // because the builder's length is 1 only right after the opening bracket.
            json.append(json.length() > 1 ? ",\"" : "\"").append(arg).append('"');
        }
        return host.exec("SharePlugin", "share", json.append(']').toString());
    }

    private void share(String type, String thumb) {
        // Five arguments in order: type, page URL, title, description, thumbnail path.
        exec(type, "https://task.example/t/1", "Title", "Text", thumb);
    }

    /** A WeChat webpage request with the scene and a thumbnail of the given width. */
    private void assertWeChatWebpage(int scene, int thumbWidth) throws Exception {
        Intent intent = ShareApps.nextIntentTo(ShareApps.WECHAT);
        SendMessageToWX.Req req = new SendMessageToWX.Req(intent.getExtras());
        assertEquals(scene, req.scene);
        assertEquals("Title", req.message.title);
        assertEquals("Text", req.message.description);
        assertEquals("https://task.example/t/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail bytes are decoded only to tell by width which image was sent.
        assertEquals(thumbWidth, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
    }

    @Test
    public void wechatSharesReachWeChatAsFriendOrTimelineWebpages() throws Exception {
        ShareApps.install(ShareApps.WECHAT);
        File thumb = new File(activity.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // A 10×10 PNG, so a thumbnail that loads shows up as width 10, against 48 for the
            // default icon.
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        share("1", thumb.getPath());
        assertWeChatWebpage(SendMessageToWX.Req.WXSceneSession, 10);
        // A thumbnail that fails to load gives way to default_share_icon (48 pixels wide).
        share("2", "/no/such/thumb.png");
        assertWeChatWebpage(SendMessageToWX.Req.WXSceneTimeline, 48);
    }

    @Test
    public void dingTalkShareReachesDingTalkWithTheReplyActivity() throws Exception {
        ShareApps.install(ShareApps.DINGTALK);
        share("3", "/no/such/thumb.png");

        Intent intent = ShareApps.nextIntentTo(ShareApps.DINGTALK);
        Bundle extras = intent.getExtras();
        assertEquals("https://task.example/t/1", extras.getString(DDWebpageMessage.EXTRA_URL));
        assertEquals("Title", extras.getString(DDMediaMessage.EXTRA_TITLE));
        assertEquals("Text", extras.getString(DDMediaMessage.EXTRA_CONTENT));
        // DingTalk gets the thumbnail as the path string, even one that does not exist, whereas
        // WeChat gets image bytes.
        assertEquals("/no/such/thumb.png", extras.getString(DDMediaMessage.EXTRA_THUMB_URL));
        assertEquals("com.alranix.task.ddshare.DDShareActivity", extras.getString("_dd_reply_class"));
    }

    @Test
    public void missingAppsToastAndNothingIsSent() throws Exception {
        share("1", "/no/such/thumb.png");
        // The WeChat toast is awaited through ShareApps; the DingTalk one is read after the main
        // looper runs its queued work.
        assertEquals(activity.getString(R.string.wx_not_installed_tip), ShareApps.awaitToast());
        share("3", "/no/such/thumb.png");
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.dd_not_installed_tip), ShadowToast.getTextOfLatestToast());
        // No activity was started for either share.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fewerThanFiveArgumentsIsAnError() throws Exception {
        // Two arguments instead of five give an error reply with the message "参数错误!".
        assertEquals("error:参数错误!", host.await(exec("1", "https://task.example/t/1")));
    }
}
