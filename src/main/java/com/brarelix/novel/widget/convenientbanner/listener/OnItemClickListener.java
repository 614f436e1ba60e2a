package com.brarelix.novel.widget.convenientbanner.listener;

/**
 * Click on a banner page; position is the index in the page data.
 */
public interface OnItemClickListener {
    /**
     * position is in 0..size-1, whichever round of the endless pager was tapped.
     */
    void onItemClick(int position);
}
