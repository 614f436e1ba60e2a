/*
 * Bitmap paired with one of three scale codes; the constructor and setScaleType accept any int
 * without checking it against SCALE_NONE, SCALE_FIT or SCALE_FILL.
 */
package com.ixlara.reader.model.element;

import android.graphics.Bitmap;

public class ImageBlock {
    public static final int SCALE_NONE = 0x00;
    public static final int SCALE_FIT = 0x01;
    public static final int SCALE_FILL = 0x02;
    private int scaleType;
    /**
     * The bitmap reference is kept as given; this class never copies or recycles it.
     */
    private Bitmap bitmap;

    public ImageBlock(int scaleType, Bitmap bitmap) {
        this.scaleType = scaleType;
        this.bitmap = bitmap;
    }

    public void setScaleType(int value) {
        this.scaleType = value;
    }

    public int getScaleType() {
        return this.scaleType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap value) {
        this.bitmap = value;
    }
}
