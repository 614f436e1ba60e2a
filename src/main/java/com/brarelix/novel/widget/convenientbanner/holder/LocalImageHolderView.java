/*
 * Binds one banner page by finding its picture view once and loading a model's picture URL into
 * it. The constructor searches the inflated page depth-first for an ImageView. updateUI takes the
 * URL from either of two banner model types and hands it to Glide.
 */
package com.brarelix.novel.widget.convenientbanner.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarelix.novel.module.bookcontent.model.IndexDataModel;
import com.brarelix.novel.module.circle.model.BannerModel;
import com.bumptech.glide.Glide;

/**
 * Banner page showing the banner's picture; the page layout is an ImageView or holds one.
 */
public class LocalImageHolderView<T> {

    private final Context context;
    private final ImageView imageView;

    public LocalImageHolderView(Context context, View itemView) {
        this.context = context;
        this.imageView = findImageView(itemView);
    }

    /**
     * Depth-first in child order, so the first ImageView found wins; gives null when the tree
     * holds none.
     */
    private static ImageView findImageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void updateUI(T data) {
        String url = null;
        // Any other data type leaves url null.
        if (data instanceof BannerModel.DataBean) {
            url = ((BannerModel.DataBean) data).pic_url;
        } else if (data instanceof IndexDataModel.DataBeanX.BannersBean) {
            url = ((IndexDataModel.DataBeanX.BannersBean) data).pic_url;
        }
        // A page layout without an ImageView is bound to nothing.
        if (imageView != null) {
            Glide.with(context).load(url).into(imageView);
        }
    }
}
