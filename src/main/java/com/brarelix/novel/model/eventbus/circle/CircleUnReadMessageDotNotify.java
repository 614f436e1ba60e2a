package com.brarelix.novel.model.eventbus.circle;

// 圈子未读消息红点
public class CircleUnReadMessageDotNotify {
}
