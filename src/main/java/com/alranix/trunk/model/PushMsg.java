/*
 * Push message payload: a title, content, a URL, an integer proc and nested ids. The ids start at
 * -1 until they are set.
 */
package com.alranix.trunk.model;

public class PushMsg {
    public String title;
    public String content;
    public String url;
    public int proc;
    public data data;

    public class data {
        public int quqi_id = -1;
        public int tree_id = -1;
        public int node_id = -1;
        public String task_id = "";
    }
}
