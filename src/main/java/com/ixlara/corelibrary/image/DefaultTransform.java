/*
 * Glide bitmap transformation that center-crops the source so it fills the requested size, scaling
 * until both sides cover the target and cutting off what overflows.
 */
package com.ixlara.corelibrary.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 默认位图变换（未设置圆角时）：居中裁剪填满目标尺寸
 */
public class DefaultTransform extends BitmapTransformation {
    /**
     * This id feeds both hashCode and the disk cache key, so changing it means images cached under
     * the old key no longer match.
     */
    private static final String ID = "com.ixlara.corelibrary.image.DefaultTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    /**
     * The transform has no parameters, so every instance counts as equal, which lets Glide's
     * caches match them.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DefaultTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
