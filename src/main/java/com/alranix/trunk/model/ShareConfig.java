/*
 * Settings for a share: title, description, link, thumbnail, a timeline flag and an operation
 * type.
 */
package com.alranix.trunk.model;

public class ShareConfig {
    public String title;
    public String description;
    public String url;
    public String thumbUrl;
    public boolean isTimeLine;
    public String operateType;
}
