/*
 * Response to finishing a task. data holds the reward entry with its name, type and value, plus
 * the exp and glod amounts.
 */
package com.brarelix.novel.module.user.model;

import com.brarelix.novel.data.model.BaseModel;

public class TaskFinishModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public int exp;
        public String name;
        public int type;
        public int value;
        public int glod;
    }
}
