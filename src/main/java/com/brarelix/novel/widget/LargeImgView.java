/*
 * Draws a tall bitmap by cutting it into horizontal tiles on a background thread and drawing them
 * stacked, scaled to the view width. splitBitmap sets the scale and measured height at once, then
 * starts a thread that fills mTiles and sends a message to mHandler. The handler sets mLoaded and
 * invalidates, and onDraw draws nothing before that. onMeasure ignores the parent's specs and
 * always reports mViewWidth by mMeasuredHeight.
 */
package com.brarelix.novel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

/**
 * 分区渲染超大图
 */

public class LargeImgView extends View {
    public final static String TAG = LargeImgView.class.getName();
    int mTileWidth;

    int mTileHeight;

    int mViewWidth;

    int mScreenHeight;

    private final Rect mClipRect = new Rect();

    private BitmapRegionDecoder mRegionDecoder;

    private boolean mLoaded;

    private int mMeasuredHeight;

    Bitmap[] mTiles;

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
     * view; the message contents are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLoaded = true;
            invalidate();
        }
    };

    /**
     * Scales bitmap pixels to view pixels, and onDraw applies it to the canvas.
     */
    private float mMinScale;

    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private int mBitmapHeight;

    Context mContext;

    public LargeImgView(Context context) {
        this(context, null);
        init(context);
    }

    public LargeImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // Only an Activity context gets screen-based sizes. Otherwise every size stays 0, and a
        // later setImageBitmap leaves mViewWidth and the scale at 0.
        if (context instanceof Activity) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            mViewWidth = wm.getDefaultDisplay()
                    .getWidth();
            mScreenHeight = wm.getDefaultDisplay().getHeight();
            mMinScale = mViewWidth / 460.0f;
            mTileWidth = mViewWidth;
            mTileHeight = 1000;
        }

        setWillNotDraw(false);

    }

    /**
     * Takes effect at the next split, because the worker thread reads mTileHeight when it runs.
     */
    public void setTileSize(int width, int height) {
        mTileWidth = width;
        mTileHeight = height;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (mLoaded) {
                int len = 0;
                if (mTiles != null)
                    len = mTiles.length;

                int y = 0;
                // y adds up unscaled tile heights, because the canvas is already scaled. With
                // tiles of 1000 and 500 px at scale 0.5, the second tile lands at 1000 bitmap px,
                // which is 500 view px.
                for (int i = 0; mTiles != null && i < mTiles.length; i++) {
                    canvas.save();
                    if (mMinScale != 0)
                        canvas.scale(mMinScale, mMinScale);

                    // A null tile ends drawing for this frame, so the tiles after it are not
                    // drawn.
                    if (mTiles[i] == null)
                        return;
                    canvas.drawBitmap(mTiles[i], 0, y, mPaint);
                    canvas.restore();
                    y += mTiles[i].getHeight();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mViewWidth, mMeasuredHeight);
    }

    public void setImageBitmap(Bitmap b1) {
        splitBitmap(b1, mViewWidth);

    }

    /**
     * A w of zero or less keeps the current mViewWidth.
     */
    public void splitBitmap(Bitmap b1, int w) {
        if (w > 0) {
            mViewWidth = w;
        }

        startAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.fade_in));

        final Bitmap bitmap = Bitmap.createBitmap(b1);
        final int partWidth = bitmap.getWidth();
        final int imgHeight = bitmap.getHeight();

        mBitmapHeight = bitmap.getHeight();
        // For a view width of 1080 and a 540x3000 bitmap, the scale is 2 and the measured height
        // is 6000.
        mMinScale = mViewWidth / (partWidth * 1.0f);
        mMeasuredHeight = (int) (mBitmapHeight * mMinScale);
        // A zero height falls back to the screen height.
        if (mMeasuredHeight == 0)
            mMeasuredHeight = mScreenHeight;
        measure(0, 0);
        requestLayout();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is ceiling division: a height of 2500 with 1000-px tiles gives 2 + 1 =
                    // 3 tiles.
                    final int heightPart = imgHeight / mTileHeight
                            + (imgHeight % mTileHeight != 0 ? 1 : 0);
                    if (android.os.Build.VERSION.SDK_INT <= 1000) {
                        // onDraw reads the array only after the handler sets mLoaded, which
                        // happens once the loop below ends.
                        mTiles = new Bitmap[heightPart];
                        for (int i = 0; i < heightPart; i++) {
                            int height4 = mTileHeight;
                            if (i == heightPart - 1) {
                                // The last tile takes the remainder, 500 px in the example above.
                                height4 = imgHeight - i * mTileHeight;
                            }
                            mTiles[i] = Bitmap.createBitmap(bitmap, 0, mTileHeight
                                    * i, partWidth, height4);
                            if (mTiles[i] == null) {
                                throw new IllegalArgumentException("bitmap is null,pos at " + i);
                            }

                        }
                    }
                    // An immutable bitmap is its own copy, and a single tile is the copy itself;
                    // neither is recycled.
                    if (bitmap != null && bitmap != b1 && heightPart > 1)
                        bitmap.recycle();
                    mHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
                .start();
    }

    public void setMinScale(float scale) {
        mMinScale = scale;
    }
}
