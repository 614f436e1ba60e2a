package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 消息分组 response.
 */
public class MessageTypeDataModel extends BaseModel {
}
