package com.alranix.trunk.wxapi.http;

import com.alranix.trunk.http.core.HttpController;
import com.alranix.trunk.http.core.HttpTracker;
import com.alranix.trunk.http.iterface.HttpCallback;

import java.lang.reflect.Type;

/**
 * WeChat login requests: a GET whose parameters are already in the url, parsed into type.
 */
public enum WxHttpController {
    INSTANCE;

    public HttpTracker request(String url, Type type, HttpCallback callback) {
        return HttpController.INSTANCE.doGet(url, type, callback);
    }
}
