/*
 * Response to the task status request. data gives the task's status, name and day counters, plus
 * detail. The seven members of detail are bound by @SerializedName to the JSON keys "1" through
 * "7", because those keys cannot be Java identifiers. All seven nested types share the same value,
 * name and type fields, yet they are distinct classes, so code that reads them must handle each
 * member separately.
 */
package com.brarelix.novel.module.user.model;

import com.brarelix.novel.data.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class TaskStatusModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public int status;
        public String name;
        public DetailBean detail;
        public int evolve_num;
        public int prev_day;
        public int day;

        public static class DetailBean {

            /**
             * Key "1" maps here. Gson leaves the member for any absent key null, so check each of
             * the seven before use.
             */
            @SerializedName("1")
            public _$1Bean _$1;
            @SerializedName("2")
            public _$2Bean _$2;
            @SerializedName("3")
            public _$3Bean _$3;
            @SerializedName("4")
            public _$4Bean _$4;
            @SerializedName("5")
            public _$5Bean _$5;
            @SerializedName("6")
            public _$6Bean _$6;
            @SerializedName("7")
            public _$7Bean _$7;

            /**
             * Has the same shape as the other six day types. Here value is a String, unlike the
             * int value in TaskFinishModel.
             */
            public static class _$1Bean {

                public String value;
                public String name;
                public int type;
            }

            public static class _$2Bean {

                public String value;
                public String name;
                public int type;
            }

            public static class _$3Bean {

                public String value;
                public String name;
                public int type;
            }

            public static class _$4Bean {

                public String value;
                public String name;
                public int type;
            }

            public static class _$5Bean {

                public String value;
                public String name;
                public int type;
            }

            public static class _$6Bean {

                public String value;
                public String name;
                public int type;
            }

            public static class _$7Bean {

                public String value;
                public String name;
                public int type;
            }
        }
    }
}
