/*
 * Base for everything placed on a reader page: position and size as left, top, width and height,
 * plus chapter, page, column and item indices and visible and selected flags. There is no
 * constructor, so fields start at 0, false or null and subclasses or callers fill them in.
 */
package com.ixlara.reader.model.element;

public class ReaderElement {
    protected boolean visible; // 可见
    protected boolean selected; // 选择
    protected int chapterIndex; // 章节
    protected int pageIndex; // 页面
    protected int columnIndex;
    protected int index; // 下标
    protected float left;
    protected float top;
    protected float width; // 宽度
    protected float height; //高度
    /**
     * TextLine declares its own content and visible fields, so for TextLine objects these
     * protected fields are not the ones its accessors read or write.
     */
    protected String content;

    public void setContent(String content) {
        this.content = content;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setTop(float top) {
        this.top = top;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getHeight() {
        return height;
    }

    public String getContent() {
        return content;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public int getIndex() {
        return index;
    }

    public float getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    /**
     * Bottom edge derived from top and height: a top of 100 with a height of 24 gives 124.
     */
    public float getBottom() {
        return top + height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    /**
     * Right edge derived the same way: a left of 16 with a width of 300 gives 316.
     */
    public float getRight() {
        return left + width;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setColumnIndex(int column) {
        this.columnIndex = column;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
