/*
 * Animates a book cover from its place on screen to fill the whole display and back again.
 * prepareCover copies the cover image into a NightImageView and builds a background ImageView,
 * places both in a full-screen FrameLayout added through the WindowManager, works out scale
 * factors from the display size and this view's size, then runs animateOpen. showCover runs the
 * same nine animations in reverse. In each sequence only one animator reports to this view, so
 * onAnimationEnd runs once per open or close and either notifies the open listeners or calls the
 * close listener and removes the overlay.
 */
package com.brarelix.novel.widget;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.ixlara.corelibrary.widget.NightImageView;
import com.ixlara.reader.ReaderSettings;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BookCoverView extends RelativeLayout implements AnimatorListener {
   private Context context;
   private BookViewListener viewListener;
   /**
    * Filled by getLocationInWindow in prepareCover. It is the start point of the open translations
    * and the end point of the close translations, so the overlay lines up with the cover it
    * replaces.
    */
   private int[] windowLocation = new int[2];
   private ImageView coverImage = null;
   /**
    * Written by every animate call and read in onAnimationEnd to tell an open from a close. It
    * also keeps prepareCover from building a second overlay while one is showing.
    */
   private AtomicBoolean expanded = new AtomicBoolean(false);
   private AtomicInteger counter = new AtomicInteger(0);
   /**
    * Never reassigned here, so the overlay views always travel to the window's top-left corner.
    */
   private float targetTranslationX = 0.0F;
   private float targetTranslationY = 0.0F;
   /**
    * Per-axis factors that scale the cover size up to the display size. They are set in
    * prepareCover and reused by showCover to shrink back.
    */
   private float coverScaleX;
   private float coverScaleY;
   private float imageScaleX;
   private float imageScaleY;
   /**
    * Degrees about the Y axis. With the pivot at the left edge, the cover swings open around that
    * edge like a page.
    */
   private int rotationAngle = -90;
   /**
    * Taken from onSizeChanged and still zero until this view has been laid out. The overlay views
    * are sized from these values, so prepareCover needs a layout pass first.
    */
   private int coverHeight;
   private int coverWidth;
   private WindowManager windowManager;
   private FrameLayout overlayContainer;
   private NightImageView nightImage;
   private ImageView coverBackground;
   /**
    * Static, so every instance shares it. prepareCover writes either this field or
    * fallbackParentView, depending on the parent's type.
    */
   private static RecyclerView recyclerParent;
   private static View fallbackParentView;
   private static final int ANIMATION_DURATION_MS = 1000;
   /**
    * Reset to 0 at the start of each sequence and incremented once per animator, so it reaches
    * nine.
    */
   private int pendingAnimations;
   private CloseListener closeListener;
   private AnimationEndListener animationEndListener;
   private String backgroundKey;
   private String backgroundStyle;

   /**
    * Both values are passed to ReaderSettings.generateCoverDrawable in prepareCover and showCover,
    * so they must be set before either call to take effect.
    */
   public void setBackgroundKeys(String keys, String style) {
      this.backgroundKey = keys;
      this.backgroundStyle = style;
   }

   @SuppressLint("NewApi")
   public synchronized void showCover() {
      if (this.coverBackground != null) {
         this.coverBackground.setBackground(ReaderSettings.generateCoverDrawable(this.context, this.backgroundKey, this.backgroundStyle));
         this.coverBackground.setVisibility(View.VISIBLE);
      }
      if (this.expanded.get()) {
         this.pendingAnimations = 0;
         this.animatePropertySlow(this.coverBackground, "translationX", this.targetTranslationX, (float)this.windowLocation[0], false, (AnimatorListener)null);
         this.animatePropertySlow(this.coverBackground, "translationY", this.targetTranslationY, (float)this.windowLocation[1], false, (AnimatorListener)null);
         this.animatePropertySlow(this.coverBackground, "scaleX", this.coverScaleX, 1.0F, false, (AnimatorListener)null);
         this.animatePropertySlow(this.coverBackground, "scaleY", this.coverScaleY, 1.0F, false, (AnimatorListener)null);
         this.animatePropertySlow(this.nightImage, "translationX", this.targetTranslationX, (float)this.windowLocation[0], false, (AnimatorListener)null);
         this.animatePropertySlow(this.nightImage, "translationY", this.targetTranslationY, (float)this.windowLocation[1], false, (AnimatorListener)null);
         this.animatePropertySlow(this.nightImage, "scaleX", this.imageScaleX, 1.0F, false, (AnimatorListener)null);
         // Only this animation is given this view as its listener, so onAnimationEnd runs once per open or
         // close sequence rather than once per property.
         this.animatePropertySlow(this.nightImage, "scaleY", this.imageScaleY, 1.0F, false, this);
         // At 500 ms the page turns flat in half the time the move and shrink take.
         this.animateProperty(this.nightImage, "rotationY", (float)this.rotationAngle, 0.0F, false, (AnimatorListener)null);

      }
   }

   /**
    * A pivot of (0,0) makes scaling grow from the top-left corner, so translation and scale
    * combine cleanly. The views end with their corner at the target and their size equal to the
    * display.
    */
   private void animateOpen() {
      ViewHelper.setPivotX(this.nightImage, 0.0F);
      ViewHelper.setPivotY(this.nightImage, 0.0F);
      ViewHelper.setPivotX(this.coverBackground, 0.0F);
      ViewHelper.setPivotY(this.coverBackground, 0.0F);
      this.pendingAnimations = 0;
      this.animatePropertySlow(this.coverBackground, "translationX", (float)this.windowLocation[0], this.targetTranslationX, true, (AnimatorListener)null);
      this.animatePropertySlow(this.coverBackground, "translationY", (float)this.windowLocation[1], this.targetTranslationY, true, (AnimatorListener)null);
      this.animatePropertySlow(this.coverBackground, "scaleX", 1.0F, this.coverScaleX, true, (AnimatorListener)null);
      this.animatePropertySlow(this.coverBackground, "scaleY", 1.0F, this.coverScaleY, true, (AnimatorListener)null);
      this.animatePropertySlow(this.nightImage, "translationX", (float)this.windowLocation[0], this.targetTranslationX, true, (AnimatorListener)null);
      this.animatePropertySlow(this.nightImage, "translationY", (float)this.windowLocation[1], this.targetTranslationY, true, (AnimatorListener)null);
      this.animatePropertySlow(this.nightImage, "scaleX", 1.0F, this.imageScaleX, true, (AnimatorListener)null);
      this.animatePropertySlow(this.nightImage, "scaleY", 1.0F, this.imageScaleY, true, this);
      this.animateProperty(this.nightImage, "rotationY", 0.0F, (float)this.rotationAngle, true, (AnimatorListener)null);
   }

   /**
    * No null check, so setBookViewListener must be called before an opening sequence ends.
    */
   private void notifyViewListener() {
      this.viewListener.onCoverOpened();
   }

   private WindowManager.LayoutParams getDefaultWindowParams() {
      // Match-parent width and height at position (0,0), so the overlay window covers the screen.
      return new WindowManager.LayoutParams(-1, -1, 0, 0, 1000, 1024, 1);
   }

   public BookCoverView(Context context) {
      this(context, (AttributeSet)null);
      this.context = context;
   }

   public BookCoverView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
      this.context = context;
   }

   /**
    * The other constructors chain here, so the WindowManager is always fetched.
    */
   public BookCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.context = context;
      this.windowManager = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
   }

   @SuppressLint("NewApi")
   public synchronized void prepareCover(AnimationEndListener listener, ViewParent parent) {
      this.animationEndListener = listener;
      // The parent is kept as a plain View when it is not a RecyclerView
      try {
         // Casting a parent that is not a RecyclerView throws, and the catch handles that case. A
         // null parent just stores null.
         recyclerParent = (RecyclerView)((RecyclerView)(parent != null ? (RecyclerView)parent : null));
      } catch (ClassCastException ex) {
         fallbackParentView = (View)(parent != null ? (View)parent : null);
      }

      if (!this.expanded.get()) {
         // The cover must be a child with this id. Its drawable and scale type are copied into the
         // overlay.
         this.coverImage = (ImageView)this.findViewById(R.id.img_book_cover);
         if (this.coverImage == null) {
            throw new RuntimeException("mCover must named [@id/img_book_cover] ");
         } else {
            this.overlayContainer = new FrameLayout(this.context);
            // Read before the overlay window is added, so it reflects the cover's position in the
            // host window.
            this.getLocationInWindow(this.windowLocation);
            this.windowManager.addView(this.overlayContainer, this.getDefaultWindowParams());
            this.nightImage = new NightImageView(this.context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(this.coverWidth, this.coverHeight);
            this.nightImage.setLayoutParams(lp);
            this.nightImage.setScaleType(this.coverImage.getScaleType());
            // Shares the drawable object with the original image rather than loading it again.
            this.nightImage.setImageDrawable(this.coverImage.getDrawable());

            this.coverBackground = new ImageView(this.context);
            this.coverBackground.setLayoutParams(new ViewGroup.LayoutParams(this.coverWidth, this.coverHeight));
            this.coverBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.coverBackground.setBackground(ReaderSettings.generateCoverDrawable(this.context, this.backgroundKey, this.backgroundStyle));

            // This is the original image's own LayoutParams object, so writing the size here also
            // changes that object. Both addView calls receive it, and it takes the place of the
            // params set just above.
            ViewGroup.LayoutParams coverLp = this.coverImage.getLayoutParams();
            coverLp.height = this.coverHeight;
            coverLp.width = this.coverWidth;
            this.overlayContainer.addView(this.coverBackground, coverLp);
            this.overlayContainer.addView(this.nightImage, coverLp);

            Resources resources = this.context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int displayWidth = metrics.widthPixels;
            int displayHeight = metrics.heightPixels;
            // For example, a 1080x1920 display and a 270x400 cover give scaleX 4.0 and scaleY 4.8.
            // The two factors differ, so the cover stretches to exactly 1080x1920.
            float scaleX = (float)displayWidth / (float)this.coverWidth;
            float scaleY = (float)displayHeight / (float)this.coverHeight;
            float scale = Math.max(scaleX, scaleY);
            this.coverScaleX = scaleX;
            this.coverScaleY = scaleY;

            this.imageScaleX = scaleX;
            this.imageScaleY = scaleY;
            this.animateOpen();
         }
      }
   }

   public synchronized void openCover() {
      // Starts an opening with no end listener, using this view's own parent.
      this.prepareCover((AnimationEndListener)null, this.getParent());
   }

   /**
    * The null check makes repeated calls harmless. The next prepareCover builds a fresh overlay.
    */
   public void removeOverlay() {
      this.expanded.set(false);
      if (this.overlayContainer != null) {
         this.windowManager.removeView(this.overlayContainer);
         this.overlayContainer = null;
      }

   }

   /**
    * Returns the live flag itself, so callers see later changes and can also change it.
    */
   public AtomicBoolean getExpanded() {
      return this.expanded;
   }

   /**
    * Storing the listener also starts the closing sequence through showCover.
    */
   public synchronized void setCloseListener(CloseListener listener) {
      this.closeListener = listener;
      this.showCover();
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      this.coverWidth = w;
      this.coverHeight = h;
   }

   private void animateProperty(View target, String property, float from, float to, boolean isExpand, AnimatorListener listener) {
      // Each call overwrites the expanded flag, so the value onAnimationEnd reads is the one set by the last
      // call in a sequence. Both sequences pass the same flag to every call, which keeps it
      // consistent.
      this.expanded.set(isExpand);
      ++this.pendingAnimations;
      // Each animator targets one float property by name on the view, and the 500 ms here is half
      // the slow variant's length.
      ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, new float[]{from, to}).setDuration(500L);
      if (listener != null) {
         animator.addListener(listener);
      }

      animator.start();
   }

   private void animatePropertySlow(View target, String property, float from, float to, boolean isExpand, AnimatorListener listener) {
      this.expanded.set(isExpand);
      ++this.pendingAnimations;
      ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, new float[]{from, to}).setDuration(1000L);
      if (listener != null) {
         animator.addListener(listener);
      }

      animator.start();
   }

   @Override
   public void onAnimationCancel(Animator animation) {
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      if (this.expanded.get()) {
         if (this.animationEndListener != null) {
            this.animationEndListener.onOpenAnimationEnd();
         }

         this.notifyViewListener();
      } else {
         if (this.closeListener != null) {
            this.closeListener.onClosed();
         }

         this.removeOverlay();
      }

   }

   @Override
   public void onAnimationStart(Animator animation) {
   }

   @Override
   public void onAnimationRepeat(Animator animation) {
   }

   public void setBookViewListener(BookViewListener listener) {
      this.viewListener = listener;
   }

   /**
    * Called when an opening sequence finishes.
    */
   public interface BookViewListener {
      void onCoverOpened();
   }

   /**
    * Optional and called before BookViewListener at the end of an opening. openCover leaves it
    * null.
    */
   public interface AnimationEndListener {
      void onOpenAnimationEnd();
   }

   /**
    * Called when a closing sequence finishes, just before the overlay window is removed.
    */
   public interface CloseListener {
      void onClosed();
   }
}
