/*
 * Lays out one chapter's bracket-tag markup into pages, character by character. buildPages, run by
 * the constructor and by setText, walks each group of the markup. It recognises image, link and
 * heading tags with regular expressions and turns each character or image into a positioned
 * TextElement or TextLine. The cursor (curX, curY) and the per-item fields (itemWidth, itemHeight,
 * tagName, imgSrc, pendingText, imgStyle, isCentered) are reset for each character and then filled
 * by the tag matching, loadImageSize and consumeImageTag, which read groups from the shared
 * matcher and so must run right after the find that set it. Elements collect into lines through
 * breakLine, which justifies them with justifyLine, and lines collect into PageColumn objects
 * through breakPage. The last placed image's box, held in the align fields, makes later text skip
 * past the image and its lines be justified around it, and alignImageToLine then nudges that image
 * down.
 */
package com.ixlara.reader.layout;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.ixlara.corelibrary.BaseApplication;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.BitmapUtils;
import com.ixlara.reader.ReaderSettings;
import com.ixlara.reader.guard.ReaderUtils;
import com.ixlara.reader.model.element.ElementGroup;
import com.ixlara.reader.model.element.LayoutDimens;
import com.ixlara.reader.model.element.PageColumn;
import com.ixlara.reader.model.element.ReaderElement;
import com.ixlara.reader.model.element.TextElement;
import com.ixlara.reader.model.element.TextLine;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits chapter markup into pages of positioned text and image elements.
 */
public class TextLayout {

    /**
     * Image style for a tag containing "fullscreen": the image covers the whole configured area,
     * starts at x 0 and is not added to imgUrls.
     */
    private static final int STYLE_5 = 5;
    /**
     * Image style for a tag containing "inline": the image is scaled to one space high and flows
     * with the text like a character.
     */
    private static final int STYLE_6 = 6;
    /**
     * Height of one text line, the ceiling of descent minus ascent from the normal paint's font
     * metrics.
     */
    private float  lineHeight       = 0;
    private float  spaceWidth       = 0;
    /**
     * Reused across builds: buildPages clears this same list, so a caller holding getPages() sees
     * the new pages after setText.
     */
    private ArrayList<PageColumn> pages;
    private ArrayList<String>     imgUrls;
    private float  largeLineHeight  = 0;
    private float  largeSpaceWidth  = 0;
    private float  left;
    private float  top;
    private float  width;

    private float  height;
    private float  lineSpacing      = 0;
    private String fallbackText;
    private String text;
    private String baseUrl;

    private String fallbackDir;

    private String imgDir;
    private LayoutDimens config;
    private boolean isTag   = false;
    private boolean isCentered = false;
    private boolean hasSpace = false;
    private boolean lineStarted = false;

    /**
     * Text elements are placed at curY and an image's top is taken as curY minus lineHeight, so
     * curY marks the lower edge of the current line.
     */
    private float curX;
    private float curY;
    /**
     * Limits compared by isLineFull and isPageFull; reset to width and height for each character
     * and widened to the full area for a full-screen image.
     */
    private float maxX = 0;
    private float maxY = 0;

    private Paint textPaint;

    private Paint largeTextPaint;

    /**
     * Shared by all tag parsing; loadImageSize reads groups 1 and 2 from this matcher, so it must
     * follow the find that set it.
     */
    private Pattern pattern;
    private Matcher matcher;

    private String tagName = "";
    private String imgSrc = "";
    private String linkText;
    /**
     * Text inside or after a tag; handleTag lays it out after the tag and then empties it.
     */
    private String pendingText = "";
    private boolean isLink;
    private float   itemWidth;
    private float   itemHeight;
    /**
     * Per-page element counter, restarted at 0 by breakPage and also stored as each text element's
     * page index.
     */
    private int     itemIndex = 0;
    /**
     * Running character count for the whole build; unlike itemIndex it is not reset on a page
     * break.
     */
    private int     charIndex = 0;
    /**
     * Zero-based; pages are given pageIndex + 1.
     */
    private int     pageIndex = 0;
    /**
     * 0 for no image, then 1 left, 2 right, 3 centred, 4 around, STYLE_5 and STYLE_6, as chosen by
     * loadImageSize from keywords in the tag.
     */
    private int     imgStyle = 0;

    // Bounds of the last placed image; text is laid out around this area
    private float alignMinX = 0;
    private float alignMinY = 0;

    private float alignMaxX = 0;
    private float alignMaxY = 0;

    private boolean isFirstLine = false;
    /**
     * Lines counted by justifyLine and justifyWords as lying beside the image; alignImageToLine
     * uses it to find how many lines back the image sits, then clears it.
     */
    private int pendingAlignCount = 0;

    /**
     * Computes the text area from config and t_space, measures both paints and builds the pages at
     * once, so the pages are ready after construction.
     */
    public TextLayout(String fallbackText, String text, float fontSize, LayoutDimens config, float lineSpacing, float t_space, String baseUrl, String fallbackDir, String imgDir, int lineIndex) {


        if (lineIndex == 1) {
            this.text = text;
        } else {
            // With a lineIndex other than 1, the first occurrence of fallbackText is cut out of
            // text and fallbackText is put in front instead.
            if (text.indexOf(fallbackText)>=0) {
                text = text.replaceFirst(Pattern.quote(fallbackText),"");
            }
            this.text = "" + fallbackText + "" + text;
        }

        this.fallbackText = fallbackText;
        this.isFirstLine = (lineIndex == 1);
        this.baseUrl = baseUrl;
        this.fallbackDir = fallbackDir;
        this.imgDir = imgDir;
        // Text area: left comes from getTextMarginTop, top is paddingTop plus t_space plus footer
        // height, and height takes top, paddingRight, t_space and side bar width off
        // paddingBottom; e.g. paddingBottom 1800, top 100, paddingRight 40, t_space 20 and side
        // bar 60 leave 1580.
        this.left = config.getTextMarginTop();
        this.top = config.getPaddingTop()+t_space+config.getFooterHeight();
        this.width = config.getDividerHeight() - left ;

        this.height = config.getPaddingBottom()-top-config.getPaddingRight()-t_space-config.getSideBarWidth();
        this.config = config;
        this.lineSpacing = lineSpacing;
        this.textPaint = new TextPaint();
        this.textPaint.setTextSize(fontSize);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The metric span is rounded up to whole pixels; e.g. ascent -37.1 and descent 9.8 give
        // 46.9, stored as 47.
        this.lineHeight = (float) Math.ceil(fm.descent - fm.ascent);
        this.spaceWidth = this.textPaint.measureText("");
        this.largeTextPaint = new TextPaint();
        // Headings use a second paint, larger by ReaderSettings.getDiffSize(), with its own line
        // height and space width.
        this.largeTextPaint.setTextSize((fontSize + ReaderSettings.getDiffSize()));

        Paint.FontMetrics fmh1 = this.largeTextPaint.getFontMetrics();
        this.largeLineHeight = (float) Math.ceil(fmh1.descent - fmh1.ascent);
        this.largeSpaceWidth = this.largeTextPaint.measureText("");

        buildPages();
    }

    /**
     * Clears the image bounds used for flowing text around an image.
     */
    private void resetAlign() {
        if (alignMinY != 0) {
            alignMinX = 0;
        }

        if (alignMinY != 0) {
            alignMinY = 0;
        }

        if (alignMaxX != 0) {
            alignMaxX = 0;
        }

        if (alignMaxY != 0) {
            alignMaxY = 0;
        }
    }

    private void buildPages() {
        // Everything restarts here because setText runs this again on the same object.
        itemIndex = 0;
        charIndex = 0;
        pageIndex = 0;
        curX = left;
        curY = top;
        lineStarted = false;

        // The lists are created once and cleared on each build.
        if (this.pages == null) {
            this.pages = new ArrayList<PageColumn>() {

            };
        }
        this.pages.clear();
        if (this.imgUrls == null) {
            this.imgUrls = new ArrayList<String>() {
            };
        }
        this.imgUrls.clear();

        String markup = " ";
        if (!TextUtils.isEmpty(text)) {

            // formatHtml receives the shared pattern and matcher fields as they stand from any
            // earlier build.
            markup = ReaderUtils.formatHtml(this.pattern, this.matcher, text);
        }

        // If formatting gives nothing, the fallback text is laid out instead.
        if (TextUtils.isEmpty(markup)) {
            markup = fallbackText;
        }
        ArrayList<ElementGroup> lines = new ArrayList<>();
        ArrayList<ReaderElement> words = new ArrayList<>();

        if (!markup.contains("")) {
            markup += "";
        }
        isTag = false;
        isCentered = false;
        hasSpace = false;
        maxX = 0;
        maxY = 0;
        String[] groups = markup.split("");
        // Each group starts at the left margin; groups that trim to nothing are skipped and add no
        // vertical space.
        for (String group : groups) {
            curX = left;
            lineStarted = false;
            String markupInLine = group.trim();
            if (TextUtils.isEmpty(markupInLine.trim())) {
                continue;
            }
            // All item state is reset per character so a tag's style, size or link never leaks
            // into the next one; maxX and maxY are also restored after a full-screen image widened
            // them.
            for (int i = 0; i < markupInLine.length(); i++) {
                maxX = width;
                maxY = height;
                String word = markupInLine.substring(i, i + 1);
                tagName = "";
                imgSrc = "";
                pendingText = "";
                linkText = "";
                isTag = false;
                isCentered = false;
                isLink = false;
                imgStyle = 0;
                // By default an item is one character at normal width and line height; tag
                // matching below overrides these.
                itemWidth = textPaint.measureText(word);
                itemHeight = lineHeight;

                // At a "[", the rest of the line is tested against each tag pattern in turn.
                if (word.equals("[")) {

                    String tmp = markupInLine.substring(i, markupInLine.length());
                    pattern = Pattern.compile("\\[(img).*?src=[\"']*([^\"']+)?[\"']?[^\\]]+\\]?");
                    matcher = pattern.matcher(tmp);
                    if (matcher.find(0)) {

                        Logger.debug("TAG IMG :%s",tmp);
                        // Skips the index past the tag; the minus one makes up for the loop's own
                        // i++, so a 17-character tag moves i on by 16 and the next pass reads the
                        // character after it.
                        i += matcher.group(0).length() - 1;
                        loadImageSize(tmp);
                        // Emptying tmp stops the later patterns from matching the same tag again.
                        tmp = "";
                    }

                    pattern = Pattern.compile("\\[(image).*?href=[\"']*([^\"']+)?[\"']?[^\\]]+\\]?");
                    matcher = pattern.matcher(tmp);
                    if (matcher.find(0)) {
                        Logger.debug("TAG IMAGE :%s",tmp);

                        i += matcher.group(0).length() - 1;
                        loadImageSize(tmp);
                        tmp = "";
                    }

                    pattern = Pattern.compile("");
                    matcher = pattern.matcher(tmp);
                    if (matcher.find(0)) {
                        this.isTag = true;
                        this.tagName = matcher.group(1).toLowerCase();

                        i += matcher.group(0).length() - 1;
                        Logger.debug("TAG H :%s",tmp);

                        // Group 3 holds the tag's inner markup, which is searched in turn for a
                        // nested link and then for images.
                        String aTag =  matcher.group(3);
                        this.itemWidth = this.largeTextPaint.measureText(pendingText) / pendingText.length();
                        this.itemHeight = largeLineHeight;
                        this.pendingText = extractTagText(matcher);
                        // a link nested inside the tag
                        pattern = Pattern.compile("\\[(a).*?href=[\"']*([^\"']+)[\"'].*?\\](.*?)\\[\\/a\\]?");
                        matcher = pattern.matcher(aTag);
                        if(matcher.find(0)) {


                            Logger.debug("TAG H-A :%s",aTag);
                            isLink = true;
                            linkText = matcher.group(2);
                            this.pendingText = extractTagText(matcher);
                            this.itemWidth = this.textPaint.measureText(pendingText) / pendingText.length();
                            this.itemHeight = lineHeight;
                            aTag = matcher.group(3);

                            // A consumed image clears aTag so the second image pattern cannot
                            // match it again; consumeImageTag also sets pendingText to the text
                            // after the image.
                            if (consumeImageTag(aTag, "\\[(img).*?src=[\"']*([^\"']+)?[\"']?[^\\]]+\\]?")) {
                                aTag = "";
                            }

                            if (consumeImageTag(aTag, "\\[(image).*?href=[\"']*([^\"']+)?[\"']?[^\\]]+\\]?")) {
                                aTag = "";
                            }
                        }

                        if (consumeImageTag(aTag, "\\[(img).*?src=[\"']*([^\"']+)?[\"']?[^\\]]+\\]?")) {
                            aTag = "";
                        }

                        consumeImageTag(aTag, "\\[(image).*?href=[\"']*([^\"']+)?[\"']?[^\\]]+\\]?");

                        tmp = "";
                    }

                    // link tag
                    pattern = Pattern.compile("\\[(a).*?href=[\"']*([^\"']+)[\"'].*?\\](.*?)\\[\\/a\\]?");
                    matcher = pattern.matcher(tmp);
                    if(matcher.find(0)) {
                        i += matcher.group(0).length() - 1;
                        this.pendingText = extractTagText(matcher);
                        isTag = true;
                        this.tagName = matcher.group(1).toLowerCase();
                        this.isLink = true;
                        linkText = matcher.group(2);
                        this.itemWidth = this.textPaint.measureText(pendingText) / pendingText.length();
                        this.itemHeight = lineHeight;

                        // An image inside the link text is consumed the same way, replacing
                        // pendingText with what follows it.
                        String aTag = matcher.group(3);
                        if (consumeImageTag(aTag, "\\[(img).*?src=[\"']*([^\"']+)?[\"']?[^\\]]+\\]?")) {
                            aTag = "";
                        }
                        consumeImageTag(aTag, "\\[(image).*?href=[\"']*([^\"']+)?[\"']?[^\\]]+\\]?");
                    }
                }

                // A full-screen image lowers pageIndex by one before the breaks below, which raise
                // it again in breakPage.
                if (imgStyle == STYLE_5) {
                    pageIndex--;
                }
                // Centred images always start a new line. If the overflowing character is
                // punctuation, dropTrailingWord removes the previous text element and i steps
                // back, so that character is laid out again at the start of the new line, followed
                // by the punctuation.
                if(isCentered||isLineFull()) {
                    while (dropTrailingWord(words, word)) {
                        i --;
                        word = markupInLine.substring(i,i+1);
                        itemWidth = textPaint.measureText(word);
                    }
                    breakLine(words, lines);
                }

                // Checked after the line break, since breakLine can move curY past the page limit.
                if (isPageFull()) {
                    breakPage(words, lines);
                }

                if (isTag) {
                    handleTag(words, lines);
                } else if (word.equals(ReaderUtils.BLANK_CHAR)) {
                    this.curX += this.spaceWidth;
                    this.hasSpace = true;
                } else {
                    appendWord(i, word, words, lines);
                }

                this.curX += this.itemWidth;
                // Centred items also move the cursor down by their own height, which is why
                // breakLine adds only line spacing for them.
                if (isCentered) {
                    this.curY += this.itemHeight;
                }
            }
            // Moves down one line height plus three times lineHeight * lineSpacing between groups;
            // e.g. lineHeight 40 and lineSpacing 0.5 give 40 + 60 = 100.
            if (!lineStarted) {
                this.curY += this.lineHeight+(this.lineHeight*this.lineSpacing*3);
            }
            // The group's last, unfilled line is packed by justifyWords rather than stretched,
            // then stored as a copy so words can be reused.
            if (words.size() > 0) {
                justifyWords(words,lines);

                lines.add(new ElementGroup(new ArrayList<>(words)));
                words.clear();
            }
        }


        if(words.size()>0){
            lines.add(new ElementGroup(words));
        }
        // Whatever is left becomes the last page, numbered pageIndex + 1.
        if (lines.size() > 0) {
            PageColumn pageInfo = new PageColumn(lines);

            pageInfo.setIndex(this.pageIndex+1);
            this.pages.add(pageInfo);
        }
    }


    /**
     * Whether the current item falls inside the bounds of the last placed image.
     */
    private boolean isInAlignArea() {
        // Both max bounds at zero means no image is recorded, so nothing to flow around.
        if (alignMaxX == 0&&alignMaxY == 0) {
            return false;
        }
        // Inclusive test of the item's right edge and top edge (curY minus itemHeight) against the
        // image box; e.g. with an image spanning x 100 to 300 and y 200 to 500, an item ending at
        // x 150 with its top at 260 is inside.
        boolean isAlignArea = curX+itemWidth>=alignMinX&&curY-itemHeight>=alignMinY&&curX+itemWidth<=alignMaxX&&curY-itemHeight<=alignMaxY;

        return isAlignArea;
    }

    private boolean isLineFull() {
        // Full when the item would end past maxX; e.g. with maxX 700 and itemWidth 32, curX 690
        // breaks the line and curX 660 does not.
        return (curX + itemWidth) > maxX;
    }

    private boolean isPageFull() {
        // Measured from top, so maxY acts as the usable height, not an absolute y.
        return curY - top > maxY;
    }


    public void setText(String text) {
        // Replaces the text and rebuilds all pages; the constructor's fallbackText handling is not
        // applied here.
        this.text = text;
        buildPages();
    }

    public float getHeight() {
        return this.height;
    }

    public ArrayList<PageColumn> getPages() {
        return this.pages;
    }

    public float getWidth() {
        return this.width;
    }

    public float getLeft() {

        return left;
    }

    public float getTop() {
        return this.top;
    }

    /**
     * Paths of the images placed in the laid-out pages.
     */
    public ArrayList<String> getImgUrls() {
        return this.imgUrls;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Reads the image style and source from the current match and measures the image.
     *
     * @param imgTag the image tag markup
     */
    private void loadImageSize(String imgTag) {
        // Keywords are searched anywhere in the tag text, src included, and the first hit in this
        // order wins; a tag with none of them is centred like "middle".
        if (imgTag.contains("fullscreen")) {
            this.imgStyle = STYLE_5;
            this.isCentered = true;
        } else if (imgTag.contains("middle")) {
            this.imgStyle = 3;
            this.isCentered = true;
        } else if (imgTag.contains("left")) {
            this.imgStyle = 1;
        } else if (imgTag.contains("right")) {
            this.imgStyle = 2;
        } else if (imgTag.contains("around")) {
            this.imgStyle = 4;
        } else if (imgTag.contains("inline")) {
            this.imgStyle = STYLE_6;
        } else {
            this.imgStyle = 3;
            this.isCentered = true;
        }
        this.isTag = true;
        // Groups 1 and 2 come from this.matcher, so the caller's matching find must be the last
        // one run.
        this.tagName = matcher.group(1).toLowerCase();
        this.imgSrc = matcher.group(2);
        // Paths not starting with "file" go through resolveUrl, which makes them file URLs under
        // imgDir or fallbackDir.
        if (!imgSrc.startsWith("file")) {
            imgSrc = resolveUrl(imgSrc);
        }
        Logger.info("calculateImgView tag:%s,url:%s",tagName,imgSrc);
        // The bitmap is loaded only to read its size and is recycled at the end; if it cannot be
        // loaded, the item keeps the default one-character width and line height.
        Bitmap bitmap = BitmapUtils.loadBitmap(imgSrc.replace("file://", ""));

        if (bitmap == null) {
            return;
        }

        if (this.imgStyle == STYLE_5) {
            // A full-screen image also widens maxX and maxY for this character to the whole
            // configured area, so line and page checks use the full page.
            this.maxY = this.itemHeight = config.getPaddingBottom();
            this.maxX = this.itemWidth = config.getDividerHeight();

        } else if(this.imgStyle == STYLE_6) {
            // inline image: one space high, aspect ratio kept
            this.itemHeight = spaceWidth;
            // Width follows the bitmap's aspect ratio; e.g. a 300 x 100 bitmap becomes three times
            // as wide as it is high.
            this.itemWidth = this.itemHeight*((float)bitmap.getWidth()/bitmap.getHeight());
        }else{
            this.itemWidth = bitmap.getWidth();
            // "around" images are capped at half of getDividerHeight; others are capped at maxX
            // minus left minus getTextMarginBottom, less 2 more.
            if (this.imgStyle == 4 && itemWidth > (config.getDividerHeight() / 2)) {
                this.itemWidth = (config.getDividerHeight() / 2);
            }
            else if(this.itemWidth > maxX - left - config.getTextMarginBottom()) {
                this.itemWidth = maxX - left - config.getTextMarginBottom()-2;
            }

            // snap the width to a whole number of spaces
            this.itemWidth = (int) this.itemWidth / (int) spaceWidth * spaceWidth;
            // Height keeps the bitmap's aspect ratio; e.g. a 600 x 400 bitmap at width 304 gets
            // height of about 202.7.
            this.itemHeight = this.itemWidth * ((float) bitmap.getHeight() / (float) bitmap.getWidth());
        }


        bitmap.recycle();
        Logger.info("calculateImgView imageStyle:%s,itemWidth:%s,itemHeight:%s",imgStyle,this.itemWidth,this.itemHeight);
    }

    /**
     * Lays out the current tag (image, link or heading).
     *
     * @param words
     * @param lines
     */
    private void handleTag(ArrayList<ReaderElement> words, ArrayList<ElementGroup> lines) {
        // dispatch on the tag name's hash code, then confirm the name
        int tagKind;
        switch (this.tagName.hashCode()) {
            case 100313435:
                tagKind = this.tagName.equals("image") ? 0 : -1;
                break;
            case 104387:
                tagKind = this.tagName.equals("img") ? 1 : -1;
                break;
            case 97:
                tagKind = this.tagName.equals("") ? 2 : -1;
                break;
            case 104:
                tagKind = this.tagName.equals("") ? 3 : -1;
                break;
            default:
                tagKind = -1;
                break;
        }
        switch (tagKind) {
            case 0:
            case 1: {
                // Images whose source is not a file URL are not placed, and the method returns
                // before clearing pendingText.
                if (!imgSrc.startsWith("file")) {
                    return;
                }

                // An image counts as one item and one character.
                this.itemIndex++;
                this.charIndex++;

                // Horizontal position by style: 1 at the left margin, 2 flush against maxX, 3
                // centred with getTextMarginBottom added, STYLE_5 at x 0; around and inline images
                // stay at the cursor.
                switch (imgStyle) {
                    case 1:
                        this.curX = this.left;
                        break;
                    case 2:
                        this.curX   = this.maxX - this.itemWidth;
                        break;
                    case 3:
                        this.curX   = (this.maxX-this.itemWidth+config.getTextMarginBottom())/2;
                        break;
                    case STYLE_5:
                        this.curX = 0;
                        break;
                    default:
                        break;

                }
                float img_startX = this.curX;
                // The image's top is the top of the current line.
                float img_startY = this.curY - lineHeight;

                // shrink the image to the rest of the page, or move it to a new page if it would get too narrow
                if(imgStyle != STYLE_5&&imgStyle != STYLE_6) {
                    // Only non-full-screen, non-inline images are fitted to the page bottom, which
                    // is paddingBottom minus side bar width.
                    if (img_startY + this.itemHeight > this.config.getPaddingBottom()-this.config.getSideBarWidth()) {

                        Logger.info("new page img:%f,%f", img_startY + itemHeight -left, this.maxY);
                        // Scales by the remaining height; e.g. an image 300 wide and 400 high with
                        // 250 left becomes 187.5 wide, kept since 375 is not under 300, while 150
                        // left gives 112.5, under half, so a new page starts and the image keeps
                        // its size at top.
                        float tmpHeight = this.config.getPaddingBottom() -  this.config.getSideBarWidth()  - img_startY;
                        float tmpWidth = this.itemWidth * tmpHeight / this.itemHeight;
                        if (tmpWidth * 2 < this.itemWidth) {
                            img_startY = this.top;

                            breakPage(words,lines);
                        } else {
                            this.itemHeight = tmpHeight;
                            this.itemWidth  = tmpWidth;

                            if (this.imgStyle == 3) {
                                // A centred image is re-centred for its reduced width.
                                img_startX = (this.maxX-this.itemWidth+config.getTextMarginBottom())/2;
                            }
                        }

                    }

                }else if(imgStyle == STYLE_6){
                    // Inline images sit on the current line with their bottom at curY.
                    img_startY = this.curY - this.itemHeight;
                }
                TextLine element = new TextLine();


                element.setLeft(img_startX);
                element.setTop(img_startY);
                // Full-screen images cover the whole area that loadImageSize put into maxX and
                // maxY.
                if(imgStyle == STYLE_5){
                    element.setLeft(0);
                    element.setWidth(this.maxX);
                    element.setHeight(this.maxY);
                    element.setSpacing(5);
                }else {
                    Logger.info("img:%s",this.itemHeight);
                    element.setWidth(this.itemWidth);
                    element.setHeight(this.itemHeight);
                }

                // The TextLine carries the image path in its text and the image style in its
                // spacing; updateAlignBounds and alignImageToLine read them back.
                element.setText(imgSrc);
                element.setPageIndex(this.itemIndex);
                element.setColumnIndex(this.charIndex);
                element.setVisible(true);
                element.setSpacing(imgStyle);

                Logger.info("img start_Y:%s,itemY:%s", img_startY, this.curY);
                // Records this image's box so the following text flows around it.
                this.updateAlignBounds(element);

                words.add(element);

                // The text following the image is laid out next, right of it, skipping the image
                // box.
                this.curX += this.itemWidth;
                appendPendingText(words,lines);

                break;
            }
            // A link tag counts one item, then its text is laid out as pendingText.
            case 2: {
                this.itemIndex++;
                appendPendingText(words,lines);
                break;
            }
            // A heading gets 56 dp above and 120 dp below, converted to pixels; each character
            // advances by the large paint's space width, underlined, with visible set false and
            // selected when the heading holds a link.
            case 3: {
                this.itemIndex++;
                float   lineHeight1 = this.largeLineHeight;
                float   spaceWidth1 = this.largeSpaceWidth;
                this.curY = this.curY + (float)ReaderUtils.dpToPx(BaseApplication.getInstance().getContext(),56);
                // isLineFull measures each heading character at this width.
                itemWidth = spaceWidth1;
                for (int i = 0; i < this.pendingText.length(); i++) {

                    String word = "" + this.pendingText.charAt(i);
                    this.charIndex++;

                    if(isLineFull()) {
                        breakLine(words,lines);
                        this.curX = this.left;
                        // breakLine has already moved to a new line; heading lines get an extra
                        // large line height times lineSpacing.
                        this.curY +=lineHeight1*lineSpacing;
                    }

                    if(isPageFull()){
                        breakPage(words,lines);
                    }

                    TextElement element = new TextElement(word, this.curX, this.curY, spaceWidth1, lineHeight1, this.itemIndex);
                    element.setColumnIndex(this.charIndex);

                    element.setUnderline(true);
                    element.setVisible(false);

                    element.setSelected(this.isLink);

                    element.setContent(this.linkText);
                    words.add(element);
                    this.curX += spaceWidth1;
                }

                this.curY = this.curY + (float)ReaderUtils.dpToPx(BaseApplication.getInstance().getContext(),120);

                break;
            }

            default:
                break;
        }
        this.pendingText = "";
    }

    /**
     * Lays out the text that follows a tag.
     * @param words
     * @param lines
     */
    private void appendPendingText(ArrayList<ReaderElement> words,ArrayList<ElementGroup> lines) {
        if (!TextUtils.isEmpty(this.pendingText)) {
            this.itemHeight = lineHeight;
            for (int i = 0; i < this.pendingText.length(); i++) {

                // Each character uses the width the caller left in itemWidth, such as a link's
                // average character width.
                String tail = "" + this.pendingText.charAt(i);
               this.charIndex++;

                // Characters inside the image box jump to its right edge; only outside it are line
                // and page breaks checked.
                if (isInAlignArea()) {
                    this.curX = this.alignMaxX;
                } else {
                    if(isLineFull()) {
                        breakLine(words,lines);
                    }

                    if(isPageFull()) {
                        breakPage(words,lines);
                    }
                }
                ReaderElement element = new TextElement(tail, this.curX, this.curY, this.itemWidth, itemHeight, this.itemIndex);
                element.setContent(this.linkText);
                element.setSelected(this.isLink);
                element.setColumnIndex(this.charIndex);
                element.setVisible(false);
                words.add(element);

                this.curX += this.itemWidth;
            }
        }
    }

    /**
     * Justifies the current line and starts a new line, or a new page when the page is full.
     */
    private void breakLine(ArrayList<ReaderElement> words,ArrayList<ElementGroup> lines) {
        // Justifies before the words are stored, so positions in the saved line are final.
        justifyLine(words, lines);

        if (this.isCentered) {
            Logger.error("", this.isCentered, (this.curY + this.itemHeight - top) > maxY);
        }

        // On a full page, breakPage stores the words as the page's last line and starts a new
        // page, so no line is added here.
        if (this.isCentered && isPageFull()) {
            breakPage(words,lines);
        } else if (isPageFull()) {
            breakPage(words, lines);
        } else {
            // A copy is stored because words is cleared and refilled.
            ArrayList<ReaderElement> lineWords = new ArrayList<>(words);
            ElementGroup group = new ElementGroup(lineWords);
            lines.add(group);

            this.curX = this.left;
            // Normal lines move down by lineHeight * (1 + lineSpacing), e.g. 40 * 1.5 = 60;
            // centred items already added their own height in buildPages, so only the spacing is
            // added.
            if(!this.isCentered) {
                this.curY += this.lineHeight+(this.lineHeight*this.lineSpacing);
            }else{
                this.curY += this.lineHeight*this.lineSpacing;
            }

            words.clear();
        }
    }

    /**
     * Closes the current page and starts a new one.
     *
     * @param words
     * @param lines
     */
    private void breakPage(ArrayList<ReaderElement> words, ArrayList<ElementGroup> lines) {
        // Leftover words become the page's last line.
        if (words.size() > 0) {
            lines.add(new ElementGroup(new ArrayList<>(words)));
            words.clear();
        }
        // Copies lines because the list is cleared below for the next page.
        ArrayList<ElementGroup> elements = new ArrayList<>(lines);
        PageColumn pageInfo = new PageColumn(elements);
        pageInfo.setIndex(this.pageIndex+1);
        this.pages.add(pageInfo);

        this.curX = this.left;
        this.curY = this.top;
        words.clear();
        lines.clear();

        // itemIndex counts per page; clearing the image box keeps text on the new page from
        // flowing around an image on the old one.
        this.itemIndex  = 0;
        this.pageIndex   ++;

        this.resetAlign();
    }


    /**
     * Spreads the lines of each page vertically over the page height.
     *
     * @param pages
     */
    private void justifyPages(ArrayList<PageColumn> pages) {
        int index = 0;
        PageColumn info = pages.get(pages.size() - 1);
        for (PageColumn page : pages) {
            index++;

            int group_index = 0;
            ElementGroup group = page.getGroups().get(page.getGroups().size() - 1);
            ReaderElement last_element = group.getElements().get(group.getElements().size() - 1);
            float tailDelta = this.height - last_element.getTop();

            for (ElementGroup elementGroup : page.getGroups()) {
                float deltaY = 0;
                boolean isFirstLine = false;
                boolean isLastLine = false;
                group_index++;
                if (group_index == 1) {
                    isFirstLine = true;
                } else if (group_index > 1 && group_index < page.getGroups().size()) {
                    Logger.error("limitY / (pageInfo.getLineInfoList ().size () -1) ,%f", (tailDelta / (page.getGroups().size() - 1)));
                    deltaY = tailDelta / (page.getGroups().size() - 1);
                } else if (group_index == page.getGroups().size() && index < pages.size()) {
                    // last line of every page but the last one
                    isLastLine = true;
                }

                for (ReaderElement element : elementGroup.getElements()) {
                    if (isFirstLine) {
                        element.setTop(this.top + this.itemHeight);
                    } else if (isLastLine) {
                        element.setTop(this.height);
                    } else {
                        element.setTop(element.getTop() + deltaY);
                    }
                }
            }
        }
    }

    /**
     * Justifies a full line, leaving out the area covered by an image.
     * @param words
     * @param lines
     */
    private void justifyLine(ArrayList<ReaderElement> words,ArrayList<ElementGroup> lines){
        // Lines with fewer than two elements are left as they are, so there is always at least one
        // gap to share room across.
        if(words==null||words.size()<2){
            return;
        }
        ReaderElement last = words.get(words.size() - 1);
        // Free room between the last element's right edge and maxX, to be shared out between
        // elements.
        float space       = this.maxX - last.getLeft() - last.getWidth();
        // The line counts as beside the image when the last element's top edge or its y lies
        // within the image's vertical span, inclusive.
        boolean isAlignLine = (last.getTop() - last.getHeight()>=alignMinY&&last.getTop() - last.getHeight()<=alignMaxY)||
                (last.getTop() >= alignMinY && last.getTop() <= alignMaxY);

        if (isAlignLine) {
            pendingAlignCount++;
            Logger.error("imgLine:%s",pendingAlignCount);
            // index of the last word left of the image and of the first word right of it, -1 if none
            int leftIndex = -1;
            int rightIndex = -1;
            // Finds the first element starting at or past the image's right edge; the one before
            // it, stepping back over the image element itself, is the last one left of the image.
            for (int i = 0; i < words.size(); i++) {
                ReaderElement word = words.get(i);
                if (word.getLeft() >= alignMaxX) {
                    rightIndex  = i;
                    leftIndex   = rightIndex - 1;

                    if (leftIndex >= 0 && words.get(leftIndex) instanceof TextLine) {
                        leftIndex -= 1;
                    }
                    break;
                }
            }



            Logger.error("imgLine %s ,leftIndex:%s,rightIndex:%s",pendingAlignCount,leftIndex,rightIndex);

            // All text right of the image: each element grows by room divided by the gaps and is
            // laid out from alignMaxX at its new width, with offset -1 after the image element
            // closing the slot it held; e.g. room 30 over four elements gives 10 each.
            if (leftIndex == -1&&rightIndex!=-1) {
                // text only right of the image
                float deltaW = space/(words.size()-1);
                int offset = 0;
                for (int i=0;i<words.size();i++) {
                    ReaderElement word = words.get((i));
                    if (word instanceof TextLine) {
                        offset = -1;
                        continue;
                    }
                    word.setWidth(word.getWidth()+deltaW);
                    word.setLeft(alignMaxX+(i+offset)*word.getWidth());
                }
                Logger.error("alignLine \u5de6\u4fa7:%s,%s", space, deltaW);

                return;
            }
            else if(leftIndex==-1&&rightIndex==-1){
                // text only left of the image
                ReaderElement lastOne = last;
                if(last instanceof TextLine){
                    lastOne = words.get(words.size()-2);
                }
                float deltaX = alignMinX-lastOne.getLeft()-lastOne.getWidth();
                float deltaW = deltaX / (words.size()-1);
                for (int i=0;i<words.size();i++){
                    ReaderElement word = words.get(i);
                    if (word instanceof TextLine) {
                        continue;
                    }
                    if(i>0){
                        word.setLeft(word.getLeft()+i*deltaW);
                    }
                    word.setWidth(word.getWidth()+deltaW);
                }

                Logger.error("alignLine \u53f3\u4fa7:%s,%s", deltaX, deltaW);
                return;
            }
            else{
                // text on both sides of the image
                ReaderElement leftOne = words.get(leftIndex);
                float deltaX = alignMinX-leftOne.getLeft()-leftOne.getWidth();
                float deltaW = deltaX / (leftIndex+1);
                for (int i=0;i<(leftIndex+1);i++){
                    ReaderElement word = words.get(i);
                    if(i>0){
                        word.setLeft(word.getLeft()+i*deltaW);
                    }

                    word.setWidth(word.getWidth()+deltaW);
                }

                Logger.error("alignLine \u4e2d\u95f4 \u5de6:%s,%s", deltaX, deltaW);
                space = this.maxX - last.getLeft() - last.getWidth();
                deltaW = space/(words.size()-rightIndex);
                for (int i = 0;i<(words.size()-rightIndex);i++){
                    ReaderElement word = words.get(rightIndex+i);
                    word.setWidth(word.getWidth()+deltaW);
                    word.setLeft(alignMaxX+i*word.getWidth());
                }
                Logger.error("alignLine \u4e2d\u95f4 \u53f3:%s,%s", space, deltaW);

            }


        }else{
            // Element i shifts right by i shares and each grows by one share; e.g. five elements
            // and 20 of room give a share of 5, moving the last one by 20.
            float deltaW = space/(words.size()-1);
            for (int i=0;i<words.size();i++){
                ReaderElement word = words.get(i);
                if (i>0) {
                    word.setLeft(word.getLeft() + i * deltaW);
                }
                word.setWidth(word.getWidth()+deltaW);
            }
            // Only lines not beside the image call alignImageToLine, which can move an image
            // placed on an earlier line.
            alignImageToLine(last,lines);

        }


    }

    /**
     * Packs the words of a paragraph's last line by their measured widths.
     * @param words
     * @param lines
     */
    private void justifyWords(ArrayList<ReaderElement> words, ArrayList<ElementGroup> lines) {
        if (words == null || words.size() < 2) {
            return;
        }
        // Uses the first element to decide whether the line lies beside the image, with strict
        // bounds here.
        ReaderElement last = words.get(0);
        float deltaW = 0;
        boolean isAlignLine = ((last.getTop() - last.getHeight()) > this.alignMinY && (last.getTop() - last.getHeight()) < this.alignMaxY) ||
                (last.getTop() > alignMinY && last.getTop() < alignMaxY);
        // Lines beside the image are left as laid out and only counted.
        if (isAlignLine) {
            Logger.debug("");
            this.pendingAlignCount++;
        } else {
            deltaW = 0;
            float lastX = 0;
            // Removes justification widths: each element goes right after the previous element's
            // left plus its measured width, underlined text measured with the large paint and
            // images keeping their width; e.g. elements at 0 measuring 20 and 22 put the third at
            // 42.
            for (int i = 0; i < words.size(); i++) {
                ReaderElement word = words.get(i);
                if (i > 0) {
                    word.setLeft(lastX + deltaW);
                }

                lastX = word.getLeft();
                if (word instanceof TextElement) {
                    if (((TextElement) word).isUnderline()) {
                        deltaW = this.largeTextPaint.measureText(((TextElement) word).getText());
                    } else {
                        deltaW = this.textPaint.measureText(((TextElement) word).getText());
                    }
                } else {
                    deltaW = word.getWidth();
                }

                word.setWidth(deltaW);
            }
            alignImageToLine(last, lines);
        }
    }


    /**
     * Moves the image of an earlier line down towards the given line.
     *
     * @param line
     * @param lines
     */
    private void alignImageToLine(ReaderElement line, ArrayList<ElementGroup> lines) {
        if (this.pendingAlignCount != 0) {
            // With lines on the current page the target is pendingAlignCount lines back from the
            // end; with none yet it looks in the previous page's groups, and an index out of range
            // only clears the count.
            int    count         = lines.size();
            ArrayList<ReaderElement> elements = new ArrayList<>();
            if (count != 0) {
                int last_index = count - pendingAlignCount;
                if (last_index < 0 || last_index >= lines.size()) {
                    pendingAlignCount = 0;
                    return;
                }
                elements = lines.get(last_index).getElements();
            } else {
                ArrayList<ElementGroup> lastLines = pages.get(pages.size() - 1).getGroups();
                int index = lastLines.size() - pendingAlignCount;
                if (index < 0 || index >= lastLines.size()) {
                    pendingAlignCount = 0;
                    return;
                }
                elements = lastLines.get(index).getElements();
            }

            if (elements.size() == 0) {
                pendingAlignCount   = 0;
                return;
            }

            pendingAlignCount = 0;
            // before is built only for the debug log.
            String   before ="";
            for (int i = 0; i < elements.size(); i++) {
                ReaderElement tmp = elements.get(i);
                if (tmp instanceof TextElement) {
                    before += ((TextElement) tmp).getText();
                }
            }
            Logger.debug("alignLine:%s", before);
            // Only the first image in that line that is not inline is moved: if its bottom lies
            // above the given element's top, it drops by a quarter of the gap; e.g. top 500 and
            // image bottom 420 move it down 20.
            for (int i = 0; i < elements.size(); i++) {
                ReaderElement tmp = elements.get(i);
                if (tmp instanceof TextLine) {
                    if(((TextLine) tmp).getSpacing()!=STYLE_6) {
                        Logger.debug("calculateImageLocation:%s,%s", line.getTop(), tmp.getTop() + tmp.getHeight());
                        float deltaY = line.getTop() - (tmp.getTop() + tmp.getHeight());
                        if (deltaY > 0) {
                            tmp.setTop(tmp.getTop() + deltaY / 4);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns a relative image path into a file URL.
     * @param url
     * @return
     */
    private String resolveUrl(String url) {
        if(!url.startsWith("file://")) {
            url = url.replace("../","");
            if(!TextUtils.isEmpty(imgDir)) {
                url = "file://" + this.imgDir + "/" + url;
            }else{
                url = "file://" + this.fallbackDir + "/" + url;
            }
        }
        return url;
    }

    /**
     * Removes the last word of the line when the current character may not start a line.
     * @param lines
     * @param curString
     * @return
     */
    private boolean dropTrailingWord(ArrayList<ReaderElement> lines, String curString) {
        // Needs two elements so the line keeps at least one; only a text element is removed, and
        // only when ReaderUtils.isPunctuation accepts the current character.
        if (lines != null && lines.size() >= 2) {
            ReaderElement curElement = lines.get(lines.size() - 1);
            if (curElement instanceof TextElement) {
                if (ReaderUtils.isPunctuation(curString)) {
                    lines.remove(lines.size() - 1);
                    return true;
                }
            }
        }
        return false;
    }

    private String extractTagText(Matcher matcher) {
        // groupCount reflects the pattern, so any pattern with three or more groups yields group
        // 3, the tag's inner text, and the two-group image patterns yield an empty string.
        if (matcher == null || matcher.groupCount() <= 2) {
            return "";
        }
        return matcher.group(3);
    }

    private boolean consumeImageTag(String payload, String regex) {
        // Writes the shared pattern and matcher so loadImageSize reads this match's groups.
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(payload);
        if (matcher.find(0)) {
            Logger.debug("TAG inside IMG :%s,%s", payload.lastIndexOf("]"), payload.length());
            // Text after the last "]" of the payload becomes pendingText; e.g. "[img
            // src='a.png']Caption" leaves "Caption", and a payload ending in "]" leaves it empty.
            int pos = payload.lastIndexOf("]") + 1;
            if (pos < payload.length()) {
                this.pendingText = payload.substring(pos, payload.length());
            } else {
                this.pendingText = "";
            }
            loadImageSize(payload);
            return true;
        }
        return false;
    }

    private void appendWord(int startIndex, String word, ArrayList<ReaderElement> lines, ArrayList<ElementGroup> lineInfos) {
        // Only a group's first character is marked visible; every later call clears hasSpace
        // first.
        if (startIndex == 0) {
            // paragraph indent of two spaces
            this.curX = this.left + this.spaceWidth * 2;
            this.hasSpace = true;
        } else {
            this.hasSpace = false;
        }
        this.itemIndex++;
        this.charIndex++;
        // Inside the image box the character jumps to the image's right edge and the line and page
        // checks are redone there; outside it, buildPages has already run them.
        if (isInAlignArea()) {
            this.curX = this.alignMaxX;
            Logger.error("text: %s,word_start_y:%s,imgStartX:%s,mWidth:%s", word, (this.curY - this.itemHeight), this.alignMinX, this.maxX);
            if (isLineFull()) {
                Logger.debug("needChangeLine");
                breakLine(lines, lineInfos);
            }
            if (isPageFull()) {
                Logger.error("needChangePage");
                breakPage(lines, lineInfos);
            }
        }
        ReaderElement element = new TextElement(word, this.curX, this.curY, this.itemWidth, this.itemHeight, this.itemIndex);
        element.setColumnIndex(this.charIndex);
        element.setPageIndex(this.itemIndex);
        element.setVisible(this.hasSpace);

        lines.add(element);
    }

    private void updateAlignBounds(TextLine element) {
        // Box from the element's left and top plus its width and height; full-screen images set
        // the box but are not added to imgUrls.
        this.alignMinX = element.getLeft();
        this.alignMinY = element.getTop();
        this.alignMaxX = element.getLeft() + element.getWidth();
        this.alignMaxY = element.getTop() + element.getHeight();
        if (element.getSpacing() != STYLE_5) {
            this.imgUrls.add(element.getText());
        }
    }

}
