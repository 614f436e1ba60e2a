/*
 * One laid-out line of a page, with its text, margin, indent, maximum width, line height and
 * spacing. The KIND_ constants number seven line kinds, from 0 to 6.
 */
package com.ixlara.reader.model.element;

public class TextLine extends ReaderElement {
    public static final int KIND_NORMAL = 0x00;
    public static final int KIND_TITLE = 0x01;
    public static final int KIND_IMAGE = 0x02;
    public static final int KIND_SPACE = 0x03;
    public static final int KIND_LINK = 0x04;
    public static final int KIND_FOOTER = 0x05;
    public static final int KIND_HEADER = 0x06;
    private String text;
    private int margin;
    private int indent;
    private int maxWidth;
    private int lineHeight;
    private int spacing;
    /**
     * These two fields hide ReaderElement's visible and content. The overridden accessors below
     * use them, while code that reads the protected fields through a ReaderElement reference sees
     * the inherited copies instead.
     */
    private boolean visible;
    private String content;

    /**
     * spacing starts at 3; every other int starts at 0.
     */
    public TextLine() {
        spacing = 3;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public String getText() {
        return text;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getIndent() {
        return indent;
    }


    public int getMargin() {
        return margin;
    }

    public int getMaxWidth() {
        return maxWidth;
    }


    public int getSpacing() {
        return spacing;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

}
