/*
 * Accepts every action from JavaScript, storing its name in the shared SelectPicState singleton's
 * keyboardAction field for native screens to read, and reports each one as handled.
 */
package org.apache.cordova.quqi.keyboard;

import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.util.QuqiLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class KeyboardPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        QuqiLog.log("quqi", "execute: KeyboardPlugin - " + action);

        SelectPicState.getInstance().keyboardAction = action;

        return true;
    }
}
