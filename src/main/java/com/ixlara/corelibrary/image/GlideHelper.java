/*
 * Loads remote images into ImageViews through Glide. Callers build a Request with its setters and
 * into(view), then call display() or displayAsBitmap(), which route to displayImage or
 * displayBitmap. Those return without loading unless the context is alive, attach a listener, and
 * apply options that applyOptions assembles from the request. displayRgb uses a separate fixed
 * option set. clearDiskCache works apart from any request.
 */
package com.ixlara.corelibrary.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlideHelper {
    /**
     * Options for displayImage are only what applyOptions sets from the request, with no transform
     * or animation change.
     */
    private static RequestOptions baseOptions(Request request) {
        RequestOptions baseOptions = new RequestOptions();
        applyOptions(baseOptions, request);
        return baseOptions;
    }
    /**
     * Adds dontAnimate() and a transform on top of the shared options: the default transform when none was
     * set, otherwise RoundedCorners built from the corner value.
     */
    private static RequestOptions bitmapOptions(Request request) {
        RequestOptions bitmapOptions = new RequestOptions();
        applyOptions(bitmapOptions, request);
        bitmapOptions.dontAnimate();
        // 1000 is the sentinel meaning no corner was given. Any other value, including 0, becomes
        // the RoundedCorners radius: withTransform(12) yields RoundedCorners(12), and a radius of
        // exactly 1000 cannot be requested.
        if (request.transform == Request.DEFAULT_TRANSFORM)
            bitmapOptions.transform(new DefaultTransform());
        else
            bitmapOptions.transform(new RoundedCorners(request.transform));
        return bitmapOptions;
    }
    //默认图片
    @SuppressLint("CheckResult")
    public static void displayImage(Request request) {
        // A non-Activity context, such as the application context, is used as it is; an Activity
        // must still be alive.
        if (isContextAlive(request.context)) {
            RequestBuilder builder;
            // From API 26 the request manager's defaults disallow hardware bitmaps. Older versions
            // have no hardware bitmaps to exclude, so plain defaults are used.
            if (Build.VERSION.SDK_INT >= 26)
                builder = Glide.with(request.context).applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig()).load(request.url);
            else
                builder = Glide.with(request.context).load(request.url);
            // A listener given with withListener is used; otherwise NoopListener lets Glide's
            // default target handling run.
            if (request.listener != null)
                builder.listener(request.listener);
            else
                builder.listener(new NoopListener());
            builder.load(request.url);
            builder.apply(baseOptions(request));
            builder.into(request.view);
        }
    }

    //加载位图
    @SuppressLint("CheckResult")
    public static void displayBitmap(Request request) {
        if (isContextAlive(request.context)) {
            RequestBuilder builder;
            if (Build.VERSION.SDK_INT >= 26)
                builder = Glide.with(request.context).applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig()).load(request.url);
            else
                builder = Glide.with(request.context).load(request.url);
            // NoopListener is always attached here, so a listener set with withListener does not
            // reach bitmap loads.
            builder.listener(new NoopListener());
            builder.apply(bitmapOptions(request));
            builder.into(request.view);
        }
    }

    //加载默认图片
    public static void displayRgb(Request request) {
        if (isContextAlive(request.context)) {
            RequestBuilder builder;
            if (Build.VERSION.SDK_INT >= 26)
                builder = Glide.with(request.context).applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig()).load(request.url);
            else
                builder = Glide.with(request.context).load(request.url);

            builder.listener(new NoopListener());
            builder.load(request.url);
            // Only rgbOptions applies here. The request's size, placeholder, error and skipMemory
            // settings are not read on this path, and the memory cache is always skipped.
            builder.apply(rgbOptions());
            builder.into(request.view);
        }
    }

    private static void preload(Request request) {
        if (isContextAlive(request.context)) {

        }
    }

    /**
     * 清空图片缓存
     */
    public static boolean clearDiskCache(final Context context) {
        try {
            // Glide clears the disk cache only off the main thread, so on the main looper the
            // clear runs on a new thread. True is returned as soon as that thread starts, and
            // failures inside it do not change the result.
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                // Off the main thread the cache is cleared synchronously, so an exception reaches
                // the catch and the method returns false.
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returning false from both callbacks tells Glide the event was not consumed, so the target
     * still shows the loaded image or the error drawable.
     */
    public static class NoopListener implements RequestListener {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target,
                                    boolean isFirstResource) {

            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target,
                                       DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    }

    @SuppressLint("CheckResult")
    private static RequestOptions rgbOptions() {
        RequestOptions rgbOptions = new RequestOptions();
        rgbOptions.format(DecodeFormat.PREFER_RGB_565);
        rgbOptions.skipMemoryCache(true);
        return rgbOptions;
    }
    private static void applyOptions(RequestOptions options, Request request) {
        // Every request decodes as RGB_565. The cache, size, error and placeholder settings below
        // apply only when set, since 0 and false mean unset.
        options.format(DecodeFormat.PREFER_RGB_565);
        if (request.skipMemory)
            options.skipMemoryCache(true);
        // Both sizes must be nonzero to resize. withHeight(200) alone leaves width 0, so no
        // override is applied and Glide sizes the image by its defaults.
        if (request.width != 0 && request.height != 0)
            options.override(request.width, request.height);
        if (request.error != 0)
            options.error(request.error);
        if (request.placeholder != 0)
            options.placeholder(request.placeholder);
    }
    private static boolean isContextAlive(Context context) {
        if (context instanceof Activity)
            return isActivityAlive((Activity) context);
        return context != null;
    }
    private static boolean isActivityAlive(Activity activity) {
        // isDestroyed exists only from API 17, so older versions rely on isFinishing alone. The ||
        // short-circuits, so the newer call is never reached on them.
        return activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }
    /**
     * Mutable builder whose setters each return this for chaining. Loading starts only from
     * display() or displayAsBitmap().
     */
    public static class Request {
        int width;
        int height;
        ImageViewTarget target;
        File file;
        public byte[] bytes;

        /**
         * Drawable resource ids, where 0 means none and applyOptions skips them.
         */
        int placeholder;
        int error;
        int fallback;
        /**
         * Starts at the DEFAULT_TRANSFORM sentinel, so bitmap loads use DefaultTransform unless
         * withTransform gives a corner value.
         */
        int transform = Request.DEFAULT_TRANSFORM;
        //是否跳过内存缓存
        boolean skipMemory = true;

        Context context;
        String url;
        ImageView view;

        //private constructor
        private Request(Context context) {
            this.context = context;
        }

        public static Request of(Context context) {
            return new Request(context);
        }

        public Request withPlaceholder(int res) {
            this.placeholder = res;
            return this;
        }

        public Request withError(int res) {
            this.error = res;
            return this;
        }

        public Request withFallback(int res) {
            this.fallback = res;
            return this;
        }

        public Request withWidth(int width) {
            this.width = width;
            return this;
        }

        public Request withHeight(int height) {
            this.height = height;
            return this;
        }


        public Request withUrl(String url) {
            this.url = url;
            return this;
        }

        public void display() {
            displayImage(this);
        }

        public void displayAsBitmap() {
            displayBitmap(this);
        }

        public void preload() {
            GlideHelper.preload(this);
        }

        /**
         * The first underscore-digit match is the width and the second the height; a missing one
         * stays 0, and substring(1) drops the underscore that group() includes.
         * "a/pic_640_480.jpg" gives [640, 480], but "v_2/pic_640.jpg" gives [2, 640]. A run beyond
         * int range, such as _3000000000, makes Integer.valueOf throw NumberFormatException.
         */
        public static int[] parseSizes(String url) {
            int[] sizes = new int[2];
            if (!TextUtils.isEmpty(url)) {
                Pattern pattern = Pattern.compile("_(\\d)+");
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    String width = matcher.group();
                    sizes[0] = Integer.valueOf(width.substring(1, width.length()));
                }
                if (matcher.find()) {
                    String height = matcher.group();
                    sizes[1] = Integer.valueOf(height.substring(1, height.length()));
                }
            }
            return sizes;
        }

        private static final int DEFAULT_TRANSFORM = 1000;

        public Request withBytes(byte[] imgBytes) {
            this.bytes = imgBytes;
            return this;
        }

        public Request withListener(RequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Request withTransform(int transform) {
            this.transform = transform;
            return this;
        }

        public Request withSkipMemory(boolean skip) {
            this.skipMemory = skip;
            return this;
        }

        RequestListener listener;

        public Request withTarget(DrawableImageViewTarget target) {
            this.target = target;
            return this;
        }

        public Request into(ImageView imageView) {
            this.view = imageView;
            return this;
        }


    }

}
