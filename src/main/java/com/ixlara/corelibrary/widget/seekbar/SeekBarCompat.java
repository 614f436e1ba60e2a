/*
 * SeekBar whose progress and track colors are set as single-color tint lists that cover every
 * state.
 */
package com.ixlara.corelibrary.widget.seekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.SeekBar;

/**
 * 可设置进度色与底色的 SeekBar
 */
@SuppressLint("AppCompatCustomView")
public class SeekBarCompat extends SeekBar {

    public SeekBarCompat(Context context) {
        super(context);
    }

    public void setProgressColor(int color) {
        // ColorStateList.valueOf wraps one color as a list for all states; setProgressTintList
        // needs API 21.
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setProgressBackgroundColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }
}
