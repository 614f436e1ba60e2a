/*
 * Response to the personal info request. data holds the user profile, the task and sign flags, a
 * login flag and the gold balances.
 */
package com.brarelix.novel.module.user.model;

import com.brarelix.novel.data.model.BaseModel;

public class UserModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public UserInfoBean user_info;
        public int task_status;
        public int sign_status;
        public int is_login;
        public AmountBean amount;

        public static class UserInfoBean {

            public String user_id;
            public int user_code;
            public String nickname;
            public String mobile;
            public int birthday_time;
            public int sex;
            public String headimgurl;
            public int type;
            public int level;
            public String level_nickname;
            public String level_next_exp;
            public int user_level_exp;
            public int member_days_remaining;
            /**
             * Declared long, the only long in this model, while birthday_time and the other
             * time-like fields are ints.
             */
            public long member_over_time;
        }

        public static class AmountBean {

            public int gold_amount;
            public int pay_gold_amount;
        }
    }
}
