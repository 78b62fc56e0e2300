package org.apache.cordova.quqi.unread;

import com.alranix.trunk.MyApplication;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.QuqiLog;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class UnreadPlugin extends CordovaPlugin {

    private static final String KEY_UPDATE = "update";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        QuqiLog.log("quqi", "execute: action = " + action);
        if (KEY_UPDATE.equals(action)) {
            if (args.length() < 1) {
                callbackContext.error("参数错误");
                return true;
            }
            int unread = args.getInt(0);
            QuqiLog.log("quqi", "execute: unread = " + unread);
            AppPreferences.getInstance().setCommentUnread(unread);

            ShortcutBadger.applyCount(MyApplication.getInstance(), unread);
            callbackContext.success();
        }

        return true;
    }
}
