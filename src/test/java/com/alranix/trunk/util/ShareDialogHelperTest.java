/*
 * Opens the share sheet through ToolsPlugin's showSelector on a PluginHost. It checks the sheet's
 * three entries, that each one sends the share to the right app, and that cancel closes it with
 * nothing shared. setUp clears the share singletons and installs WeChat and DingTalk before
 * building the activity and host, so each test binds to its own application.
 */
package com.alranix.trunk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alranix.trunk.R;
import com.alranix.trunk.http.PluginHost;
import com.alranix.trunk.wxapi.ShareApps;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.prirevio.ctdialog.widget.ImageTextView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogHelperTest {
    private Activity activity;
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        ShareApps.forgetSingletons();
        ShareApps.install(ShareApps.WECHAT);
        ShareApps.install(ShareApps.DINGTALK);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new PluginHost(activity);
    }

    /** The page's showSelector call, which opens the share sheet. */
    private ViewGroup showSheet() {
        // The arguments are "0", the share URL, a title, a text and a thumbnail path that does not
        // exist.
        host.exec("ToolsPlugin", "showSelector", "[\"0\",\"https://task.example/t/2\",\"Title\",\"Text\",\"/no/such/thumb.png\"]");
        // Idling runs the posted work, so the popup is showing when it is read.
        shadowOf(activity.getMainLooper()).idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        return (ViewGroup) popup.getContentView().findViewById(R.id.linear_share);
    }

    @Test
    public void sheetListsFriendTimelineAndDingTalkInOrder() throws Exception {
        ViewGroup items = showSheet();
        assertEquals(3, items.getChildCount());
        String[] names = {"微信好友", "朋友圈", "钉钉"};
        for (int i = 0; i < names.length; i++) {
            // ImageTextView exposes its label through the textView field.
            assertEquals(names[i], ((ImageTextView) items.getChildAt(i)).textView.getText().toString());
        }

        items.getChildAt(0).performClick();
        Intent friend = ShareApps.nextIntentTo(ShareApps.WECHAT);
        // The WeChat request is rebuilt from the intent's extras to read its scene, which is
        // friend chat for the first entry.
        assertEquals(SendMessageToWX.Req.WXSceneSession, new SendMessageToWX.Req(friend.getExtras()).scene);

        // A new sheet is opened for each further click.
        showSheet().getChildAt(1).performClick();
        Intent timeline = ShareApps.nextIntentTo(ShareApps.WECHAT);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(timeline.getExtras()).scene);

        showSheet().getChildAt(2).performClick();
        Intent dingTalk = ShareApps.nextIntentTo(ShareApps.DINGTALK);
        // DingTalk receives the same page URL that was passed to showSelector.
        assertEquals("https://task.example/t/2", dingTalk.getStringExtra(DDWebpageMessage.EXTRA_URL));
    }

    @Test
    public void cancelClosesTheSheetAndSharesNothing() {
        showSheet();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_cancel).performClick();

        assertFalse(popup.isShowing());
        // The window alpha must be back at 1 after cancel.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
