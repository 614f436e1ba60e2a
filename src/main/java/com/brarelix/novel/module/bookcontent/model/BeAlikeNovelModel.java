/*
 * Describes a response that carries one novel summary under data.novel, with status fields such as
 * code and msg inherited from BaseModel.
 */
package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 相似小说
 */
public class BeAlikeNovelModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public NovelBean novel;

        public static class NovelBean {

            /**
             * id is a String here, and score and reading_rate are Strings too, while counters such
             * as view_number, hot_num and star_num are ints; convert the Strings before any
             * arithmetic.
             */
            public String id;
            public int cid;
            public String title;
            public String author_name;
            public String desc;
            public String cover;
            public boolean is_end;
            public boolean is_long;
            public boolean sex;
            public int length;
            public int view_number;
            public String score;
            public int rate_id;
            public String reading_rate;
            public int foreign_id;
            public int free;
            public int hot_num;
            public int star_num;
            public int progress;
            public String tag_name;
            public int sign_status;
            public int chapter_count;
        }
    }
}
