package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 发表评论 response; only code and msg are read.
 */
public class SendCommentForTopicModel extends BaseModel {
}
