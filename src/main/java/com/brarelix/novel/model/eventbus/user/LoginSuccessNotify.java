package com.brarelix.novel.model.eventbus.user;

/**
 * Login finished; carries the new session token.
 */
public class LoginSuccessNotify {

    private String token;

    public LoginSuccessNotify(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
