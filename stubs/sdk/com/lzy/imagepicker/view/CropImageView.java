// Stand-in for lzy ImagePicker (com.lzy.imagepicker.view.CropImageView, not served): only the crop
// frame style the app sets.
package com.lzy.imagepicker.view;

/**
 * Not a View in this stub, unlike the library's CropImageView, which is an ImageView.
 */
public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
