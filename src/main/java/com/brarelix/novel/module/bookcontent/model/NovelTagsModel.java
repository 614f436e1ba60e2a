/*
 * Describes a paged tag list: total, total_page and limit sit under data, and the tags themselves
 * at data.data.
 */
package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.List;

/**
 * 小说标签
 */
public class NovelTagsModel extends BaseModel {

    public DataBeanX data;

    public static class DataBeanX {

        public int total;
        public int total_page;
        public int limit;
        public List<DataBean> data;

        public static class DataBean {

            public int id;
            public String name;
            /**
             * Starts false, so every tag begins unselected until code sets the flag.
             */
            public boolean selected = false;
        }
    }
}
