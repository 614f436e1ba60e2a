package com.brarelix.novel.model.eventbus.book;

// 刷新书架页面
public class RefreshBookShelfListNotify {
}
