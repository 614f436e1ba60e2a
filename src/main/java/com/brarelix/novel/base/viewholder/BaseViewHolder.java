package com.brarelix.novel.base.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Common base of the app's list view holders.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holds the item view as RecyclerView.ViewHolder does and adds no state.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
