/*
 * Login response holder with a single company string.
 */
package com.alranix.trunk.http.res;

public class LoginRes {

    public String company;
}
