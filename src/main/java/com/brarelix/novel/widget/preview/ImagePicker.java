/*
 * Collects a context, a start position and a copied list of picture URLs, then starts
 * ImagePreviewActivity with them as intent extras. show does nothing until there is a context and
 * at least one picture.
 */
package com.brarelix.novel.widget.preview;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the full-screen picture viewer: builder().with(context).setPosition(i).setImages(urls).show().
 */
public class ImagePicker {

    private Context context;
    private int position;
    private ArrayList<String> images = new ArrayList<>();

    public static ImagePicker builder() {
        return new ImagePicker();
    }

    public ImagePicker with(Context context) {
        this.context = context;
        return this;
    }

    public ImagePicker setPosition(int position) {
        this.position = position;
        return this;
    }

    public ImagePicker setImages(List<String> images) {
        // The list is copied, so later changes by the caller do not reach the viewer.
        this.images = new ArrayList<>(images);
        return this;
    }

    public void show() {
        if (context == null || images.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES, images);
        intent.putExtra(ImagePreviewActivity.EXTRA_POSITION, position);
        // Android requires a new task flag to start an activity from a context that is not an
        // activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
