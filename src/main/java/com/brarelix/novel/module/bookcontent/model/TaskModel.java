/*
 * Describes a task list response: tasks sit at data.data, and each task's detail holds up to seven
 * levels read from JSON keys "1" to "7".
 */
package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 任务
 */
public class TaskModel extends BaseModel {

    public DataBeanX data;

    public static class DataBeanX {
        /**
         * The task list is nested twice, so it is read as data.data.
         */
        public List<DataBean> data;

        public static class DataBean {

            public int status;
            public int task_id;
            public String name;
            public int day;
            public int prev_day;
            public DetailBean detail;
            public int evolve_num;
            public String reward_name;

            public static class DetailBean {

                @SerializedName("1")
                public Level1Bean level1;
                @SerializedName("2")
                public Level2Bean level2;
                @SerializedName("3")
                public Level3Bean level3;
                @SerializedName("4")
                public Level4Bean level4;
                @SerializedName("5")
                public Level5Bean level5;
                @SerializedName("6")
                public Level6Bean level6;
                @SerializedName("7")
                public Level7Bean level7;

                /**
                 * All seven level classes have the same three fields, value, name and type, but
                 * they are distinct classes, so code cannot loop over them as one type and must
                 * read each field by name.
                 */
                public static class Level1Bean {

                    public int value;
                    public String name;
                    public int type;
                }

                public static class Level2Bean {

                    public int value;
                    public String name;
                    public int type;
                }

                public static class Level3Bean {

                    public int value;
                    public String name;
                    public int type;
                }

                public static class Level4Bean {

                    public int value;
                    public String name;
                    public int type;
                }

                public static class Level5Bean {

                    public int value;
                    public String name;
                    public int type;
                }

                public static class Level6Bean {

                    public int value;
                    public String name;
                    public int type;
                }

                public static class Level7Bean {

                    public int value;
                    public String name;
                    public int type;
                }
            }
        }
    }
}
