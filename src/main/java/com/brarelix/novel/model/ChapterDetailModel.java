/*
 * Plain data holder with public fields and no logic. It nests a novel summary, a chapter and the
 * chapter's content beneath data, alongside top-level novel_id and price.
 */
package com.brarelix.novel.model;

import com.brarelix.novel.data.model.BaseModel;

public class ChapterDetailModel extends BaseModel {
    public DataBean data;
    public String novel_id;
    /**
     * This price is a String, while ChapterBean.price is an int, so the two are read differently.
     */
    public String price;

    public static class DataBean {
        public NovelBean novel;
        public ChapterBean chapter;
        public int is_star;
        public static class NovelBean {
            public String title;
            public String category_name;
            public String author_name;
            public int chapter_count;
            public boolean is_end;
            public boolean is_long;
            public boolean sex;
        }

        public static class ChapterBean {
            public ContentBean content;
            public String id;
            public String name;
            /**
             * length is text here, whereas ChapterListModel stores a chapter's length as an int.
             */
            public String length;
            public int order;
            public int free;
            public int price;

            public static class ContentBean {
                /**
                 * ContentBean holds chapter_id and its own id as ints, while ChapterBean.id is a
                 * String.
                 */
                public int chapter_id;
                public int id;
                public String content;
                public String digression;
                public String name;
            }
        }
    }
}
