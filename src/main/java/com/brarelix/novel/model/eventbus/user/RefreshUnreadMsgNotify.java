package com.brarelix.novel.model.eventbus.user;

// 刷新未读消息
public class RefreshUnreadMsgNotify {
}
