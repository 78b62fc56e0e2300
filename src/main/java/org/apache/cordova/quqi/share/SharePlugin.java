package org.apache.cordova.quqi.share;

import com.alranix.trunk.ddshare.DDShareSender;
import com.alranix.trunk.model.ShareConfig;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.wxapi.WXShare;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SharePlugin extends CordovaPlugin {
    private static final String WX_FRIEND_SHARE = "1";
    private static final String WX_TIMELINE_SHARE = "2";
    private static final String DD_SHARE = "3";

    public static CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        QuqiLog.log("quqi", "execute: 111111111111111111");
        mCallbackContext = callbackContext;
        if (args.length() < 5) {
            QuqiLog.log("quqi", "execute: 2222222");
            mCallbackContext.error("参数错误!");
            return false;
        }
        final String type = args.getString(0);
        final ShareConfig config = new ShareConfig();
        config.url = args.getString(1);
        config.title = args.getString(2);
        config.description = args.getString(3);
        config.thumbUrl = args.getString(4);
        QuqiLog.log("quqi", "execute: url = " + config.url);
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WX_TIMELINE_SHARE.equals(type)) {
                    config.isTimeLine = true;
                    WXShare.getInstance(cordova.getActivity()).shareWebpage(config);
                } else if (WX_FRIEND_SHARE.equals(type)) {
                    config.isTimeLine = false;
                    WXShare.getInstance(cordova.getActivity()).shareWebpage(config);
                } else if (DD_SHARE.equals(type)) {
                    DDShareSender.getInstance(cordova.getActivity()).share(config);
                }
            }
        });

        return true;
    }
}
