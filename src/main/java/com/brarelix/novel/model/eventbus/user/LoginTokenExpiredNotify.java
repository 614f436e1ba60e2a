package com.brarelix.novel.model.eventbus.user;

// 用户的token失效
public class LoginTokenExpiredNotify {
}
