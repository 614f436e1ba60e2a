/*
 * Supplies reader colors, selector drawables and stored reading settings as static helpers. Each
 * color method reads a resource through the application context from BaseApplication. Those that
 * branch on theme use the night resource only when theme equals 1; every other value gets the day
 * one. The drawable and color-list builders depend on Android choosing the first state entry that
 * matches, so entry order decides the result. The settings methods write and read values in
 * AppPreferences under fixed book_menu keys, and each getter turns a missing value into its own
 * default.
 */
package com.ixlara.reader.guard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.ixlara.corelibrary.BaseApplication;
import com.ixlara.corelibrary.utils.AppPreferences;
import com.ixlara.reader.R;

public class ReaderThemes {

    public static int fontColor(int theme) {
        Resources resources = BaseApplication.getInstance().getContext().getResources();
        int color = resources.getColor(R.color.font_color);
        if(theme == 1) {
            color = resources.getColor(R.color.font_color_dark);
        }
        return color;
    }
    public static int deepBlueTransparent(){
        Resources resources = BaseApplication.getInstance().getContext().getResources();
        return resources.getColor(R.color.reader_deep_blue_transparent);
    }
    public static int tipColor(int theme) {
        int color;
        Resources resources = BaseApplication.getInstance().getContext().getResources();
        color = resources.getColor(R.color.font_tip_color);
        if(theme == 1) {
            color = resources.getColor(R.color.reader_gray_night);
        }
        return color;
    }
    public static int backgroundColor(int theme) {
        int color;
        Resources resources = BaseApplication.getInstance().getContext().getResources();
        // Outside theme 1 this returns the same font_tip_color resource that tipColor uses for its
        // day color.
        color = resources.getColor(R.color.font_tip_color);
        if(theme == 1) {
            color = resources.getColor(R.color.reader_night);
        }
        return color;
    }

    public static int mainTextColor(int theme){
        Resources resources = BaseApplication.getInstance().getContext().getResources();
        int color = resources.getColor(R.color.main_text_black_color);
        if(theme==1){
            color = resources.getColor(R.color.main_text_color_night);
        }
        return color;
    }
    public static int mainTextGrayColor(int theme){
        Resources resources = BaseApplication.getInstance().getContext().getResources();
        int color = resources.getColor(R.color.main_text_gray_color);
        if(theme==1){
            color = resources.getColor(R.color.main_text_color_night);
        }
        return color;
    }
    public static int deepBlue(int theme) {
        Resources resources = BaseApplication.getInstance().getContext().getResources();
        int color;
        color = resources.getColor(R.color.reader_deep_blue);
        return color;
    }

    public static int deepBlue() {
        Resources resources = BaseApplication.getInstance().getContext().getResources();
        int color;
        color = resources.getColor(R.color.reader_deep_blue);
        return color;
    }

    /**
     * Checking the three flags case by case, base shows only when the view is not focused, not
     * selected and not pressed. Every other combination reaches one of the later entries and shows
     * select. A negative attribute means "this state must be off".
     */
    public static StateListDrawable makeStateDrawable(Drawable base, Drawable select) {
        StateListDrawable background = new StateListDrawable();
        int[] state1 = new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected,
                -android.R.attr.state_pressed };
        background.addState(state1, base);
        int[] state2 = new int[] { -android.R.attr.state_focused, android.R.attr.state_selected,
                -android.R.attr.state_pressed };
        background.addState(state2, select);
        int[] state3 = new int[] { android.R.attr.state_focused, -android.R.attr.state_selected,
                -android.R.attr.state_pressed };
        background.addState(state3, select);
        int[] state4 = new int[] { android.R.attr.state_focused, android.R.attr.state_selected,
                -android.R.attr.state_pressed };
        background.addState(state4, select);
        int[] state5 = new int[] { android.R.attr.state_selected, android.R.attr.state_pressed };
        background.addState(state5, select);

        // Catches any pressed state not matched above, such as focused and pressed without
        // selected.
        int[] state6 = new int[] { android.R.attr.state_pressed };
        background.addState(state6, select);
        return background;
    }

    /**
     * Unlike makeStateDrawable, a view that is focused or selected but not pressed matches neither
     * entry.
     */
    public static StateListDrawable makePressedSelector(Drawable base,Drawable pressed){
        StateListDrawable background = new StateListDrawable();
        int[] state1 = new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected,
                -android.R.attr.state_pressed };
        background.addState(state1, base);

        int[] state2 = new int[] { android.R.attr.state_pressed };
        background.addState(state2, pressed);
        return background;
    }

    public static StateListDrawable makeSelectorBackground(int col) {

        Context context = BaseApplication.getInstance().getContext();
        Resources resources = context.getResources();
        // Sizes are in dp converted to pixels for the current density, so the stroke is 1dp and
        // the corners are 4dp on every screen.
        int strokeWidth = ReaderUtils.dpToPx(context, 1f);
        int roundRadius = ReaderUtils.dpToPx(context, 4);
        int strokeColor = resources.getColor(R.color.reader_deep_blue);
        // Despite its name, this gray is used as the stroke of the unselected background, not as a
        // fill.
        int fillColor = Color.parseColor("#d9d9d9");

        // Both drawables share the fill col and the corner radius. They differ only in stroke
        // color: gray when idle, deep blue when selected, focused or pressed.
        GradientDrawable base = new GradientDrawable();

        base.setColor(col);
        base.setCornerRadius(roundRadius);
        base.setStroke(strokeWidth, fillColor);
        //选中后的背景
        GradientDrawable select = new GradientDrawable();
        select.setColor(col);
        select.setCornerRadius(roundRadius);
        select.setStroke(strokeWidth, strokeColor);

        StateListDrawable background = new StateListDrawable();
        // Same state table as makeStateDrawable, so only the all-off state uses base.
        int[] state1 = new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected,
                -android.R.attr.state_pressed };
        background.addState(state1, base);
        int[] state2 = new int[] { -android.R.attr.state_focused, android.R.attr.state_selected,
                -android.R.attr.state_pressed };
        background.addState(state2, select);
        int[] state3 = new int[] { android.R.attr.state_focused, -android.R.attr.state_selected,
                -android.R.attr.state_pressed };
        background.addState(state3, select);
        int[] state4 = new int[] { android.R.attr.state_focused, android.R.attr.state_selected,
                -android.R.attr.state_pressed };
        background.addState(state4, select);
        int[] state5 = new int[] { android.R.attr.state_selected, android.R.attr.state_pressed };
        background.addState(state5, select);

        int[] state6 = new int[] { android.R.attr.state_pressed };
        background.addState(state6, select);

        return background;
    }

    /**
     * The size and the slider progress are stored under separate keys and are not checked against
     * each other.
     */
    public static void saveTextSize(int textSize, int progress) {
        AppPreferences.putInt("book_menu_text_size", textSize);
        AppPreferences.putInt("book_menu_text_size_progress", progress);
    }

    public static int getTextSize() {
        // A missing key and a stored -1 both give the default 4, so saving -1 resets the size.
        int theme = AppPreferences.getInt("book_menu_text_size", -1);
        if(theme == -1) {
            theme = 4;
        }
        return theme;
    }

    public static void saveSpacingSize(int spacingSize) {
        AppPreferences.putInt("book_menu_spacing_size", spacingSize);
    }

    public static int getSpacingSize() {
        int theme = AppPreferences.getInt("book_menu_spacing_size", -1);
        if(theme == -1) {
            theme = 0;
        }
        return theme;
    }

    public static void saveTheme(int theme) {
        AppPreferences.putInt("book_menu_theme", theme);
    }

    public static int getTheme() {
        // The default is applied twice. A missing key returns 22 directly, and an explicitly
        // stored -1 is also mapped to 22.
        int theme = AppPreferences.getInt("book_menu_theme", 22);
        if(theme == -1) {
            theme = 22;
        }
        return theme;
    }

    public static void saveBookMenuLight(int light) {
        AppPreferences.putInt("book_menu_light", light);
    }

    public static void saveFontType(int fontType) {
        AppPreferences.putInt("book_menu_font_type", fontType);
    }

    public static int getFontType() {
        int theme = AppPreferences.getInt("book_menu_font_type", -1);
        if(theme == -1) {
            theme = 0;
        }
        return theme;
    }

    public static void saveFlipType(int flipType) {
        AppPreferences.putInt("book_menu_flip_type", flipType);
    }

    /**
     * When nothing is stored, the flip type is 1, unlike the other settings here, which fall back
     * to 0.
     */
    public static int getFlipType() {
        int theme = AppPreferences.getInt("book_menu_flip_type", -1);
        if(theme == -1) {
            theme = 1;
        }
        return theme;
    }


    public static void saveEyesMode(int eyesMode) {
        AppPreferences.putInt("book_menu_eyes_mode", eyesMode);
    }

    /**
     * No -1 check here, so a stored -1 is returned as is.
     */
    public static int getEyesMode() {
        return AppPreferences.getInt("book_menu_eyes_mode", 0);
    }

    /**
     * The sentinels are -1. Width or height at -1 skips setSize. A strokeColor of -1 skips the
     * stroke, which also means an opaque white stroke (0xFFFFFFFF equals -1) can't be requested.
     */
    public static GradientDrawable createShape(int width,int height,int strokeWidth,int roundRadius,int strokeColor,int fillColor,int shape){
        GradientDrawable mShape = new GradientDrawable();
        mShape.setShape(shape);
        // roundRadius is applied through setGradientRadius, and only for non-oval shapes.
        if(shape!=GradientDrawable.OVAL)
            mShape.setGradientRadius(roundRadius);
        if(width!=-1 && height!=-1){
            mShape.setSize(width,height);
        }
        if(strokeColor!=-1){
            mShape.setStroke(strokeWidth, strokeColor);
        }

        mShape.setColor(fillColor);
        return mShape;
    }

    public static ColorStateList makeColorStateList(int normol,int selected){
        // Entries are matched in order. Selected, pressed, checked or focused each give the
        // selected color. The final {0} entry matches any state, so it supplies normol as the
        // fallback.
        int[][] states = {
                new int[] { android.R.attr.state_selected },
                new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_checked },
                new int[] { android.R.attr.state_focused },
                new int[] {0}
        };
        int[] colors = new int[] { selected, selected,selected,selected, normol };
        return new ColorStateList(states,colors);
    }

    public static void saveLightWithSys(boolean b){
        AppPreferences.putBoolean("book_menu_light_with_sys",b);
    }

}
