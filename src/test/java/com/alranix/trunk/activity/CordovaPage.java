package com.alranix.trunk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the web page's part: MainActivity started as the app starts it, the plugins called through
 * Cordova's PluginManager.exec under config.xml's names, and every script that reaches the web view
 * recorded (Cordova's replies come as cordova.callbackFromNative calls on the eval bridge).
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

    public static ActivityController<MainActivity> start(Intent intent) {
        scripts.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the page loads (which ends Cordova's load timeout) and cordova.js picks the eval bridge
        WebView view = (WebView) webView(controller.get()).getView();
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        NativeToJsMessageQueue queue = ReflectionHelpers.getField(webView(controller.get()), "nativeToJsMessageQueue");
        queue.setBridgeMode(3);
        return controller;
    }

    public static CordovaWebView webView(CordovaActivity activity) {
        return ReflectionHelpers.getField(activity, "appView");
    }

    /** Calls service.action(args) as the page does; returns the replies the page received for it. */
    public static String exec(CordovaActivity activity, String service, String action, Object... args) {
        int from = scripts.size();
        webView(activity).getPluginManager().exec(service, action, action, new JSONArray(Arrays.asList(args)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder replies = new StringBuilder();
        for (String script : scripts.subList(from, scripts.size())) {
            if (script.contains("callbackFromNative('" + action + "'")) {
                replies.append(script);
            }
        }
        return replies.toString();
    }
}
