package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 删除帖子 response; only code and msg are read.
 */
public class DeleteTopicModel extends BaseModel {
}
