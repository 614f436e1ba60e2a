/*
 * Response to logout; holds nothing beyond what BaseModel declares.
 */
package com.brarelix.novel.module.user.model;

import com.brarelix.novel.data.model.BaseModel;

public class LogoutModel extends BaseModel {}
