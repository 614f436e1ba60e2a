package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 红点 state of the main tabs.
 */
public class MessageRedDotModel extends BaseModel {

    /**
     * Each value drives its own tab's dot.
     */
    public DataBean data;

    public static class DataBean {

        /**
         * Unread messages.
         */
        public int message_num;
        /**
         * 1 when the task centre has something new.
         */
        public int task_center;
        /**
         * 1 when the interactive novels page has something new.
         */
        public int interact_novel;
    }
}
