/*
 * Holds the initial account data from the server: the sort settings, the current node's location,
 * the personal space, the last visited id, the passport and the list of teams. The nested classes
 * mirror the JSON objects, and Gson maps their fields by name, so every field name must match the
 * server key exactly. Only the teams field is renamed by annotation.
 */
package com.alranix.trunk.http.res;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InitDataRes {

    public String quqi_disk_sort;
    public boolean is_new_register;
    public String quqi_office_sort;
    public node_info node_info;
    public String passport_name;
    public personal personal;
    public int last_visit_quqi_id;
    /**
     * The JSON key is "public", which is a reserved word in Java, so the field is named teams and
     * mapped through the annotation.
     */
    @SerializedName("public")
    public List<Team> teams;
    public int passport_id;

    public static class node_info {

        public int quqi_id;
        public int node_id;
        public int tree_id;
    }

    public static class personal {

        public String name;
        public int quqi_id;
        public boolean is_admin;

        public String common_on_off_str;

        public String on_off_str;
    }

    /**
     * Serializable, so a team can go through Java object serialization, unlike the other nested
     * classes.
     */
    public static class Team implements Serializable {

        public int quqi_type;
        public String name;
        public int quqi_id;
        public int company_id;
        public String user_name;
        public String icon_url;
        public int max_upload;
        public int type;
        public boolean is_admin;

        public String common_on_off_str;

        public String on_off_str;

        public int edition_type;
    }

    public static class quqi_guide {
        public boolean contact_manage_guide_on;
        public boolean permission_assign_guide_on;
        public boolean notify_guide_on;
        public String common_quqi_guide;
        public String special_guide;
    }
}
