/*
 * Exercises three custom views under Robolectric without a real screen: a tag flow layout, a
 * ticked seek bar and a looping banner. Each test builds its view in code and gets it measured and
 * laid out, either through the layout helper or by idling the main looper. It then drives the view
 * with clicks, synthetic touches or looper time and records every listener call in a list. The
 * assertions therefore check both the geometry and the order in which callbacks fire.
 */
package com.brarelix.novel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.brarelix.novel.widget.convenientbanner.ConvenientBanner;
import com.brarelix.novel.widget.convenientbanner.holder.HolderCreator;
import com.brarelix.novel.widget.convenientbanner.holder.LocalImageHolderView;
import com.brarelix.novel.widget.flowlayout.FlowLayout;
import com.brarelix.novel.widget.flowlayout.TagAdapter;
import com.brarelix.novel.widget.flowlayout.TagFlowLayout;
import com.brarelix.novel.widget.indicatorseekbar.IndicatorSeekBar;
import com.brarelix.novel.widget.indicatorseekbar.OnSeekChangeListener;
import com.brarelix.novel.widget.indicatorseekbar.SeekState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The app's own widgets whose logic the screens rest on: tag wrapping and selection, the font-size
 * tick bar, the endless banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * Robolectric's application context, used to build the views in the first two tests and the
     * banner's page holders; the banner itself is built on an Activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Width is always measured EXACTLY, while a height of 0 switches to UNSPECIFIED so the view
     * picks its own height. That is how the tag test reads the wrapped height of 80 for two lines
     * of 40. Layout then uses the measured height, not the requested one.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, height == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    /**
     * Builds an event at time 0 with a fixed y of 10 and no meta state, so only x varies between
     * calls.
     */
    private static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(0, 0, action, x, 10, 0);
    }

    @Test
    public void tagFlowLayoutWrapsLinesAndReportsSelection() {
        TagFlowLayout tags = new TagFlowLayout(context);
        // Every tag is a plain 100 x 40 px view with no margins, so the wrap points follow from
        // widths alone: 100 + 100 = 200 fits in 250, but a third tag would need 300.
        tags.setAdapter(new TagAdapter<String>(Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = new View(context);
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 40));
                return view;
            }
        });
        layout(tags, 250, 0);
        // Two 100 px tags fit in 250 px; the third starts a second line.
        assertEquals(100, tags.getChildAt(1).getLeft());
        assertEquals(0, tags.getChildAt(2).getLeft());
        assertEquals(40, tags.getChildAt(2).getTop());
        assertEquals(80, tags.getMeasuredHeight());

        final List<String> calls = new ArrayList<>();
        tags.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                calls.add("selected" + selectPosSet);
            }
        });
        tags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                calls.add("click" + position);
                return true;
            }
        });
        // Clicks toggle selection: tag 2 goes on, then tag 0 joins it, then tag 2 goes off again.
        // For each click the select listener gets the full current set before the click listener
        // gets the position.
        tags.getChildAt(2).performClick();
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        assertEquals(Arrays.asList("selected[2]", "click2", "selected[0, 2]", "click0", "selected[0]", "click2"), calls);
    }

    @Test
    public void indicatorSeekBarSnapsToTicksAndReportsOnlyTouches() {
        IndicatorSeekBar seekBar = new IndicatorSeekBar(context);
        final List<String> calls = new ArrayList<>();
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekState seekState) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar bar) {
                calls.add("start");
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar bar) {
                calls.add("stop");
            }

            @Override
            public void onTickChanged(int tickPosition, int progress) {
                calls.add(tickPosition + ":" + progress);
            }
        });
        // Progress snaps to the nearest of seven ticks over 0..100, about 16.67 apart. So 67 /
        // 16.67 ≈ 4.02 gives tick 4, and 150 is clamped to 100, which is tick 6. Neither call
        // reaches the listener, which only reports touches.
        seekBar.setProgress(67);
        assertEquals(4, seekBar.getThumbPosOnTick());
        seekBar.setProgress(150);
        assertEquals(6, seekBar.getThumbPosOnTick());
        assertEquals(100, seekBar.getProgress());
        assertTrue(calls.isEmpty());

        // The bar needs a real size before touch positions can map to progress.
        layout(seekBar, 700, 100);
        // The test takes the thumb as 20 dp wide and the track as the view width less one thumb,
        // starting half a thumb in from the left. Both x values below are built on that.
        int thumb = (int) (20 * context.getResources().getDisplayMetrics().density);
        float trackWidth = 700 - thumb;
        // A third of the track is nearest to tick 2 (progress 33); the far left is tick 0.
        seekBar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, thumb / 2f + trackWidth * 0.31f));
        // 0.31 of the track is 1.86 tick spacings, so the press lands on tick 2. Lifting 5 px left
        // of the track start lands on tick 0. The UP event alone reports that change and then the
        // stop, with no MOVE in between.
        seekBar.onTouchEvent(touch(MotionEvent.ACTION_UP, thumb / 2f - 5));
        assertEquals(Arrays.asList("start", "2:33", "0:0", "stop"), calls);
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bannerTurnsRoundAndReportsTheDataPosition() {
        // A set-up Activity gives the banner a window, and its 300 x 100 content size lets the
        // pager lay out pages.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConvenientBanner<String> banner = new ConvenientBanner<>(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(300, 100));
        final List<Integer> clicks = new ArrayList<>();
        // The raw HolderCreator and LocalImageHolderView types are why the method suppresses
        // unchecked warnings; each page inflates a stock one-line list item layout.
        banner.setPages(new HolderCreator() {
            @Override
            public LocalImageHolderView createHolder(View itemView) {
                return new LocalImageHolderView<>(context, itemView);
            }

            @Override
            public int getLayoutId() {
                return android.R.layout.simple_list_item_1;
            }
        }, Arrays.asList("p0", "p1", "p2")).setOnItemClickListener(position -> clicks.add(position));
        // Runs the pending main-looper work before the pager is inspected, so it has a current
        // item and child pages.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        int start = pager.getCurrentItem();
        // The starting adapter position is a multiple of the page count, so it maps to data page
        // 0.
        assertEquals(0, start % 3);

        banner.startTurning();
        // Each 3000 ms of looper time advances the pager by exactly one adapter position. After
        // stopTurning, twice that interval passes with no further move.
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(start + i, pager.getCurrentItem());
        }
        banner.stopTurning();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(start + 3, pager.getCurrentItem());

        // The pages around the current one (adapter positions near 1500) report data positions.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Clicks are recorded in the order of the pager's children. The assertion below
            // expects exactly three attached pages, each mapping to a different data position.
            pager.getChildAt(i).performClick();
        }
        // Sorting removes the dependence on child order before comparing with 0, 1, 2.
        Collections.sort(clicks);
        assertEquals(Arrays.asList(0, 1, 2), clicks);
    }
}
