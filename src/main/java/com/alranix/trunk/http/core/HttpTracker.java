/*
 * A per-request handle holding its url, compared by identity as a map key.
 */
package com.alranix.trunk.http.core;

/**
 * 请求控制
 */

public class HttpTracker {

    private String url; //请求链接

    public HttpTracker(String url) {
        this.url = url;
    }
}
