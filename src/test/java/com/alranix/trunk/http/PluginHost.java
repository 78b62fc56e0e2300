package com.alranix.trunk.http;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The plugins of config.xml on a web view that keeps each result by callback id. */
public class PluginHost {
    public final Map<String, PluginResult> results = new ConcurrentHashMap<>();
    private final PluginManager pluginManager;
    private final CordovaInterfaceImpl cordova;
    private int nextId;

    public PluginHost(Activity activity) {
        this(activity, null);
    }

    /** With the state that a recreated activity hands back, restored as CordovaActivity does. */
    private PluginHost(Activity activity, Bundle state) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences())) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                results.put(callbackId, result);
            }
        };
        cordova = new CordovaInterfaceImpl(activity);
        if (state != null) {
            cordova.restoreInstanceState(state);
        }
        webView.init(cordova, parser.getPluginEntries(), parser.getPreferences());
        pluginManager = webView.getPluginManager();
        cordova.onCordovaInit(pluginManager);
    }

    /** The activity destroyed and made anew while another one was open: new plugins take the saved state. */
    public PluginHost recreate(Activity activity) {
        Bundle state = new Bundle();
        cordova.onSaveInstanceState(state);
        return new PluginHost(activity, state);
    }

    /** Calls the plugin as the page does; returns the callback id. */
    public String exec(String service, String action, String jsonArgs) {
        String id = service + (nextId++);
        pluginManager.exec(service, action, id, jsonArgs);
        return id;
    }

    /** Hands a result that came back to the activity to the plugin waiting for it, as CordovaActivity does. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        cordova.onActivityResult(requestCode, resultCode, data);
    }

    /** Waits for the result of a call: "ok:" or "error:" and its message. */
    public String await(String id) throws Exception {
        BackendRule.await(() -> results.containsKey(id));
        PluginResult result = results.get(id);
        return (result.getStatus() == PluginResult.Status.OK.ordinal() ? "ok:" : "error:") + result.getStrMessage();
    }
}
