package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 点赞 / 取消点赞 response for a topic or a comment.
 */
public class TopicLikeModel extends BaseModel {

    /**
     * status tells whether the call liked or unliked. code alone does not.
     */
    public DataBean data;

    public static class DataBean {

        /**
         * 1 liked, 2 like removed.
         */
        public int status;
    }
}
