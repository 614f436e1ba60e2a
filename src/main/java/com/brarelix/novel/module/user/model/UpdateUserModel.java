/*
 * Response to a profile edit; adds no fields to BaseModel.
 */
package com.brarelix.novel.module.user.model;

import com.brarelix.novel.data.model.BaseModel;

public class UpdateUserModel extends BaseModel {}
