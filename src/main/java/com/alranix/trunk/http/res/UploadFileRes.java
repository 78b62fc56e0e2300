/*
 * Upload result that identifies the stored node; every id here is typed as a string.
 */
package com.alranix.trunk.http.res;

public class UploadFileRes {

    public String node_id;
    public String quqi_id;
    public String node_name;
    public String tree_id;
    public String parent_id;
}
