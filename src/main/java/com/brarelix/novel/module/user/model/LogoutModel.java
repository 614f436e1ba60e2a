package com.brarelix.novel.module.user.model;

import com.brarelix.novel.common.model.BaseModel;

/**
 * Response to a logout request; it carries only BaseModel fields.
 */
public class LogoutModel extends BaseModel {}
