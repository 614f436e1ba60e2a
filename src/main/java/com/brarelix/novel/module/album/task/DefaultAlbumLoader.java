package com.brarelix.novel.module.album.task;

import android.content.Context;
import android.widget.ImageView;

import com.brarelix.novel.module.album.AlbumFile;
import com.brarelix.novel.module.album.AlbumLoader;
import com.bumptech.glide.Glide;

/**
 * Loads album thumbnails with Glide, decoded at the requested size when one is given.
 */
public class DefaultAlbumLoader implements AlbumLoader {

    private static DefaultAlbumLoader instance;

    public static AlbumLoader getInstance() {
        if (instance == null) {
            instance = new DefaultAlbumLoader();
        }
        return instance;
    }

    private DefaultAlbumLoader() {
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int overrideWidth, int overrideHeight) {
        if (overrideWidth > 0 && overrideHeight > 0) {
            Glide.with(context).load(url).override(overrideWidth, overrideHeight).centerCrop().into(imageView);
        } else {
            Glide.with(context).load(url).into(imageView);
        }
    }

    @Override
    public void loadAlbumFile(Context context, ImageView imageView, AlbumFile albumFile, int overrideWidth, int overrideHeight) {
        loadImage(context, imageView, albumFile.getPath(), overrideWidth, overrideHeight);
    }
}
