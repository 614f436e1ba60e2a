/*
 * Holds a nested data object whose single field is an integer gold_amount.
 */
package com.brarelix.novel.model;

import com.brarelix.novel.data.model.BaseModel;

public class UserAmountModel extends BaseModel {

    public DataBean data;


    public static class DataBean {

        public int gold_amount;

    }


}
