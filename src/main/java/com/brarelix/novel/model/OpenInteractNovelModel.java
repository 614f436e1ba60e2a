package com.brarelix.novel.model;

import com.brarelix.novel.net.base.BaseModel;

/**
 * Adds no fields; only what BaseModel carries is read.
 */
public class OpenInteractNovelModel extends BaseModel {
}
