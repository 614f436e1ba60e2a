/*
 * Describes a response with one novel's id, title, author, cover and description under data.novel;
 * id is a String, unlike BookDetailModel's int id.
 */
package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 编辑推荐
 */
public class DailyNovelModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public NovelBean novel;

        public static class NovelBean {

            public String id;
            public String title;
            public String author_name;
            public String cover;
            public String desc;
        }
    }
}
