package com.alranix.trunk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.*;

import org.apache.cordova.*;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/**
 * Plays the web page: starts MainActivity, calls plugins through PluginManager.exec under config.xml's
 * names and records each script reaching the web view (replies come as cordova.callbackFromNative).
 */
@Implements(WebView.class)
public class CordovaPage extends ShadowWebView {
    public static final List<String> scripts = new ArrayList<>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    public static Intent intent(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    public static MainActivity start() {
        return start(intent(MainActivity.class));
    }

    public static MainActivity start(Intent intent) {
        scripts.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // the page loads (ending Cordova's timeout); cordova.js picks the eval bridge
        WebView view = (WebView) webView(activity).getView();
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        ReflectionHelpers.<NativeToJsMessageQueue>getField(webView(activity), "nativeToJsMessageQueue").setBridgeMode(3);
        return activity;
    }

    static CordovaWebView webView(CordovaActivity activity) {
        return ReflectionHelpers.getField(activity, "appView");
    }

    /** Calls service.action(args) as the page does; returns the scripts the page got meanwhile. */
    public static String exec(CordovaActivity activity, String service, String action, Object... args) {
        int from = scripts.size();
        webView(activity).getPluginManager().exec(service, action, action, new JSONArray(Arrays.asList(args)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("", scripts.subList(from, scripts.size()));
    }

    /** The next activity started past the permission request, with the flags asked for. */
    public static Intent started(Activity activity, int flags) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null && intent.getAction() != null && intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            return started(activity, flags);
        }
        if ((intent.getFlags() & flags) != flags) throw new AssertionError(intent);
        return intent;
    }

    public static String startedClass(Activity activity, int flags) {
        return started(activity, flags).getComponent().getClassName();
    }
}
