/*
 * Shows a list of photo strings in a three-column grid. The adapter derives its cells from data,
 * adding one "+" cell at the end when showPlus() allows it. Taps on a photo, its delete mark or
 * the "+" cell are only reported to the delegate. Drags are also only reported, with a swapped
 * copy of the list, and nothing changes on screen until the caller passes new data to setData or
 * calls removeItem. Every setter except setSortable refreshes the adapter; sortable is only read
 * when a drag starts.
 */
package com.brarelix.novel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Grid of picked photos, three to a row, with a delete mark on each photo and a "+" cell while
 * fewer than the maximum are picked. Taps and (when sortable) drags go to the delegate.
 */
public class BGASortableNinePhotoLayout extends RecyclerView {

    /**
     * In the click callbacks, models is the layout's own data list, so changes the delegate makes
     * to it change what the grid holds.
     */
    public interface PhotoLayoutDelegate {
        void onClickAddPhoto(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeletePhoto(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickPhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        /**
         * models is a copy of the data with the item moved; the layout shows it once the delegate
         * hands it to setData.
         */
        void onPhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }

    private static final int SPAN_COUNT = 3;
    private static final int VIEW_TYPE_PHOTO = 0;
    private static final int VIEW_TYPE_PLUS = 1;

    /**
     * The list given to setData is kept by reference, so addMoreData and removeItem change the
     * caller's list, and getData returns that same list.
     */
    private ArrayList<String> data = new ArrayList<>();
    /**
     * Only decides whether the "+" cell shows; setData and addMoreData never trim the list to this
     * count.
     */
    private int maxItemCount = 9;
    private boolean editable = true;
    private boolean plusEnable = true;
    private boolean sortable;
    private boolean deleteDrawableOverlapQuarter;
    private PhotoLayoutDelegate delegate;
    private final PhotoAdapter adapter = new PhotoAdapter();
    /**
     * Pixel sizes computed once from dp in the constructor.
     */
    private final int itemSpacing;
    private final int deleteIconSize;

    public BGASortableNinePhotoLayout(@NonNull Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpacing = dp(4);
        deleteIconSize = dp(20);
        setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        setAdapter(adapter);
        // The helper supports dragging only; swipe flags are always 0, so onSwiped is never
        // reached.
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                // A value of 0 blocks the drag: sorting off, editing off, or the "+" cell itself.
                if (!sortable || !editable || viewHolder.getItemViewType() == VIEW_TYPE_PLUS) {
                    return 0;
                }
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder from, @NonNull ViewHolder to) {
                int fromPosition = from.getAdapterPosition();
                int toPosition = to.getAdapterPosition();
                // Refusing a drop onto the "+" cell keeps it last; with no delegate nothing could
                // apply the move, so the drag is refused.
                if (to.getItemViewType() == VIEW_TYPE_PLUS || delegate == null) {
                    return false;
                }
                // Swaps in a copy and leaves data untouched: for data [a, b, c], a move from 0 to
                // 2 hands the delegate [c, b, a], while the grid still shows [a, b, c] until
                // setData.
                ArrayList<String> moved = new ArrayList<>(data);
                Collections.swap(moved, fromPosition, toPosition);
                delegate.onPhotoItemExchanged(BGASortableNinePhotoLayout.this, fromPosition, toPosition, moved);
                // Returning true lets the drag go on, but the adapter gets no move notice here;
                // the cells only rearrange when setData refreshes them.
                return true;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(this);
    }

    /**
     * Converts dp to pixels and truncates, so 4dp at density 2.75 becomes 11 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setDelegate(PhotoLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setData(ArrayList<String> photos) {
        // A null list is replaced by a new empty one, so data is never null.
        data = photos == null ? new ArrayList<String>() : photos;
        adapter.notifyDataSetChanged();
    }

    public void addMoreData(ArrayList<String> photos) {
        if (photos != null) {
            data.addAll(photos);
            adapter.notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        // position must lie in 0..size-1, or ArrayList.remove throws IndexOutOfBoundsException.
        data.remove(position);
        adapter.notifyDataSetChanged();
    }

    public ArrayList<String> getData() {
        return data;
    }

    public void setMaxItemCount(int maxItemCount) {
        this.maxItemCount = maxItemCount;
        adapter.notifyDataSetChanged();
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        adapter.notifyDataSetChanged();
    }

    public void setPlusEnable(boolean plusEnable) {
        this.plusEnable = plusEnable;
        adapter.notifyDataSetChanged();
    }

    public void setSortable(boolean sortable) {
        // No refresh is needed, because getMovementFlags reads this flag at the start of each
        // drag.
        this.sortable = sortable;
    }

    /**
     * true: the delete mark sits a quarter over the photo's corner, the rest outside it; false: the
     * mark sits inside the corner.
     */
    public void setDeleteDrawableOverlapQuarter(boolean overlapQuarter) {
        this.deleteDrawableOverlapQuarter = overlapQuarter;
        adapter.notifyDataSetChanged();
    }

    private boolean showPlus() {
        // With maxItemCount 9, eight photos show a "+" cell (9 cells in all), and nine photos show
        // none.
        return editable && plusEnable && data.size() < maxItemCount;
    }

    /**
     * A cell as high as it is wide.
     */
    private static class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed as the height spec too, so each cell is exactly as tall as
            // its column is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private static class PhotoHolder extends ViewHolder {
        final ImageView photoView;
        final ImageView deleteView;

        PhotoHolder(View itemView, ImageView photoView, ImageView deleteView) {
            super(itemView);
            this.photoView = photoView;
            this.deleteView = deleteView;
        }
    }

    private class PhotoAdapter extends Adapter<PhotoHolder> {

        @Override
        public int getItemCount() {
            return showPlus() ? data.size() + 1 : data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position data.size() is the "+" cell, and that position exists only when
            // showPlus() added the extra cell.
            return position == data.size() ? VIEW_TYPE_PLUS : VIEW_TYPE_PHOTO;
        }

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            SquareLayout cell = new SquareLayout(context);
            cell.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
            cell.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView photoView = new ImageView(context);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The delete mark is created for every cell and hidden on the "+" cell, so both view
            // types share one holder class.
            ImageView deleteView = new ImageView(context);
            deleteView.setImageResource(android.R.drawable.ic_delete);
            cell.addView(deleteView, new FrameLayout.LayoutParams(deleteIconSize, deleteIconSize,
                    android.view.Gravity.TOP | android.view.Gravity.END));
            if (viewType == VIEW_TYPE_PLUS) {
                photoView.setScaleType(ImageView.ScaleType.CENTER);
                photoView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                photoView.setImageResource(android.R.drawable.ic_input_add);
                deleteView.setVisibility(GONE);
            }
            return new PhotoHolder(cell, photoView, deleteView);
        }

        @Override
        public void onBindViewHolder(@NonNull final PhotoHolder holder, int position) {
            FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) holder.photoView.getLayoutParams();
            // The inset is three quarters of the icon size: a 40 px icon gives 30 px top and right
            // margins, so only its 10 px inner corner lies over the photo.
            int inset = deleteDrawableOverlapQuarter ? deleteIconSize * 3 / 4 : 0;
            photoParams.topMargin = inset;
            photoParams.rightMargin = inset;
            // The params are set again so that the changed margins are laid out again.
            holder.photoView.setLayoutParams(photoParams);
            if (getItemViewType(position) == VIEW_TYPE_PLUS) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            // For the "+" cell the reported position is its adapter position,
                            // equal to data.size().
                            delegate.onClickAddPhoto(BGASortableNinePhotoLayout.this, v, holder.getAdapterPosition(), data);
                        }
                    }
                });
                // The "+" cell has no photo to load and no delete or item listener, so binding
                // stops here.
                return;
            }
            Glide.with(getContext()).load(data.get(position)).into(holder.photoView);
            // Visibility is set on every bind because recycled holders may come from a cell bound
            // while editing was different.
            holder.deleteView.setVisibility(editable ? VISIBLE : GONE);
            holder.deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than at bind time, so it follows
                    // later changes; NO_POSITION (-1) during a pending update fails the range
                    // check and is ignored.
                    int position = holder.getAdapterPosition();
                    if (delegate != null && position >= 0 && position < data.size()) {
                        delegate.onClickDeletePhoto(BGASortableNinePhotoLayout.this, v, position, data.get(position), data);
                    }
                }
            });
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (delegate != null && position >= 0 && position < data.size()) {
                        delegate.onClickPhotoItem(BGASortableNinePhotoLayout.this, v, position, data.get(position), data);
                    }
                }
            });
        }
    }
}
