package com.brarelix.novel.module.circle.model;

/**
 * A picture compressed before upload; url is the path of the compressed file.
 */
public class CompressModel {

    /**
     * Holds a local file path, despite the name url.
     */
    public String url;
}
