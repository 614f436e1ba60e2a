/*
 * Describes the response to publishing an evaluation: data echoes the saved evaluation with its
 * author, score and tags.
 */
package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.List;

/**
 * 发布小说评论
 */
public class PublishNovelEvaluateModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public String content;
        public String nickname;
        public String head_pic_url;
        public int add_time;
        public int score;
        public int novel_id;
        public int user_id;
        /**
         * Unlike the entries in NovelEvaluatesModel, the echoed evaluation carries its own id.
         */
        public int id;
        public List<TagsBean> tags;

        public static class TagsBean {

            public String id;
            public String name;
        }
    }
}
