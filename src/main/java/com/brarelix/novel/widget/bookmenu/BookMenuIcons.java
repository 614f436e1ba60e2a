/*
 * Supplies the book menu's drawables: day or night variants of the catalog, mode and mode-setting
 * icons, and download icons inflated from one vector resource with a caller-supplied theme. The
 * night-mode getters choose between two resources by the nightMode value alone. Each download
 * getter inflates ic_download through VectorDrawableCompat; the selector getters inflate it twice
 * and pass both results to ReaderThemes.makeStateDrawable.
 */
package com.brarelix.novel.widget.bookmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.brarelix.novel.R;
import com.ixlara.reader.guard.ReaderThemes;

public class BookMenuIcons {
    public static Drawable getCatalogIcon(Context context, int nightMode) {
        // Only nightMode 1 selects the night drawable; 0 or any other value returns the normal
        // one.
        return nightMode == 1 ? context.getResources().getDrawable(R.drawable.ic_book_menu_catalog_night) :
                context.getResources().getDrawable(R.drawable.ic_book_menu_catalog_normal);
    }

    /**
     * Same rule as getCatalogIcon: only 1 picks the night resource.
     */
    public static Drawable getModeIcon(Context context, int nightMode) {
        return nightMode == 1 ? context.getResources().getDrawable(R.drawable.ic_book_menu_mode_night) :
                context.getResources().getDrawable(R.drawable.ic_book_menu_mode_normal);
    }

    /**
     * Same rule as getCatalogIcon: only 1 picks the night resource.
     */
    public static Drawable getModeSettingIcon(Context context, int nightMode) {
        return nightMode == 1 ? context.getResources().getDrawable(R.drawable.ic_book_menu_mode_setting_night) :
                context.getResources().getDrawable(R.drawable.ic_book_menu_mode_setting_normal);
    }

    public static StateListDrawable getDownloadSelectorPrimary(Context context, Resources.Theme theme) {
        // The theme resolves theme attributes inside the vector, and VectorDrawableCompat.create
        // returns null if the resource cannot be inflated, so either argument passed on can be
        // null.
        final Drawable normal = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        // A second inflation gives the selected state its own drawable object instead of reusing
        // normal.
        final Drawable selected = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        // ReaderThemes.makeStateDrawable combines the two into the returned StateListDrawable.
        return ReaderThemes.makeStateDrawable(normal, selected);
    }

    public static StateListDrawable getDownloadSelectorSecondary(Context context, Resources.Theme theme) {
        // Built the same way as getDownloadSelectorPrimary, from two inflations of ic_download.
        final Drawable normal = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        final Drawable selected = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        return ReaderThemes.makeStateDrawable(normal, selected);
    }

    public static StateListDrawable getDownloadSelectorTertiary(Context context, Resources.Theme theme) {
        // Built the same way as getDownloadSelectorPrimary, from two inflations of ic_download.
        final Drawable normal = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        final Drawable selected = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        return ReaderThemes.makeStateDrawable(normal, selected);
    }

    public static StateListDrawable getDownloadSelectorQuaternary(Context context, Resources.Theme theme) {
        // Built the same way as getDownloadSelectorPrimary, from two inflations of ic_download.
        final Drawable normal = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        final Drawable selected = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        return ReaderThemes.makeStateDrawable(normal, selected);
    }


    public static Drawable getDownloadIconPrimary(Context context, Resources.Theme theme) {
        // One themed inflation of ic_download per call, or null if inflation fails.
        return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
    }

    public static Drawable getDownloadIconSecondary(Context context, Resources.Theme theme) {
        // Same single themed inflation as getDownloadIconPrimary.
        return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
    }

    public static Drawable getDownloadIconTertiary(Context context, Resources.Theme theme) {
        // Same single themed inflation as getDownloadIconPrimary.
        return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
    }

    public static Drawable getDownloadIconQuaternary(Context context, Resources.Theme theme) {
        // Same single themed inflation as getDownloadIconPrimary.
        return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
    }

    public static StateListDrawable getDownloadSelectorQuinary(Context context, Resources.Theme theme) {

        // Built the same way as getDownloadSelectorPrimary, from two inflations of ic_download.
        final Drawable normal = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        final Drawable selected = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        return ReaderThemes.makeStateDrawable(normal, selected);
    }

    public static StateListDrawable getDownloadSelectorSenary(Context context, Resources.Theme theme) {
        // Built the same way as getDownloadSelectorPrimary, from two inflations of ic_download.
        final Drawable normal = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        final Drawable selected = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        return ReaderThemes.makeStateDrawable(normal, selected);
    }

    public static StateListDrawable getDownloadSelectorSeptenary(Context context, Resources.Theme theme) {

        // Built the same way as getDownloadSelectorPrimary, from two inflations of ic_download.
        final Drawable normal = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        final Drawable selected = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, theme);
        return ReaderThemes.makeStateDrawable(normal, selected);
    }
}
