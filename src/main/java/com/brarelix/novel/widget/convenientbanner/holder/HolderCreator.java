package com.brarelix.novel.widget.convenientbanner.holder;

import android.view.View;

/**
 * Makes the holder of one banner page from the page view inflated from getLayoutId().
 */
public interface HolderCreator {

    LocalImageHolderView createHolder(View itemView);

    /**
     * Layout inflated for every page; createHolder receives the inflated view.
     */
    int getLayoutId();
}
