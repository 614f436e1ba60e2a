/*
 * Response holder for one page of circle posts, with no logic of its own. The posts sit at
 * data.data. Each post carries author fields, its like state and counts, its pictures as a path
 * plus a "WxH" size, and its tags as id and name pairs.
 */
package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.List;

/**
 * 圈子帖子列表, one page of posts.
 */
public class DynamicListModel extends BaseModel {

    public DataBeanX data;

    public static class DataBeanX {

        /**
         * The posts of this page, in the order they came.
         */
        public List<DataBean> data;

        public static class DataBean {

            public String id;
            public String content;
            public String nickname;
            public String head_pic_url;
            /**
             * 3 marks a user whose nickname is shown in red.
             */
            public int user_type;
            /**
             * 0 not liked, 1 liked.
             */
            public int is_like;
            public int like_num;
            public int comment_num;
            public List<PicsBean> pics;
            public List<TagsBean> tags;

            public static class PicsBean {

                public String path;
                /**
                 * Width and height as "WxH".
                 */
                public String size;
            }

            public static class TagsBean {

                public String id;
                public String name;
            }
        }
    }
}
