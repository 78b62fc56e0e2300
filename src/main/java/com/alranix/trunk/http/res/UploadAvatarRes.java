/*
 * Response holder with avatar_url and icon_url string fields.
 */
package com.alranix.trunk.http.res;

public class UploadAvatarRes {

    public String avatar_url;
    public String icon_url;
}
