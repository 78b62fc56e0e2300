/*
 * Lets native code push strings to the web page: an invokeJs call from JavaScript parks its
 * callback in a static field, and callJs later sends data through it, or finishes the given
 * activity when no page has registered yet.
 */
package org.apache.cordova.quqi.invokejs;

import android.support.v7.app.AppCompatActivity;

import com.alranix.trunk.util.QuqiLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class InvokeJsPlugin extends CordovaPlugin {

    private static final String KEY_CALLJS = "invokeJs";

    private static CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        QuqiLog.log("quqi", "execute: InvokeJsPlugin ---- " + action);
        if (KEY_CALLJS.equals(action)) {
            mCallbackContext = callbackContext;

            return true;
        }
        return false;
    }

    public static void callJs(String data, AppCompatActivity activity) {
        QuqiLog.log("quqi", "callJs: calljS");
        if (mCallbackContext != null) {
            QuqiLog.log("quqi", "callJs: calljS...not null");
            PluginResult result = new PluginResult(PluginResult.Status.OK, data);
            // Keeping the callback lets every later callJs reuse the same JavaScript handler
            // instead of ending it after one message.
            result.setKeepCallback(true);
            mCallbackContext.sendPluginResult(result);
        } else {
            activity.finish();
        }
    }
}
