/*
 * Plain data holder for a list of chapters: total, from, to and is_vip sit beside the nested data
 * list, which has one DataBean per chapter.
 */
package com.brarelix.novel.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.ArrayList;

public class ChapterListModel extends BaseModel {
    public DataBeanX data;

    public static class DataBeanX {
        public int total;
        public int from;
        public int to;
        public ArrayList<DataBean> data;
        public int is_vip;

        public static class DataBean {
            public String id;
            public String name;
            public int length;
            public int free;
            public int order;
            public int price;
            public int recommended;
            public String published_at;
            /**
             * isReadingNow and isReaded start false on each new DataBean; nothing in this class
             * sets them.
             */
            public boolean isReadingNow = false;
            public boolean isReaded = false;
        }
    }
}
