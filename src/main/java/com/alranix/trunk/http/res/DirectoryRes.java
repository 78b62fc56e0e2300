/*
 * Directory listing response: the parent id and names, plus a list of child entries, each with
 * ids, a name and an integer is_dir.
 */
package com.alranix.trunk.http.res;

import java.util.List;

public class DirectoryRes {

    public int parent_id;
    public String name;
    public String node_name;
    public List<Dir> dir;

    public static class Dir {

        public int parent_id;
        public int nid;
        public int tid;
        public String name;
        public int is_dir;
    }
}
