/*
 * Describes the book detail response: under data sit the novel with its categories, tags and rate,
 * one chapter with its text, the newest chapter, the is_star and is_score ints, and a fans ranking
 * list.
 */
package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.List;

/**
 * 小说书籍信息
 */
public class BookDetailModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public int user_read_order;
        public NovelBean novel;
        /**
         * A nested pair: chapter.chapter holds one chapter whose text is at
         * chapter.chapter.content.content, and chapter.novel holds a short summary of the book it
         * belongs to.
         */
        public ChapterBeanX chapter;
        public int is_star;
        public int is_score;
        public NewestChapterBean newest_chapter;
        public List<FansRankBean> fans_rank;

        public static class NovelBean {

            public int id;
            public int cid;
            public String title;
            public String author_name;
            public String desc;
            public String cover;
            public boolean is_end;
            public boolean is_long;
            public boolean sex;
            /**
             * length, hot_num and star_num are Strings here, whereas the same names are ints in
             * BeAlikeNovelModel's novel, so values must be parsed before comparing or adding.
             */
            public String length;
            public int view_number;
            public int price;
            public int rate_id;
            public String score;
            public int foreign_id;
            public int free;
            public String hot_num;
            public String star_num;
            public int progress;
            public String tag_name;
            public int sign_status;
            public int chapter_count;
            /**
             * Each category links back to this novel through its pivot, which pairs novel_id with
             * category_id; parent_id is a String here but an int in TagsBean.
             */
            public List<CategoriesBean> categories;
            public List<TagsBean> tags;
            public RateBean rate;

            public static class CategoriesBean {

                public int id;
                public String name;
                public String parent_id;
                public PivotBean pivot;

                public static class PivotBean {

                    public int novel_id;
                    public int category_id;
                }
            }

            public static class TagsBean {

                public int id;
                public String name;
                public int order;
                public int parent_id;
                public PivotBeanX pivot;

                /**
                 * Same two-id join shape as PivotBean, with tag_id in place of category_id; it is
                 * a separate class, so the two pivot types are not interchangeable.
                 */
                public static class PivotBeanX {

                    public int tag_id;
                    public int novel_id;
                }
            }

            public static class RateBean {

                public int id;
                public String name;
                public int value;
            }
        }

        public static class ChapterBeanX {

            public ChapterBean chapter;
            public NovelBeanX novel;

            public static class ChapterBean {

                public int id;
                public String name;
                public int order;
                public int price;
                public int free;
                public int length;
                public ContentBean content;

                public static class ContentBean {

                    public int id;
                    public int chapter_id;
                    public String content;
                    public String digression;
                }
            }

            /**
             * A reduced set of the novel's fields kept beside the chapter, plus category_name,
             * which NovelBean only exposes through its categories list.
             */
            public static class NovelBeanX {

                public String title;
                public String author_name;
                public boolean sex;
                public boolean is_long;
                public int price;
                public String category_name;
                public int chapter_count;
            }
        }

        public static class NewestChapterBean {

            public String name;
            /**
             * published_at is kept as a plain String, so any date handling is up to the code that
             * reads it.
             */
            public String published_at;
        }

        public static class FansRankBean {

            public String head_pic_url;
            public String nickname;
            public int user_id;
        }
    }
}
