package com.brarelix.novel.module.bookcontent.model;

import com.brarelix.novel.data.model.BaseModel;

/**
 * 记录阅读时长
 */
public class ReportReadNovelTime extends BaseModel {

}
