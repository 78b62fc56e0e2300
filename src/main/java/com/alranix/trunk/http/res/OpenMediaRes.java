/*
 * Holder that pairs an integer type with a URI string.
 */
package com.alranix.trunk.http.res;

public class OpenMediaRes {

    public int type;
    public String uri;
}
