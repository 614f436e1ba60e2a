/*
 * Response holder for a newly sent post, with no logic: data gives the new post's id and the tags
 * that were attached to it.
 */
package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.List;

/**
 * 发帖 response: the new post and its tags.
 */
public class DynamicSendModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public String id;
        public List<TagsBean> tags;

        public static class TagsBean {

            public String id;
            public String name;
        }
    }
}
