/*
 * Fills a flow layout with one view per adapter item and keeps a set of selected positions that
 * taps toggle. setAdapter rebuilds the children and empties the selection, then gives each tag
 * view a click listener bound to its index; toggle updates the set and notifies both listeners.
 */
package com.brarelix.novel.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Flow layout of tags from a TagAdapter. A tap toggles the tag's position in the selected set,
 * reports the new set to the OnSelectListener and then the tap to the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    /**
     * Holds adapter indices, so the selection only has meaning for the adapter set last.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        // A new adapter starts over, and old indices would point at the wrong tags.
        removeAllViews();
        selectedPositions.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(tagView, position);
                }
            });
            addView(tagView);
        }
    }

    private void toggle(View tagView, int position) {
        // remove returns false when the position was absent, so one call either deselects or
        // selects; e.g. tapping tag 2 twice gives {2} and then {}.
        if (!selectedPositions.remove(position)) {
            selectedPositions.add(position);
        }
        if (onSelectListener != null) {
            // The listener gets a copy, so changing it cannot alter the layout's own selection.
            onSelectListener.onSelected(new HashSet<>(selectedPositions));
        }
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(tagView, position, this);
        }
    }
}
