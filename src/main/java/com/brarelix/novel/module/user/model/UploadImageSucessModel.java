/*
 * Response to avatar upload. data holds the stored image's relative and absolute paths.
 */
package com.brarelix.novel.module.user.model;

import com.brarelix.novel.data.model.BaseModel;

public class UploadImageSucessModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public String relative_path;
        public String absolute_path;
    }
}
