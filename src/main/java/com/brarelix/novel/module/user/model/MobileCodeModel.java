/*
 * Response to an SMS code request; adds no fields to BaseModel.
 */
package com.brarelix.novel.module.user.model;

import com.brarelix.novel.data.model.BaseModel;

public class MobileCodeModel extends BaseModel {}
