/*
 * Describes a list response: each element of data is one user's evaluation of a novel with score,
 * time and tags.
 */
package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说评价列表
 */
public class NovelEvaluatesModel extends BaseModel {

    /**
     * data is declared as ArrayList rather than List, so callers get ArrayList methods without
     * copying the list.
     */
    public ArrayList<DataBean> data;

    public static class DataBean {

        public String content;
        public String nickname;
        public String head_pic_url;
        public int add_time;
        public int score;
        public int novel_id;
        public int user_id;
        public List<TagsBean> tags;

        public static class TagsBean {

            public String id;
            public String name;
        }
    }
}
