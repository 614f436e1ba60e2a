package com.brarelix.novel.module.user.model;

import com.brarelix.novel.common.model.BaseModel;

/**
 * Carries only BaseModel fields.
 */
public class UpdateUserPicModel extends BaseModel {
}
