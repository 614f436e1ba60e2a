package com.brarelix.novel.model.eventbus.user;

// 退出登录
public class LogoutSuccessNotify {
}
