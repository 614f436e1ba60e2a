/*
 * Static shortcuts over GlideHelper.Request for common image loads. Most methods build a fresh
 * Request from the given context, URL and view and end in display() or displayAsBitmap(). They
 * therefore get the alive-context check, RGB_565 decoding and, unless a skip flag is passed, the
 * memory-cache skip that Request uses by default. Most use bg_img_default as both placeholder and
 * error drawable, and loadResource alone calls Glide directly.
 */
package com.ixlara.corelibrary.image;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.ixlara.corelibrary.R;

public class ImageLoader {
    public static void loadResource(Context context, @DrawableRes int drawableRes, ImageView imageView) {
        RequestBuilder builder;
        // From API 26 a fresh option set with disallowHardwareConfig() is applied before the model is set; older
        // versions load the resource with default options.
        if (Build.VERSION.SDK_INT >= 26)
            builder = Glide.with(context).applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig()).load(Integer.valueOf(drawableRes));
        else
            builder = Glide.with(context).load(Integer.valueOf(drawableRes));
        // Unlike the Request-based methods, this path has no alive-context check, no placeholder
        // and no memory-cache change.
        builder.into(imageView);
    }
    /**
     * imageSize sets only the height, and with the width left at 0 applyOptions adds no override.
     * For example, imageSize 200 produces the same options as loadSkipMemory.
     */
    public static void loadWithHeight(Context context, String url, ImageView imageView, int imageSize, boolean isSkipMemory) {
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withPlaceholder(R.drawable.bg_img_default)
                .withError(R.drawable.bg_img_default)
                .withHeight(imageSize)
                .withSkipMemory(isSkipMemory)
                .into(imageView).display();
    }
    /**
     * Mirrors loadWithHeight with the width instead; the height stays 0, so no override is
     * applied.
     */
    public static void loadWithWidth(Context context, String url, ImageView imageView, int imageSize, boolean isSkipMemory) {
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withPlaceholder(R.drawable.bg_img_default)
                .withError(R.drawable.bg_img_default)
                .withWidth(imageSize)
                .withSkipMemory(isSkipMemory)
                .into(imageView).display();
    }
    /**
     * Default drawables with the caller's cache choice and no resizing or transform.
     */
    public static void loadSkipMemory(Context context, String url, ImageView imageView, boolean isSkipMemory){
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withPlaceholder(R.drawable.bg_img_default)
                .withError(R.drawable.bg_img_default)
                .withSkipMemory(isSkipMemory)
                .into(imageView).display();
    }
    /**
     * Uses the game-type shape for both placeholder and error. The bitmap path adds dontAnimate
     * and, with no transform given, DefaultTransform.
     */
    public static void loadGameTypeBitmap(Context context, String url, ImageView imageView) {
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withPlaceholder(R.drawable.shape_game_type_bg)
                .withError(R.drawable.shape_game_type_bg)
                .into(imageView).displayAsBitmap();
    }
    /**
     * Nonzero sizes such as 300 and 200 make applyOptions call override(300, 200), while a 0 for
     * either turns resizing off. The memory cache is skipped by Request's default.
     */
    public static void loadWithWidthAndHeightBitmap(Context context, String url, ImageView imageView, int imageWidth, int imageHeight) {
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withPlaceholder(R.drawable.bg_img_default)
                .withError(R.drawable.bg_img_default)
                .withWidth(imageWidth)
                .withHeight(imageHeight)
                .into(imageView).displayAsBitmap();
    }
    /**
     * Default drawables, memory cache skipped, no size override.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withPlaceholder(R.drawable.bg_img_default)
                .withError(R.drawable.bg_img_default)
                .into(imageView).display();
    }
    /**
     * No placeholder is set, so the view shows none while loading, and bg_img_default appears only
     * on error. A corner of 1000 is the DefaultTransform sentinel rather than a radius.
     */
    public static void loadWithTransformBitmap(Context context, String url, ImageView imageView, int corner) {
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withError(R.drawable.bg_img_default)
                .withTransform(corner)
                .into(imageView).displayAsBitmap();
    }
    public static void loadWithListener(Context context, String url, boolean isSkipMemory, DrawableImageViewTarget listener) {
        GlideHelper.Request
                .of(context)
                .withTarget(listener)
                .withSkipMemory(isSkipMemory)
                .withUrl(url)
                .withPlaceholder(R.drawable.bg_img_default)
                .withError(R.drawable.bg_img_default)
                .preload();
    }
    /**
     * Non-bitmap counterpart of loadWithWidthAndHeightBitmap, with the same override rule but no
     * dontAnimate or transform.
     */
    public static void loadWithWidthAndHeight(Context context, String url, ImageView imageView, int imageWidth, int imageHeight) {
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withPlaceholder(R.drawable.bg_img_default)
                .withError(R.drawable.bg_img_default)
                .withWidth(imageWidth)
                .withHeight(imageHeight)
                .into(imageView).display();
    }
    /**
     * placeHolder serves as both the placeholder and the error drawable; passing 0 sets neither.
     */
    public static void loadWithPlaceholder(Context context, String url, ImageView imageView,int placeHolder){
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withPlaceholder(placeHolder)
                .withError(placeHolder)
                .into(imageView).display();
    }
    /**
     * Bitmap load with the corner transform where the caller decides whether to skip the memory
     * cache; the other bitmap helpers always skip it.
     */
    public static void loadWithTransformSkipBitmap(Context context, String url, ImageView view, int corner, boolean skipMemoryCache) {
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withPlaceholder(R.drawable.bg_img_default)
                .withError(R.drawable.bg_img_default)
                .withTransform(corner)
                .withSkipMemory(skipMemoryCache)
                .into(view).displayAsBitmap();
    }
    /**
     * Caller-chosen drawable for both placeholder and error plus the corner transform; the memory
     * cache stays skipped.
     */
    public static void loadWithPlaceholderTransformBitmap(Context context, String url, ImageView view, int corner, int placeHolder) {
        GlideHelper.Request
                .of(context)
                .withUrl(url)
                .withPlaceholder(placeHolder)
                .withError(placeHolder)
                .withTransform(corner)
                .into(view).displayAsBitmap();
    }
}
