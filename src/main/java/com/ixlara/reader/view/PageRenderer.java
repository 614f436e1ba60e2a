/*
 * Paints one page onto the canvas given at construction, taking colours from TextStyle and spacing
 * from LayoutDimens. begin must come first: it clears the canvas and resets the footer cursor.
 * drawBattery advances that cursor, so a drawTime call made after it lands to the right of the
 * icon. The header baseline is getPaddingTop plus the paint's text size, and the footer baseline
 * is the canvas height minus getPaddingRight. getTextMarginTop serves as the horizontal inset on
 * both sides. Body text and images take their positions unchanged from the PageColumn elements.
 */
package com.ixlara.reader.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.ixlara.reader.ReaderSettings;
import com.ixlara.reader.model.element.ElementGroup;
import com.ixlara.reader.model.element.LayoutDimens;
import com.ixlara.reader.model.element.PageColumn;
import com.ixlara.reader.model.element.ReaderElement;
import com.ixlara.reader.model.element.TextElement;
import com.ixlara.reader.model.element.TextLine;
import com.ixlara.reader.model.element.TextStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把一页内容画到画布上：背景、页头标题与章节信息、正文(文字/图片/链接)、页脚页码、电池与时间
 */
public class PageRenderer {

    private final Canvas canvas;
    private final TextStyle style;
    private final LayoutDimens dimens;
    private final Paint bitmapPaint;
    private final int width;
    private final int height;
    /**
     * 页脚已占用的左侧宽度(电池图标之后画时间)
     */
    private float footerX;

    public PageRenderer(Canvas canvas, TextStyle style, LayoutDimens dimens, Paint bitmapPaint) {
        this.canvas = canvas;
        this.style = style;
        this.dimens = dimens;
        this.bitmapPaint = bitmapPaint;
        this.width = canvas.getWidth();
        this.height = canvas.getHeight();
    }

    /**
     * 开始新的一页：清空画布
     */
    public void begin() {
        // CLEAR mode sets every pixel, alpha included, to fully transparent. A plain drawColor
        // with a transparent colour in the default mode would leave the old content in place.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Footer items start at the same left inset as the title.
        footerX = dimens.getTextMarginTop();
    }

    public void drawBackground() {
        // The value returned by getAlpha is used as the whole background colour and is filled over
        // the cleared canvas.
        canvas.drawColor(style.getAlpha());
    }

    /**
     * 页头左侧：书名或章节名称
     */
    public void drawTitle(String text, TextPaint titlePaint) {
        if (text == null) {
            return;
        }
        canvas.drawText(text, dimens.getTextMarginTop(), headerBaseline(titlePaint), titlePaint);
    }

    /**
     * 页头右侧：第几章/共几章
     */
    public void drawChapterInfo(int chapterOrder, int chapterCount, TextPaint paint) {
        String info = chapterOrder + "/" + chapterCount;
        // The text is right-aligned: x is the width minus the inset minus the measured text width.
        // Example: width 1080, inset 40 and a 60-wide text give x 980.
        canvas.drawText(info, width - dimens.getTextMarginTop() - paint.measureText(info), headerBaseline(paint), paint);
    }

    /**
     * 正文：文字元素画在(left, top基线)，标题文字加大，链接使用高亮色；TextLine为图片
     */
    public void drawPage(PageColumn page, TextPaint textPaint) {
        // The paints used for elements are copies, so the caller's textPaint is not modified. The
        // isUnderline paint is larger by ReaderSettings.getDiffSize.
        TextPaint headingPaint = new TextPaint(textPaint);
        headingPaint.setTextSize(textPaint.getTextSize() + ReaderSettings.getDiffSize());
        TextPaint linkPaint = new TextPaint(textPaint);
        linkPaint.setColor(style.getLinkColor());
        for (ElementGroup group : page.getGroups()) {
            for (ReaderElement element : group.getElements()) {
                // The TextLine test comes first, so a TextLine is always drawn as an image, even
                // if it also matches TextElement.
                if (element instanceof TextLine) {
                    drawImage((TextLine) element);
                } else if (element instanceof TextElement) {
                    TextElement text = (TextElement) element;
                    if (text.getText() == null) {
                        continue;
                    }
                    // isSelected takes precedence over isUnderline, so an element with both flags
                    // uses linkPaint.
                    TextPaint paint = textPaint;
                    if (text.isSelected()) {
                        paint = linkPaint;
                    } else if (text.isUnderline()) {
                        paint = headingPaint;
                    }
                    canvas.drawText(text.getText(), text.getLeft(), text.getTop(), paint);
                }
            }
        }
    }

    private void drawImage(TextLine image) {
        String path = image.getText();
        if (path == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path.replace("file://", ""));
        if (bitmap == null) {
            return;
        }
        // The image is scaled into the element's box; a null source rect means the whole bitmap is
        // used.
        RectF box = new RectF(image.getLeft(), image.getTop(), image.getLeft() + image.getWidth(), image.getTop() + image.getHeight());
        canvas.drawBitmap(bitmap, null, box, bitmapPaint);
        // Each image is decoded for every draw and recycled right after, so no bitmap is kept
        // between pages.
        bitmap.recycle();
    }

    /**
     * 页脚右侧：当前页/总页数
     */
    public void drawPageCount(int pageCount, int pageIndex, TextPaint paint) {
        // Shown as index over count, e.g. 3/120, with the numbers exactly as passed in.
        String info = pageIndex + "/" + pageCount;
        canvas.drawText(info, width - dimens.getTextMarginTop() - paint.measureText(info), footerBaseline(), paint);
    }

    /**
     * 页脚左侧：电池图标
     */
    public void drawBattery(Drawable battery) {
        if (battery == null) {
            return;
        }
        int w = battery.getIntrinsicWidth();
        int h = battery.getIntrinsicHeight();
        // The icon's bottom edge rests on the footer baseline. Example: inset 40 and a 50-wide
        // icon move the cursor to 40 + 50 + 20 = 110.
        int left = (int) footerX;
        int bottom = (int) footerBaseline();
        battery.setBounds(left, bottom - h, left + w, bottom);
        battery.draw(canvas);
        footerX += w + dimens.getTextMarginTop() / 2f;
    }

    /**
     * 页脚左侧(电池之后)：当前时间
     */
    public void drawTime(TextPaint paint) {
        // Hours in 24-hour form and minutes, read from the device clock at the moment of drawing.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        canvas.drawText(time, footerX, footerBaseline(), paint);
    }

    private float headerBaseline(TextPaint paint) {
        return dimens.getPaddingTop() + paint.getTextSize();
    }

    private float footerBaseline() {
        return height - dimens.getPaddingRight();
    }
}
