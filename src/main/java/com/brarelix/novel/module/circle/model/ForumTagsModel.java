package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.List;

/**
 * 话题标签列表, one page of tags.
 */
public class ForumTagsModel extends BaseModel {

    public DataBeanX data;

    public static class DataBeanX {

        /**
         * Number of pages of tags. With total_page 3, pages 1 to 3 exist.
         */
        public int total_page;
        public List<DataBean> data;

        public static class DataBean {

            public String id;
            public String name;
            /**
             * Set on the client when the tag is picked; not sent by the server.
             */
            public boolean selected;
        }
    }
}
