/*
 * Decodes an image file at full size into a bitmap with BitmapFactory, using no sampling.
 */
package com.ixlara.corelibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 读取本地图片
 */
public class BitmapUtils {

    /**
     * 解码失败或文件不存在时返回 null
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
