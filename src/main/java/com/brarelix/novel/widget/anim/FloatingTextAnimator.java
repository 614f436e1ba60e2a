/*
 * Plays a short floating label over a view, using one reusable PopupWindow that holds a red
 * TextView and takes no touches. Call setText first and then show: show measures the text and
 * places the window so that its bottom sits on the view's top. The text then rises through the
 * window while fading out over 800 ms, and the window closes when the animation ends. Calling show
 * while a label is still showing closes the old one first.
 */
package com.brarelix.novel.widget.anim;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Floats a short text ("+1" / "-1") up from a view and fades it out: setText(..) then show(view).
 */
public class FloatingTextAnimator {

    /**
     * Length of the rise and fade, in milliseconds.
     */
    private static final int DURATION = 800;
    private final PopupWindow popupWindow;
    private final TextView textView;
    /**
     * 40dp in pixels: how far the text climbs, which is also the extra height of the window.
     */
    private final int riseDistance;

    public FloatingTextAnimator(Context context) {
        textView = new TextView(context);
        textView.setTextColor(Color.RED);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        riseDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not touchable, so taps pass through to whatever is underneath.
        popupWindow.setTouchable(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Plays the animation from the top centre of the given view.
     */
    public void show(ImageView view) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The text is measured before the window is shown so that its size is known when working
        // out where the window goes.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Centres the text over the view: for a view 120 px wide and text 40 px wide, x is the
        // view's left edge plus 40.
        int x = location[0] + (view.getWidth() - textView.getMeasuredWidth()) / 2;
        // The window's top is one text height plus the rise distance above the view, so its bottom
        // lines up with the view's top.
        int y = location[1] - textView.getMeasuredHeight() - riseDistance;
        // The window is made tall enough to hold the whole rise; its width stays at wrap content.
        popupWindow.setHeight(textView.getMeasuredHeight() + riseDistance);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);

        AnimationSet set = new AnimationSet(true);
        // The text starts riseDistance below its laid-out place, which is the bottom of the
        // window, and moves up to the window's top.
        set.addAnimation(new TranslateAnimation(0, 0, riseDistance, 0));
        set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The check covers the case where the window is already closed when the animation
                // ends.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.startAnimation(set);
    }
}
