package com.brarelix.novel.module.circle.model;

import com.brarelix.novel.data.model.BaseModel;

import java.util.List;

/**
 * 广告位 / banner list: splash, bookshelf, book store and circle banners.
 */
public class BannerModel extends BaseModel {

    /**
     * One entry per banner. Null unless the response fills it.
     */
    public List<DataBean> data;

    public static class DataBean {

        /**
         * Picture shown for the banner.
         */
        public String pic_url;
        /**
         * A full URL, or an id or a "/?path=" link, depending on redirect_type.
         */
        public String link_url;
        /**
         * 1 web page, 2 story detail, 3 book list, 4 topic, 5 interactive novels.
         */
        public int redirect_type;
    }
}
