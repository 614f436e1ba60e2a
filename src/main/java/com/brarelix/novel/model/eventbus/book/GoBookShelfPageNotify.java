package com.brarelix.novel.model.eventbus.book;

//    跳转到书架页面
public class GoBookShelfPageNotify {
}
