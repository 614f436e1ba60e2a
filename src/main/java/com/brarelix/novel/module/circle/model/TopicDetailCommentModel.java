package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.ArrayList;

/**
 * 帖子评论列表, one page of comments.
 */
public class TopicDetailCommentModel extends BaseModel {

    public DataBeanX data;

    public static class DataBeanX {

        /**
         * Comments of this page. Null unless the response fills it.
         */
        public ArrayList<DataBean> data;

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
            /**
             * Count shown next to the like state held in is_like.
             */
            public int like_num;
        }
    }
}
