package com.brarelix.novel.model.eventbus.circle;

// 发布帖子后发送本订阅
public class PublishCircleSuccessNotify {
}
