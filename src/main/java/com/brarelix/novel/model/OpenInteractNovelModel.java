/*
 * Adds no fields or behaviour; it only names a BaseModel subtype.
 */
package com.brarelix.novel.model;

import com.brarelix.novel.data.model.BaseModel;

public class OpenInteractNovelModel extends BaseModel {
}
