/*
 * Describes the novel header shown with evaluations: the novel's counters and attributes sit under
 * data.novel, with is_star beside it.
 */
package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 评论页小说详情
 */
public class NovelEvaluatesNovelDetailModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public NovelBean novel;
        public int is_star;

        public static class NovelBean {

            /**
             * Counters mix types: uv, comment_num and star_num are Strings, hot_num is an int, and
             * score is a float, unlike the String score in BeAlikeNovelModel.
             */
            public String uv;
            public float score;
            public String comment_num;
            public String star_num;
            public int hot_num;
            public String title;
            public String author_name;
            public int id;
            public int cid;
            public int rate_id;
            public int foreign_id;
            public int progress;
            public String tag_name;
            public boolean is_end;
            public boolean is_long;
            public boolean sex;
            public int length;
            public int view_number;
            public String cover;
            public int free;
            public int sign_status;
            public int chapter_count;
        }
    }
}
