package com.brarelix.novel.model.eventbus.user;

/**
 * A mobile number was bound to the account.
 */
public class BindPhoneSuccessNotify {

    private String phone;

    public BindPhoneSuccessNotify(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
