/*
 * Shows a list of picture URLs full screen in a pager over a black background, with an "n/total"
 * counter at the top. onCreate reads the URLs and start index from the intent extras that
 * ImagePicker sets, builds the views in code, and wires the page listener to the counter. Each
 * page is a fresh ImageView loaded by Glide.
 */
package com.brarelix.novel.widget.preview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarelix.novel.widget.HackyViewPager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen picture viewer: pages through the given pictures, starting at the given one, with a
 * "3/9" counter; a tap closes it.
 */
public class ImagePreviewActivity extends Activity {

    /**
     * Keys shared with ImagePicker; both sides must use the same keys.
     */
    static final String EXTRA_IMAGES = "preview_images";
    static final String EXTRA_POSITION = "preview_position";

    private ArrayList<String> images;
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        // A missing extra becomes an empty list, so the adapter and counter never see null.
        if (images == null) {
            images = new ArrayList<>();
        }
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // Keeps the start index in range, e.g. 12 with 9 pictures becomes 8, shown as "9/9"; with
        // no pictures min gives -1 and max lifts it to 0.
        position = Math.max(0, Math.min(position, images.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        HackyViewPager viewPager = new HackyViewPager(this);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indexText = new TextView(this);
        indexText.setTextColor(Color.WHITE);
        indexText.setTextSize(16);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels with the screen density.
        indexParams.topMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(indexText, indexParams);
        setContentView(root);

        viewPager.setAdapter(new PreviewAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(position, false);
        // The pager does not report a page selection when the start page is already current, as at
        // index 0, so the counter is set directly here.
        showIndex(position);
    }

    private void showIndex(int position) {
        // The page index is 0-based, so 1 is added: page 2 of 9 reads "3/9".
        indexText.setText((position + 1) + "/" + images.size());
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A tap on any picture closes the viewer.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            Glide.with(ImagePreviewActivity.this).load(images.get(position)).into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages leaving the pager's kept range are removed, so only nearby pictures stay in
            // the container.
            container.removeView((View) object);
        }
    }
}
