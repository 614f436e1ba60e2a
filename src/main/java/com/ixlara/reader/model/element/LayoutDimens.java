/*
 * Holds the sizes used to lay out a reader page: bars, header and footer, paddings and margins,
 * text sizes, line spacing, icon and button sizes, and corner radius. The constructors record a
 * context and a style, then applyStyle fills most fields by passing fixed values through
 * ReaderUtils.dpToPx with that context. After construction the values are plain mutable fields:
 * setters override single sizes and nothing recomputes them.
 */
package com.ixlara.reader.model.element;

import android.content.Context;

import com.ixlara.reader.guard.ReaderUtils;

public class LayoutDimens {
    /**
     * Style codes chosen at construction; an int outside these three matches no case in
     * applyStyle.
     */
    public static final int STYLE_DEFAULT = 0x00;
    public static final int STYLE_LARGE = 0x01;
    public static final int STYLE_COMPACT = 0x02;
    /**
     * Initialised to STYLE_DEFAULT, so the one-argument constructor would get the default even
     * without its own assignment.
     */
    private int style = STYLE_DEFAULT;

    private int bottomBarHeight; // 工具栏高度
    private int footerHeight; // 页脚高度
    private int headerHeight; // 页头高度
    private int sideBarWidth; // 侧边栏宽度
    /**
     * Neither dividerHeight nor paddingBottom is set by applyStyle, so both read 0 until their
     * setters are called.
     */
    private int dividerHeight;

    private int paddingTop; // 上边距
    private int paddingLeft; // 左边距
    private int paddingRight; // 右边距
    private int paddingBottom; // 下边距
    private int contentMargin; // 外边距
    private int textMarginTop; // 文本上边距
    private int textMarginBottom; // 文本下边距
    private int lineSpacing; //间距
    private int chapterTitleSize; // 章节标题大小
    private int titleTextSize; // 标题文本大小
    private int smallTextSize; // 文本大小
    private int iconSize;
    private int buttonSize;
    private int cornerRadius; // 角落半径

    /**
     * Kept so that applyStyle can pass it to ReaderUtils.dpToPx; nothing in this class clears the
     * reference.
     */
    private Context context;

    /**
     * Uses STYLE_DEFAULT. applyStyle runs last because it reads both context and style; moving it
     * before the context is assigned would hand ReaderUtils.dpToPx a null context.
     */
    public LayoutDimens(Context context) {
        this.context = context;
        style = STYLE_DEFAULT;
        applyStyle();
    }

    /**
     * Same order for an explicit style: style and context are stored first, then applyStyle
     * computes the sizes from them. An unknown style value leaves every size at 0.
     */
    public LayoutDimens(Context context, int style) {
        this.style = style;
        this.context = context;
        applyStyle();
    }

    /**
     * Sets 17 fields from ReaderUtils.dpToPx(context, value). The switch has no default branch, so
     * a style other than the three constants returns without touching any field. The three cases
     * pass identical arguments, so every style produces the same sizes, and a size meant to differ
     * by style has to be changed inside its own case.
     */
    private void applyStyle() {
        switch (style) {
            case STYLE_DEFAULT:
                // Arguments used in every case: 16 for bottom bar, top, left and right padding,
                // content margin, both text margins and corner radius; 48 for header, icon and
                // button; 36 for footer and side bar; 9, 18, 24 and 20 for small text, line
                // spacing, title and chapter title.
                this.bottomBarHeight = ReaderUtils.dpToPx(context, 16f);
                this.paddingTop = ReaderUtils.dpToPx(context, 16f);
                this.contentMargin = ReaderUtils.dpToPx(context, 16f);
                this.paddingLeft = ReaderUtils.dpToPx(context, 16f);
                this.paddingRight = ReaderUtils.dpToPx(context, 16f);
                this.headerHeight = ReaderUtils.dpToPx(context, 48f);
                this.footerHeight = ReaderUtils.dpToPx(context, 36f);
                this.sideBarWidth = ReaderUtils.dpToPx(context, 36f);
                this.textMarginTop = ReaderUtils.dpToPx(context, 16f);
                this.textMarginBottom = ReaderUtils.dpToPx(context, 16f);
                this.smallTextSize = ReaderUtils.dpToPx(context, 9f);
                this.lineSpacing = ReaderUtils.dpToPx(context, 18f);
                this.titleTextSize = ReaderUtils.dpToPx(context, 24f);
                this.chapterTitleSize = ReaderUtils.dpToPx(context, 20f);
                this.iconSize = ReaderUtils.dpToPx(context, 48f);
                this.buttonSize = ReaderUtils.dpToPx(context, 48f);
                this.cornerRadius = ReaderUtils.dpToPx(context, 16f);
                break;
            case STYLE_LARGE:
                this.bottomBarHeight = ReaderUtils.dpToPx(context, 16f);
                this.paddingTop = ReaderUtils.dpToPx(context, 16f);
                this.contentMargin = ReaderUtils.dpToPx(context, 16f);
                this.paddingLeft = ReaderUtils.dpToPx(context, 16f);
                this.paddingRight = ReaderUtils.dpToPx(context, 16f);
                this.headerHeight = ReaderUtils.dpToPx(context, 48f);
                this.footerHeight = ReaderUtils.dpToPx(context, 36f);
                this.sideBarWidth = ReaderUtils.dpToPx(context, 36f);
                this.textMarginTop = ReaderUtils.dpToPx(context, 16f);
                this.textMarginBottom = ReaderUtils.dpToPx(context, 16f);
                this.smallTextSize = ReaderUtils.dpToPx(context, 9f);
                this.lineSpacing = ReaderUtils.dpToPx(context, 18f);
                this.titleTextSize = ReaderUtils.dpToPx(context, 24f);
                this.chapterTitleSize = ReaderUtils.dpToPx(context, 20f);
                this.iconSize = ReaderUtils.dpToPx(context, 48f);
                this.buttonSize = ReaderUtils.dpToPx(context, 48f);
                this.cornerRadius = ReaderUtils.dpToPx(context, 16f);
                break;

            case STYLE_COMPACT:
                this.bottomBarHeight = ReaderUtils.dpToPx(context, 16f);
                this.paddingTop = ReaderUtils.dpToPx(context, 16f);
                this.contentMargin = ReaderUtils.dpToPx(context, 16f);
                this.paddingLeft = ReaderUtils.dpToPx(context, 16f);
                this.paddingRight = ReaderUtils.dpToPx(context, 16f);
                this.headerHeight = ReaderUtils.dpToPx(context, 48f);
                this.footerHeight = ReaderUtils.dpToPx(context, 36f);
                this.sideBarWidth = ReaderUtils.dpToPx(context, 36f);
                this.textMarginTop = ReaderUtils.dpToPx(context, 16f);
                this.textMarginBottom = ReaderUtils.dpToPx(context, 16f);
                this.smallTextSize = ReaderUtils.dpToPx(context, 9f);
                this.lineSpacing = ReaderUtils.dpToPx(context, 18f);
                this.titleTextSize = ReaderUtils.dpToPx(context, 24f);
                this.chapterTitleSize = ReaderUtils.dpToPx(context, 20f);
                this.iconSize = ReaderUtils.dpToPx(context, 48f);
                this.buttonSize = ReaderUtils.dpToPx(context, 48f);
                this.cornerRadius = ReaderUtils.dpToPx(context, 16f);
                break;
        }
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * This setter and the others below overwrite the value derived in applyStyle; nothing restores
     * the derived value afterwards.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public void setSmallTextSize(int smallTextSize) {
        this.smallTextSize = smallTextSize;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }


    public int getChapterTitleSize() {
        return chapterTitleSize;
    }

    public void setChapterTitleSize(int chapterTitleSize) {
        this.chapterTitleSize = chapterTitleSize;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    /**
     * The only way to give paddingBottom a value other than 0, since applyStyle never assigns it.
     */
    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }


    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }


    public int getContentMargin() {
        return contentMargin;
    }

    public void setContentMargin(int contentMargin) {
        this.contentMargin = contentMargin;
    }

    public int getPaddingLeft() {
        return this.paddingLeft;
    }

    public void setPaddingLeft(int value) {
        this.paddingLeft = value;
    }


    /**
     * Returns the last stored code, which after setStyle may differ from the style the sizes were
     * computed for.
     */
    public int getStyle() {
        return this.style;
    }

    /**
     * Stores the code only; applyStyle is not called again, so the sizes keep the values computed
     * for the constructor's style or set since then.
     */
    public void setStyle(int value) {
        this.style = value;
    }


    public int getBottomBarHeight() {
        return this.bottomBarHeight;
    }

    public void setBottomBarHeight(int value) {
        this.bottomBarHeight = value;
    }


    public int getSideBarWidth() {
        return this.sideBarWidth;
    }

    public void setSideBarWidth(int value) {
        this.sideBarWidth = value;
    }


    public int getTextMarginTop() {
        return this.textMarginTop;
    }

    public void setTextMarginTop(int value) {
        this.textMarginTop = value;
    }


    public int getTextMarginBottom() {
        return this.textMarginBottom;
    }

    public void setTextMarginBottom(int value) {
        this.textMarginBottom = value;
    }


    public int getFooterHeight() {
        return this.footerHeight;
    }

    public void setFooterHeight(int value) {
        this.footerHeight = value;
    }


    public int getTitleTextSize() {
        return this.titleTextSize;
    }

    public void setTitleTextSize(int i) {
        this.titleTextSize = i;
    }


    public int getHeaderHeight() {
        return this.headerHeight;
    }

    public void setHeaderHeight(int value) {
        this.headerHeight = value;
    }

    public int getButtonSize() {
        return this.buttonSize;
    }

    public void setButtonSize(int value) {
        this.buttonSize = value;
    }

    public int getDividerHeight() {
        return this.dividerHeight;
    }

    /**
     * Likewise the only source of a non-zero dividerHeight.
     */
    public void setDividerHeight(int value) {
        this.dividerHeight = value;
    }

}
