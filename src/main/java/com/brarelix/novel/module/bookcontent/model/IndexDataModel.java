package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城首页数据: banners, recommendation blocks and book lists.
 */
public class IndexDataModel extends BaseModel {

    /**
     * No defaults are set in this model, so every field stays null unless the response fills it.
     */
    public DataBeanX data;

    public static class DataBeanX {

        public ArrayList<BannersBean> banners;
        public ArrayList<RecmdsBean> recmds;
        /**
         * Book lists of the store front, each with a title and cover.
         */
        public ArrayList<NovelLibraryBean> novel_librarys;

        public static class BannersBean {

            public String pic_url;
            /**
             * 1 web page, 2 story detail, 3 book list, 4 topic, 5 interactive novels.
             */
            public int redirect_type;
            /**
             * Read together with redirect_type: the kind of target decides what this string holds.
             */
            public String link_url;
        }

        public static class NovelLibraryBean {

            /**
             * The spellings titile and novel_libary_id follow the JSON keys.
             */
            public String titile;
            public String cover;
            public String novel_libary_id;
        }

        public static class RecmdsBean {

            /**
             * 1, 2 or 3: the row layout of the block.
             */
            public int style_type;
            public String name;
            /**
             * Books of this block. Check for null before use.
             */
            public ArrayList<DataBean> data;

            public static class DataBean {

                public String novel_id;
                public String title;
                public String cover;
                public String desc;
                public String author_name;
                public int is_end;
                /**
                 * Numbers sent as strings: the adapters parse them.
                 */
                public String length;
                public String hot_num;
                public String score;
                /**
                 * Tags of the book, each only a name.
                 */
                public List<TagsBean> tags;

                public static class TagsBean {

                    public String name;
                }
            }
        }
    }
}
