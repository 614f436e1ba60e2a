// Stand-in for lzy ImagePicker (com.lzy.imagepicker.bean.ImageItem, not served): one picked picture.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Equality here is object identity, unlike the library's ImageItem, which compares path and add
 * time.
 */
public class ImageItem implements Serializable {

    public String path;
}
