package com.brarelix.novel.util;

import android.app.Activity;
import android.widget.ImageView;

import com.brarelix.novel.R;
import com.ixlara.corelibrary.image.GlideHelper;
import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Supplies image loading to the picker library; both display methods load the same way, showing the default
 * image while loading and on failure. The width and height arguments are ignored.
 */
public class ImagePickerImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        GlideHelper.Request.of(activity).withUrl(path).withPlaceholder(R.drawable.ic_default_image).withError(R.drawable.ic_default_image)
                .into(imageView).display();
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        GlideHelper.Request.of(activity).withUrl(path).withPlaceholder(R.drawable.ic_default_image).withError(R.drawable.ic_default_image)
                .into(imageView).display();
    }

    @Override
    public void clearMemoryCache() {
    }
}
