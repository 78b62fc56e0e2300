/*
 * Response holder that carries only a version string.
 */
package com.alranix.trunk.http.res;

public class CheckSwitchRes {

    public String version;
}
