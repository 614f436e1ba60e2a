/*
 * Response to feedback submission; adds no fields beyond BaseModel.
 */
package com.brarelix.novel.module.user.model;

import com.brarelix.novel.data.model.BaseModel;

public class FeedbackModel extends BaseModel {}
