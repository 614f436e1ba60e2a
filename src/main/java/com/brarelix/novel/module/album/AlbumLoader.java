package com.brarelix.novel.module.album;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image loading hook; the override sizes let callers request a decoded size for thumbnails.
 */
public interface AlbumLoader {

    /**
     * Load image.
     *
     * @param context   context, if you need.
     * @param imageView ImageView.
     * @param url       URL.
     */
    void loadImage(Context context, ImageView imageView, String url, int overrideWidth, int overrideHeight);

    /**
     * Load AlbumFile.
     *
     * @param context   context, if you need.
     * @param imageView ImageView.
     * @param albumFile AlbumFile.
     */
    void loadAlbumFile(Context context, ImageView imageView, AlbumFile albumFile, int overrideWidth, int overrideHeight);
}
