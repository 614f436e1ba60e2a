/*
 * Response to the bookshelf list request. The public fields mirror the response's snake_case keys.
 * data wraps one page: paging counts plus a list of shelf entries. Each entry carries its novel
 * summary with tags and the newest chapter's name and publish time.
 */
package com.brarelix.novel.module.user.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.List;

public class BookShelfsModel extends BaseModel {

    public DataBeanX data;

    public static class DataBeanX {

        /**
         * page is declared as a String while total_page, total and limit are ints, so callers must
         * parse page before comparing it with them.
         */
        public String page;
        public int total_page;
        public int total;
        public int limit;
        public List<DataBean> data;

        public static class DataBean {

            public int id;
            public int user_id;
            public String novel_id;
            public NovelBean novel;
            public NewestChapterBean newest_chapter;
            public int add_source;
            public int add_time;

            public static class NovelBean {

                public String title;
                public boolean is_end;
                public String author_name;
                public int chapter_count;
                public String cover;
                public int is_fine;
                public int is_hot;
                public int status;
                public int read_order;
                public int read_time;
                public int is_show_update;
                public List<TagsBean> tags;

                public static class TagsBean {

                    public int id;
                    public String name;
                    public int order;
                    public int parent_id;
                    public PivotBean pivot;

                    /**
                     * Join record that links a tag to a novel by their two ids.
                     */
                    public static class PivotBean {

                        public int novel_id;
                        public int tag_id;
                    }
                }
            }

            public static class NewestChapterBean {

                public String published_at;
                public String name;
            }
        }
    }
}
