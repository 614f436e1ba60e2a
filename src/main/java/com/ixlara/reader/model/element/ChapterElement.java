/*
 * Text element that also carries a chapter number; the constructor forwards everything to
 * TextElement, and chapterNo stays 0 until setChapterNo is called.
 */
package com.ixlara.reader.model.element;

public class ChapterElement extends TextElement {
    private int chapterNo;

    public ChapterElement(String content, float x, float y, float width, float height, int pageIndex) {
        super(content, x, y, width, height, pageIndex);
    }

    public void setChapterNo(int chapterNo) {
        this.chapterNo = chapterNo;
    }

    public int getChapterNo() {
        return chapterNo;
    }
}
