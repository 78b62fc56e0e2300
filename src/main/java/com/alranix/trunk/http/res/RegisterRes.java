/*
 * Registration response that holds personal_quqi_id as a string, not an int.
 */
package com.alranix.trunk.http.res;

public class RegisterRes {

    public String personal_quqi_id;
}
