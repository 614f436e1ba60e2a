/*
 * Response holder for the message groups: data lists each group as an int message_type.
 */
package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.ArrayList;

/**
 * 消息分组 response.
 */
public class MessageTypeDataModel extends BaseModel {
    public ArrayList<DataBean> data;

    public static class DataBean {
        public int message_type;
    }
}
