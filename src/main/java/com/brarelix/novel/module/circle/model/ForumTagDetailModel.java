package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 话题详情: cover picture and participant count of a tag.
 */
public class ForumTagDetailModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public String cover;
        /**
         * Number of participants.
         */
        public String uv;
    }
}
