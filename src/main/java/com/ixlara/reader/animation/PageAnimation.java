/*
 * Base class for page-turn animations: it holds where a touch gesture started, where it is now,
 * and the page's turn direction and size, and it chooses which cached page bitmap a gesture refers
 * to. Call setup first with the direction and size. startManualScrolling (or setStartPoint)
 * records the start point, moveTouchPoint follows the finger only while in ManualScrolling, and
 * startAnimatedScrolling decides on release whether the turn completes forward or springs back.
 * draw passes the page size to the shared PageBitmapCache and then hands the canvas to a
 * subclass's drawPage, which can fetch bitmaps through getCurrentBitmap and getTouchPageBitmap.
 */
package com.ixlara.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.reader.ReaderSettings;
import com.ixlara.reader.view.PageBitmapCache;
import com.ixlara.reader.view.PageBitmapCache.PageType;

public abstract class PageAnimation {

    /**
     * pageAt and startAnimatedScrolling measure movement against this start point; both
     * setStartPoint and startManualScrolling overwrite it.
     */
    protected int startX;//触摸的起始点
    protected int startY;

    protected int touchX;
    protected int touchY;
    //拐角位置点坐标X
    protected int cornerX = 0;
    //拐角位置点坐标Y
    protected int cornerY = 0;

    /**
     * Stays null until setup runs; pageAt treats null as CURRENT, and that early return also keeps
     * startAnimatedScrolling from reading direction.horizontal on null.
     */
    protected AnimationDirection direction;

    /**
     * stopScrolling resets this to 100, and setDirection passes it on as an int.
     */
    protected float animationSpeed;

    protected int pageWidth;
    protected int pageHeight;
    /**
     * Gates input: moves are taken only in ManualScrolling, and a new drag cannot start while an
     * animated state is running.
     */
    private AnimationState scrollMode = AnimationState.NoScrolling;
    private final PageBitmapCache pageManager;
    /**
     * Float copy of the touch point; moveTouchPoint and setTouchPoint update it, but setStartPoint
     * and startManualScrolling do not.
     */
    PointF touchPoint=new PointF();


    protected PageAnimation(PageBitmapCache pageManager) {
        this.pageManager = pageManager;
    }

    public void setScrollMode(AnimationState scrollMode) {
        this.scrollMode = scrollMode;
    }


    /**
     * 根据AnimationDirection 来判断 触摸x,y所在的pagetype
     */
    public PageType pageAt(int x, int y) {
        if (direction == null) {
            return PageType.CURRENT;
        }

        switch (direction) {
            case rightToLeft: {
                // No movement (a tap) is decided by which half was touched; e.g. with pageWidth
                // 1080, a tap at x=700 gives NEXT and one at x=300 gives CURRENT.
                if (startX == x) {
                    if (startX >= (pageWidth / 2)) {
                        return PageType.NEXT;
                    } else {
                        return PageType.CURRENT;
                    }
                } else if (startX < x) {
                    return PageType.CURRENT;
                } else {
                    return PageType.NEXT;
                }
            }
            case leftToRight: {
                if (startX == x) {
                    if (startX >= (pageWidth / 2)) {
                        return PageType.PREVIOUS;
                    } else {
                        return PageType.PREVIOUS;
                    }
                } else if (startX < x) {
                    return PageType.PREVIOUS;
                } else {
                    return PageType.PREVIOUS;
                }
            }
            case up: {
                // For vertical directions a tap in the lower half (y at or above pageHeight/2)
                // gives NEXT and the upper half PREVIOUS; a drag is decided by whether y rose or
                // fell, with up and down mapping the two ways oppositely.
                if (startY == y) {
                    if (startY >= (pageHeight / 2)) {
                        return PageType.NEXT;
                    } else {
                        return PageType.PREVIOUS;
                    }
                } else if (startY < y) {
                    return PageType.PREVIOUS;
                } else {
                    return PageType.NEXT;
                }
            }
            case down: {
                if (startY == y) {
                    if (startY >= (pageHeight / 2)) {
                        return PageType.NEXT;
                    } else {
                        return PageType.PREVIOUS;
                    }
                } else if (startY < y) {
                    return PageType.NEXT;
                } else {
                    return PageType.PREVIOUS;
                }
            }
        }
        return PageType.CURRENT;
    }

    /**
     * 移动touch点
     */
    public void moveTouchPoint(int x, int y) {
        // Moves that arrive outside a manual drag, such as during the release animation, are
        // dropped so they cannot shift the drawn page.
        if (scrollMode == AnimationState.ManualScrolling) {
            touchX = x;
            touchY = y;
            touchPoint.x = x;
            touchPoint.y = y;
        }
    }

    public void setStartPoint(int x, int y){
        startX = x;
        touchX = x;

        startY = y;
        touchY = y;
    }

    public AnimationState getScrollMode() {
        return scrollMode;
    }

    public void startAnimatedScrolling(int x, int y) {
        Logger.error("startAnimatedScrolling");
        if (scrollMode != AnimationState.ManualScrolling) {
            Logger.error("startAnimatedScrolling mMode:" + scrollMode);
            return;
        }

        // CURRENT means there is no page to turn to, so the mode is left as ManualScrolling and
        // nothing animates.
        final PageType index = pageAt(x, y);
        if (index == PageType.CURRENT) {
            Logger.error("startAnimatedScrolling PageManager.PageIndex.CURRENT");
            return;
        }
        final boolean horizontal = direction.horizontal;
        final int delta = horizontal ? x - startX : y - startY;
        final int dpi = ReaderSettings.getScreenDensityDpi();
        // Example: pageWidth 1080 gives threshold 10; at 480 dpi the cap dpi/2 is 240, so the
        // smaller value 10 applies and a drag of more than 10 px completes the turn, anything
        // shorter animates back.
        final int threshold =
                (horizontal ?
                        pageWidth :
                        pageHeight) / 100;
        final boolean toForward = Math.abs(delta) > Math.min(threshold, dpi / 2);
        scrollMode = toForward ? AnimationState.AnimatedScrollingForward : AnimationState.AnimatedScrollingBackward;
    }

    public void startManualScrolling(int x, int y) {
        // Blocks restarting a drag while a forward or backward animation is running.
        if (!scrollMode.animated) {
            scrollMode = AnimationState.ManualScrolling;
            startX = x;
            touchX = x;
            startY = y;
            touchY = y;
        }
    }
    public int getStartY() {
        return startY;
    }

    public boolean isScrolling() {
        return scrollMode != AnimationState.NoScrolling;
    }

    public void stopScrolling() {
        scrollMode = AnimationState.NoScrolling;
        animationSpeed = 100;
    }

    public void startAnimationForward(int animationSpeed) {

        scrollMode = AnimationState.AnimatedScrollingForward;
    }

    /**
     * 点击翻页：移动点相对起点的一像素偏移已确定翻页方向，点击总是完成这一次翻页
     */
    public void setDirection(int moveX) {
        // A tap whose x equals startX leaves the mode unchanged; any horizontal offset commits the
        // turn forward.
        if (scrollMode == AnimationState.ManualScrolling && moveX != startX) {
            startAnimationForward((int) animationSpeed);
        }
    }
    public void setTouchPoint(int x,int y) {
        this.touchPoint.x = x;
        this.touchPoint.y = y;
        touchX =x;
        touchY =y;
    }

    /**
     * 确定拐角位置
     */
    public void setCorner(int x, int y) {
        // Snaps to the nearest corner; e.g. with pageWidth 1080, x=540 gives cornerX 0 and x=541
        // gives 1080, and y is treated the same way against pageHeight.
        if (x <= (pageWidth / 2)) {
            cornerX = 0;
        } else {
            cornerX = pageWidth;
        }

        if (y <= pageHeight / 2) {
            cornerY = 0;
        } else {
            cornerY = pageHeight;
        }
    }

    public int getCornerY() {
        return cornerY;
    }
    public int getStartX() {
        return startX;
    }
    public int getCornerX() {
        return cornerX;
    }
    public final void setup(AnimationDirection direction, int width, int height) {
        this.direction = direction;
        pageWidth = width;
        pageHeight = height;
    }
    public PageType getTouchPageIndex() {
        return pageAt(touchX, touchY);
    }
    public void draw(Canvas canvas) {
        // The cache gets the current size before every frame so the bitmaps it returns match the
        // area being drawn.
        pageManager.setPageSize(pageWidth, pageHeight);
        drawPage(canvas);
    }
    protected abstract void drawPage(Canvas canvas);
    // 交互的样式类型
    public enum AnimationType {NONE, CURL, SLIDE, SHIFT,}
    // 滑动的方向
    public enum AnimationDirection {
        leftToRight(true), rightToLeft(true), up(false), down(false);
        public final boolean horizontal;
        private AnimationDirection(boolean horizontal) {
            this.horizontal = horizontal;
        }
    }
    protected Bitmap getCurrentBitmap() {
        return pageManager.getBitmap(PageType.CURRENT);
    }


    protected Bitmap getTouchPageBitmap() {
        // Uses the latest touch point, so the bitmap can switch between CURRENT, NEXT and PREVIOUS
        // as the finger crosses its start point.
        return pageManager.getBitmap(getTouchPageIndex());
    }
    public enum AnimationState {
        NoScrolling(false),
        ManualScrolling(false),
        AnimatedScrollingForward(true),
        AnimatedScrollingBackward(true);

        /**
         * True for the two animated states; startManualScrolling checks it.
         */
        final boolean animated;

        private AnimationState(boolean animated) {
            this.animated = animated;
        }
    }
}
