/*
 * Mutable holder pairing a chapter title with a page index and an offset. All three can be changed
 * after construction without validation. The fields are package-private, so classes in this
 * package can also read or write them directly.
 */
package com.ixlara.reader.model;

public class ChapterMark {
    String title;
    int    pageIndex;
    int    offset;

    public ChapterMark(String title, int pageIndex, int offset) {
        this.title = title;
        this.pageIndex = pageIndex;
        this.offset = offset;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getOffset() {
        return offset;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
