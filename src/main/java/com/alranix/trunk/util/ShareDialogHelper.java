/*
 * Shows a bottom popup with three share targets, and sends the given ShareConfig to WeChat (friend
 * or timeline) or to DingTalk depending on the tapped item.
 */
package com.alranix.trunk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.prirevio.ctdialog.listener.OnItemSelectedListener;
import com.prirevio.ctdialog.share.SharePopup;
import com.alranix.trunk.R;
import com.alranix.trunk.ddshare.DDShareSender;
import com.alranix.trunk.model.ShareConfig;
import com.alranix.trunk.wxapi.WXShare;

public class ShareDialogHelper {

    public static void  showShareDialog(final Context context, View parent, final ShareConfig config, int position) {
        // Items are added in display order: WeChat friend, WeChat timeline, DingTalk.
        SharePopup shareDialog = new SharePopup.Builder(context)
                .addItem(context.getResources().getDrawable(R.drawable.ic_share_to_wx_friend), "微信好友")
                .addItem(context.getResources().getDrawable(R.drawable.ic_share_to_wx_timeline), "朋友圈")
                .addItem(context.getResources().getDrawable(R.drawable.ic_share_to_dd), "钉钉")
                .setListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Positions are taken as 1-based here: 1 and 2 are the WeChat items, 3 is
                        // DingTalk, and any other value does nothing.
                        switch (position) {
                            case 1:
                                // isTimeLine is set on the caller's config object, so the choice
                                // stays on it after the share.
                                config.isTimeLine = false;
                                WXShare.getInstance(context).shareWebpage(config);
                                break;
                            case 2:
                                config.isTimeLine = true;
                                WXShare.getInstance(context).shareWebpage(config);
                                break;
                            case 3:
                                DDShareSender.getInstance(context).share(config);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .build();
        // Anchored to the bottom of the window holding parent, with no offset.
        shareDialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
