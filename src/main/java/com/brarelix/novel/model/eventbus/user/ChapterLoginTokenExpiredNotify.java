package com.brarelix.novel.model.eventbus.user;

// 章节页 token 失效
public class ChapterLoginTokenExpiredNotify {
}
