/*
 * Response holder with a token, a URL and an integer check_node_name.
 */
package com.alranix.trunk.http.res;

public class CheckFileRes {
    public String token;
    public String url;
    public int check_node_name;
}
