/*
 * Keeps one bitmap per page slot and has ReaderWidget render a slot the first time it is
 * requested. After a page turn, setForward rotates the slots, so the page already drawn as next or
 * previous becomes current without a redraw. A size change drops every slot. The map is only
 * touched while holding the cache's lock.
 */
package com.ixlara.reader.view;

import android.graphics.Bitmap;

import com.ixlara.reader.widget.ReaderWidget;

import java.util.EnumMap;

/**
 * 当前/下一/上一页的Bitmap缓存，大小与阅读View相同；缺少的页面由ReaderWidget绘制
 */
public class PageBitmapCache {

    public enum PageType {CURRENT, NEXT, PREVIOUS, INIT}

    private final ReaderWidget widget;
    private final EnumMap<PageType, Bitmap> bitmaps = new EnumMap<>(PageType.class);
    private int width;
    private int height;

    public PageBitmapCache(ReaderWidget widget) {
        this.widget = widget;
    }

    /**
     * 尺寸改变时丢弃已缓存的页面
     */
    public synchronized void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            clear();
        }
    }

    public void setPageSize(int width, int height) {
        setSize(width, height);
    }

    public synchronized void clear() {
        bitmaps.clear();
    }

    /**
     * 取某一页的Bitmap，没有缓存时新建并由ReaderWidget绘制该页
     */
    public synchronized Bitmap getBitmap(PageType type) {
        Bitmap bitmap = bitmaps.get(type);
        // A recycled bitmap is treated as missing and is replaced.
        if (bitmap == null || bitmap.isRecycled()) {
            // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero size,
            // which is the state before setSize has been called.
            bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            bitmaps.put(type, bitmap);
            widget.drawPageTo(bitmap, type);
        }
        return bitmap;
    }

    /**
     * 翻页完成后移动缓存：向后翻时下一页成为当前页，向前翻时上一页成为当前页
     */
    public synchronized void setForward(boolean forward) {
        // Going forward, NEXT becomes CURRENT, the old CURRENT replaces PREVIOUS, and NEXT is left
        // empty, so it is drawn again on its next request. Going back is the mirror case, with
        // PREVIOUS left empty. INIT is never moved.
        Bitmap current = bitmaps.remove(PageType.CURRENT);
        if (forward) {
            putOrRemove(PageType.CURRENT, bitmaps.remove(PageType.NEXT));
            putOrRemove(PageType.PREVIOUS, current);
        } else {
            putOrRemove(PageType.CURRENT, bitmaps.remove(PageType.PREVIOUS));
            putOrRemove(PageType.NEXT, current);
        }
    }

    /**
     * A missing source must clear the target slot, or a bitmap of some other page would stay
     * there.
     */
    private void putOrRemove(PageType type, Bitmap bitmap) {
        if (bitmap == null) {
            bitmaps.remove(type);
        } else {
            bitmaps.put(type, bitmap);
        }
    }
}
