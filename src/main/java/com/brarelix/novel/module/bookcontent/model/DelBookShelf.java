package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 移除书架
 */
public class DelBookShelf extends BaseModel {

}
