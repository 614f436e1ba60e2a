/*
 * Wraps the response to a payment check; data.is_pay carries the result as an int.
 */
package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 用户是否支付
 */
public class UserIsPayModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public int is_pay;
    }
}
