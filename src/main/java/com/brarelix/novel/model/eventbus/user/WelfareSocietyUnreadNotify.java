package com.brarelix.novel.model.eventbus.user;

// 福利社未读通知
public class WelfareSocietyUnreadNotify {

}
