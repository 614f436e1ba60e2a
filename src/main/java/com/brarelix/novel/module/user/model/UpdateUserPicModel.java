/*
 * Response model that adds no fields to BaseModel.
 */
package com.brarelix.novel.module.user.model;

import com.brarelix.novel.data.model.BaseModel;

public class UpdateUserPicModel extends BaseModel {
}
