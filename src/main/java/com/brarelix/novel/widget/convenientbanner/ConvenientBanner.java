/*
 * Pages an endless ring of banner pictures built from a HolderCreator, with optional indicator
 * dots and optional automatic turning. setPages installs an adapter whose count is the data size
 * times LOOP_ROUNDS and starts the pager midway, so each adapter position maps back to a data
 * index by modulo. Page changes and setPageIndicator both end in updateIndicator, which re-images
 * every dot from getCurrentPosition. startTurning posts a self-reposting task on a main-thread
 * handler, and dispatchTouchEvent pauses and resumes it around a touch.
 */
package com.brarelix.novel.widget.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarelix.novel.widget.convenientbanner.holder.HolderCreator;
import com.brarelix.novel.widget.convenientbanner.holder.LocalImageHolderView;
import com.brarelix.novel.widget.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless banner: pages the data round and round, turns on by itself every few seconds after
 * startTurning(), and marks the current page in a row of indicator dots.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum Alignment {
        CENTER_HORIZONTAL
    }

    /**
     * Milliseconds before the first automatic turn and between each later one.
     */
    static final long TURNING_INTERVAL = 3000;
    /**
     * Rounds of the data the pager can be swiped through in either direction.
     */
    private static final int LOOP_ROUNDS = 1000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final List<ImageView> indicatorViews = new ArrayList<>();
    /**
     * Bound to the main looper, so turningTask always runs on the UI thread where the pager lives.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<T> datas = new ArrayList<>();
    private HolderCreator holderCreator;
    private int[] indicatorIds;
    private OnItemClickListener onItemClickListener;
    /**
     * True while turningTask is scheduled; a touch-down clears only this flag, which is how a
     * paused banner differs from a stopped one.
     */
    private boolean turning;
    /**
     * Set only by startTurning and cleared only by stopTurning; dispatchTouchEvent reads it to
     * decide whether a lifted finger resumes turning.
     */
    private boolean canTurn;

    private final Runnable turningTask = new Runnable() {
        @Override
        public void run() {
            // With one item or none there are no extra rounds to advance into, so the chain stops
            // reposting; a false turning flag also ends it after a pause.
            if (turning && datas.size() > 1) {
                // Moves forward one adapter position only; getCurrentPosition folds it back, e.g.
                // position 2003 with 4 items is item 3.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, TURNING_INTERVAL);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        // The pager is added first and fills the banner, so the dot row added next draws over it
        // at the bottom right.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(ALIGN_PARENT_RIGHT);
        indicatorParams.bottomMargin = dp(8);
        indicatorParams.rightMargin = dp(8);
        addView(indicatorLayout, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public ConvenientBanner<T> setPages(HolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas == null ? new ArrayList<T>() : datas;
        viewPager.setAdapter(new BannerAdapter());
        // With 4 items the count is 4000 and the start is 2000, a multiple of the size, so item 0
        // shows with 2000 pages of room on each side; zero or one item starts at 0 with no
        // looping.
        int start = this.datas.size() > 1 ? this.datas.size() * (LOOP_ROUNDS / 2) : 0;
        viewPager.setCurrentItem(start, false);
        // Dots set up before the data would have the wrong count, so they are rebuilt here for the
        // new list.
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /**
     * Indicator dots: indicatorIds[0] for the other pages, indicatorIds[1] for the current one.
     */
    public ConvenientBanner<T> setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        // Clearing both the views and the list keeps indicatorViews parallel to the data, one dot
        // per index.
        indicatorLayout.removeAllViews();
        indicatorViews.clear();
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(3), 0, dp(3), 0);
            indicatorLayout.addView(dot);
            indicatorViews.add(dot);
        }
        updateIndicator();
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(Alignment align) {
        // The dot row leaves the right edge and centres horizontally; its bottom alignment stays.
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.removeRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    public void startTurning() {
        // Removing first means repeated calls never leave two chains posting, and the interval
        // restarts from now.
        handler.removeCallbacks(turningTask);
        canTurn = true;
        turning = true;
        handler.postDelayed(turningTask, TURNING_INTERVAL);
    }

    public void stopTurning() {
        turning = false;
        canTurn = false;
        handler.removeCallbacks(turningTask);
    }

    /**
     * Index in the data of the page shown.
     */
    private int getCurrentPosition() {
        // An empty list would otherwise divide by zero in the modulo.
        return datas.isEmpty() ? 0 : viewPager.getCurrentItem() % datas.size();
    }

    private void updateIndicator() {
        // Without both ids there is no pair to choose from, so the dots keep no image.
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        int current = getCurrentPosition();
        for (int i = 0; i < indicatorViews.size(); i++) {
            indicatorViews.get(i).setImageResource(i == current ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    /**
     * A finger on the banner holds the turning; it goes on when the finger lifts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Pausing on touch-down keeps an automatic turn from moving the pager under the user's
            // finger.
            if (turning) {
                turning = false;
                handler.removeCallbacks(turningTask);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cancel resumes too, so an interrupted gesture does not leave the banner paused; a
            // stopped banner stays stopped.
            if (canTurn) {
                startTurning();
            }
        }
        // The event still goes on to the children, so the pager can handle the swipe and pages
        // their clicks.
        return super.dispatchTouchEvent(ev);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One item gives a single page, so a lone banner cannot be swiped round to itself.
            return datas.size() > 1 ? datas.size() * LOOP_ROUNDS : datas.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Folds the adapter position to a data index, e.g. 2005 with 4 items is 1; the click
            // listener reports this index, not the adapter position.
            final int realPosition = position % datas.size();
            View itemView = LayoutInflater.from(container.getContext())
                    .inflate(holderCreator.getLayoutId(), container, false);
            // Each adapter position inflates and binds a fresh view; nothing is recycled between
            // pages.
            LocalImageHolderView<T> holder = holderCreator.createHolder(itemView);
            holder.updateUI(datas.get(realPosition));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(realPosition);
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing on destroy keeps the container to the pages the pager currently holds.
            container.removeView((View) object);
        }
    }
}
