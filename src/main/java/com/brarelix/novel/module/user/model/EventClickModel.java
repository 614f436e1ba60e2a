package com.brarelix.novel.module.user.model;

import com.brarelix.novel.common.model.BaseModel;

/**
 * Response to a click report; it carries only BaseModel fields.
 */
public class EventClickModel extends BaseModel {
}
