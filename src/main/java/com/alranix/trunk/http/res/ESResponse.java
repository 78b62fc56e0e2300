/*
 * Generic response envelope: a typed data payload, an err code and a message.
 */
package com.alranix.trunk.http.res;

public class ESResponse<T> {
    public T data;
    public int err;
    public String msg;
}
