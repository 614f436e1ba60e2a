/*
 * Plain holder for version data under data. The flags has_latest_version, internal_setup and
 * must_update are ints rather than booleans, and file_size is an int.
 */
package com.brarelix.novel.model;

import com.brarelix.novel.data.model.BaseModel;

public class VersionModel extends BaseModel {

    public DataBean data;


    public static class DataBean {

        public String app_version;
        public String download_url;
        public String first_page;
        public int has_latest_version;
        public int internal_setup;
        public int must_update;
        public int file_size;
        public String update_log;
        public String host;

    }
}
