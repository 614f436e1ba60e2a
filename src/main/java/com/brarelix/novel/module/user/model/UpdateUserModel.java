package com.brarelix.novel.module.user.model;

import com.brarelix.novel.common.model.BaseModel;

/**
 * Response to a profile edit; it carries only BaseModel fields.
 */
public class UpdateUserModel extends BaseModel {}
