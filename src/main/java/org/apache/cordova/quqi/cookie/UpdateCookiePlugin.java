/*
 * Cordova plugin that, for the updateCookie action, passes the first argument as a cookie string
 * to SessionHelper.saveCookies and reports success. With no arguments it reports an error and
 * returns false.
 */
package org.apache.cordova.quqi.cookie;

import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.SessionHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 更新cookie的插件
 */
public class UpdateCookiePlugin extends CordovaPlugin {

    private final static String KEY_ACTION = "updateCookie";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        QuqiLog.log("quqi", "execute: updateCookiePlugin");
        if(KEY_ACTION.equals(action)){
            if(args.length() <= 0){
                callbackContext.error("参数错误");
                return false;
            }
            String cookie = args.getString(0);
            // The string is passed on exactly as received; no parsing or validation happens here.
            SessionHelper.saveCookies(cookie);
            callbackContext.success("成功");
        }
        return true;
    }
}
