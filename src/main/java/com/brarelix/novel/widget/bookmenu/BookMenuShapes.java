/*
 * Builds rounded GradientDrawables through ReaderThemes.createShape in a given color, with a 14dp
 * or 48dp radius read from dimension resources and truncated to whole pixels, passed as the first
 * two arguments.
 */
package com.brarelix.novel.widget.bookmenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.brarelix.novel.R;
import com.ixlara.reader.guard.ReaderThemes;

public class BookMenuShapes {
    public static GradientDrawable getSmallCornerShape(Context context, int color) {
        int radius = (int) context.getResources().getDimension(R.dimen.dimen_14dp);
        return ReaderThemes.createShape(radius, radius, 0, 0, -1, color, 1);
    }

    public static GradientDrawable getLargeCornerShape(Context context, int color) {
        int radius = (int) context.getResources().getDimension(R.dimen.dimen_48dp);
        return ReaderThemes.createShape(radius, radius, 0, 0, -1, color, 1);
    }
}
