/*
 * Response holder for one page of messages of a single type, with no logic. Each entry at
 * data.data gives the sender's picture and nickname, the content, add_time as a long, and a
 * boolean isAlreadyRead.
 */
package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.ArrayList;

/**
 * 消息列表 of one message type, one page.
 */
public class MessageTypeListModel extends BaseModel {

    public DataBeanX data;

    public static class DataBeanX {

        public ArrayList<DataBean> data;

        public static class DataBean {

            public String sender_head_pic_url;
            public String sender_nickname;
            public String content;
            public long add_time;
            public boolean isAlreadyRead;
        }
    }
}
