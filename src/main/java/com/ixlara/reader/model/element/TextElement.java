/*
 * Text run placed on a page, with its text, character count, measured width, extra spacing, format
 * kind and underline, italic and bold flags.
 */
package com.ixlara.reader.model.element;

import com.ixlara.reader.guard.ReaderUtils;

public class TextElement extends ReaderElement {
    public static final int TEXT_PLAIN = 0x00;
    public static final int TEXT_FORMATTED = 0x01;
    protected String text;
    private int charCount;
    protected int formatType = TEXT_PLAIN;
    private float textWidth;
    private float extraSpacing;
    private boolean underline;
    private boolean italic;
    private boolean bold;

    /**
     * The string goes into text, not the inherited content field, so getContent returns null until
     * setContent is called; formatType stays TEXT_PLAIN because the format check runs only in
     * setText.
     */
    public TextElement(String content, float x, float y, float width, float height, int pageIndex) {
        this.text = content;
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
        this.pageIndex = pageIndex;
    }

    /**
     * formatType moves to TEXT_FORMATTED only here, when ReaderUtils.isFormattedText accepts the
     * text; a later plain string leaves it unchanged.
     */
    public void setText(String text) {
        this.text = text;
        if (ReaderUtils.isFormattedText(this.text)) {
            this.formatType = TEXT_FORMATTED;
        }
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /**
     * charCount and textWidth are stored as given and not derived from text, so callers have to
     * keep them in step with it.
     */
    public void setCharCount(int charCount) {
        this.charCount = charCount;
    }

    public void setTextWidth(float textWidth) {
        this.textWidth = textWidth;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public int getCharCount() {
        return charCount;
    }

    public String getText() {
        return text;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public int getFormatType() {
        return formatType;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isUnderline() {
        return underline;
    }
}
