/*
 * Location of a node, given by its quqi, node and tree ids and its name. The constructor sets all
 * four fields.
 */
package com.alranix.trunk.http.res;

public class PreviousRes {

    public int quqi_id;
    public int node_id;
    public int tree_id;
    public String node_name;

    public PreviousRes(int quqi_id, int node_id, int tree_id, String node_name) {
        this.quqi_id = quqi_id;
        this.node_id = node_id;
        this.tree_id = tree_id;
        this.node_name = node_name;
    }
}
