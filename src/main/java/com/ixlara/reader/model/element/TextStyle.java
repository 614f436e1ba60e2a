/*
 * Text appearance settings: typeface, size, letter spacing, alignment and weight, colours for
 * background, text, title, link, divider, underline and shadow, plus alpha, line height, stroke
 * width, paragraph spacing, indent, maximum lines and shadow radius. Every setter stores its
 * argument unchanged and nothing is checked or clamped, so keeping values in range is up to the
 * caller.
 */
package com.ixlara.reader.model.element;

import android.graphics.Typeface;

public class TextStyle {
    private Typeface typeface;
    /**
     * fontSize, letterSpacing, lineHeight and paragraphSpacing are floats, while strokeWidth,
     * shadowRadius and indent are ints, so only the float settings can hold fractional values.
     */
    private float fontSize;
    private float letterSpacing;
    private int align;
    private int fontWeight;

    private int backgroundColor;
    private int textColor;
    private int titleColor;
    private int linkColor;
    private int dividerColor;
    private int underlineColor;
    private int shadowColor;

    private int alpha;
    private float lineHeight;
    private int strokeWidth;
    private float paragraphSpacing;
    /**
     * The explicit 0 matches Java's default; every other field also starts at zero, so an unset
     * colour or an unset maxLines reads as 0.
     */
    private int indent = 0;
    private int maxLines;

    private int shadowRadius;


    public void setParagraphSpacing(float paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setFontSize(float value) {
        this.fontSize = value;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }


    public void setAlpha(int i) {
        this.alpha = i;
    }

    public void setMaxLines(int value) {
        this.maxLines = value;
    }

    public int getMaxLines() {
        return this.maxLines;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setBackgroundColor(int value) {
        this.backgroundColor = value;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }


    public float getFontSize() {
        return this.fontSize;
    }


    public int getIndent() {
        return this.indent;
    }

    public int getFontWeight() {
        return this.fontWeight;
    }

    public float getLetterSpacing() {
        return this.letterSpacing;
    }

    public int getAlign() {
        return this.align;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getParagraphSpacing() {
        return this.paragraphSpacing;
    }

    public int getShadowRadius() {
        return this.shadowRadius;
    }

    public int getUnderlineColor() {
        return this.underlineColor;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public void setStrokeWidth(int value) {
        this.strokeWidth = value;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public float getLineHeight() {
        return this.lineHeight;
    }

    public void setLinkColor(int i) {
        this.linkColor = i;
    }

    public int getDividerColor() {
        return this.dividerColor;
    }

    public int getLinkColor() {
        return this.linkColor;
    }


    public void setIndent(int value) {
        this.indent = value;
    }

    public void setFontWeight(int value) {
        this.fontWeight = value;
    }

    public void setAlign(int value) {
        this.align = value;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
    }

}
