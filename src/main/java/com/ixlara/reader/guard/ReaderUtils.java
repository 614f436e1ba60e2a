/*
 * Static helpers for the reader. They convert chapter HTML into plain text split by § with bracket
 * markers for images, links and headings. Other helpers test strings for punctuation and quotes,
 * and convert colors and dp/px sizes. averageColor reduces a bitmap's top-left corner to one
 * ReaderColor. Both isFastClick overloads share the static lastClickTime, so a call to either one
 * affects the next call to the other.
 */
package com.ixlara.reader.guard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReaderUtils {
    public static String STAR_MARK = "★";
    /**
     * 排版时只占一个空白宽度的字符：formatHtml输出的缩进标记
     */
    public static String BLANK_CHAR = STAR_MARK;
    /**
     * Starts at 0, so the first click after process start is never treated as fast.
     */
    private static long lastClickTime;

    public static int toArgb(ReaderColor color, int alpha) {
        return Color.argb(alpha, color.red, color.green, color.blue);
    }

    public static int pxToDp(Context ctx, float pxValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest. For example, 45px at density 2.0 gives
        // 22.5 + 0.5 = 23.0, which becomes 23dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static String removeLineBreaks(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Strips every carriage return, line feed and tab, joining the text without inserting
        // spaces. Null or empty input is returned unchanged.
        return text.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll("\\t", "");
    }

    public static boolean containsPunctuation(String word){
        // True if any single character of the class appears anywhere in word. These are mostly
        // closing marks and sentence enders, in both ASCII and full-width forms.
        Pattern p = Pattern.compile("[,，\\.。\\?？!！>》』\"'’”]");
        Matcher matcher = p.matcher(word);
        if(matcher.find()){
            return true;
        }
        return false;
    }
    /**
     * 判断字符是否是中文或英文标点符号
     *
     * @param c 字符
     * @return 是否是标点符号
     */
    public static boolean isPunctuation(String c) {
        // contains checks for a substring, so a multi-character c matches only if it appears in
        // sequence, and an empty c returns true. Both lists include a plain space between the
        // paired quotes, so " " counts as punctuation.
        String str="。？！，、；：“ ”﹃﹄『』「」‘ ’﹁﹂（）［］〔〕【】—…－-～·《》〈〉﹏＿.";
        if (str.contains(c)){
            return true;
        }

        String str0=".?!~@#$%^&*()_+-=:\";\'<>,./";
        if (str0.contains(c)){
            return true;
        }

        return false;
    }
    public static boolean containsQuote(String word){
        // Matches opening brackets and quotes plus both colon forms, anywhere in word.
        Pattern p = Pattern.compile("[<《『\"'“‘：:]");
        Matcher matcher = p.matcher(word);
        if(matcher.find()){
            return true;
        }
        return false;
    }
    public static int toRgb(ReaderColor color) {
        return Color.rgb(color.red, color.green, color.blue);
    }

    public static String replaceHtmlEntities(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // The full-width space is removed along with &nbsp;. &amp; is decoded after the other
        // entities, so "&amp;lt;" becomes "&lt;" rather than "<".
        return text.replace("&nbsp;", "").replace("　", "")
                .replace("&middot;", "·")
                .replace("&gt;",">")
                .replace("&lt;","<")
                .replace("&quot;", "\"")
                .replace("&amp;", "&")
                .replace("&copy;", "©")
                .replace("&reg;", "®")
                .replace("&yen;", "￥")
                .replace("&ldquo;", "“")
                .replace("&rdquo;", "”")
                .replace("&mdash;","—");
    }


    public static ReaderColor averageColor(Bitmap bitmap) {
        // Samples at most the top-left 7x7 pixels, not the whole bitmap, and ignores alpha. A
        // bitmap with zero width or height makes total 0, and the long division throws
        // ArithmeticException.
        int w = Math.min(bitmap.getWidth(), 7);
        int h = Math.min(bitmap.getHeight(), 7);
        long red = 0;
        long green = 0;
        long blue = 0;
        for (int i = 0; i < w; ++i) {
            for (int j = 0; j < h; ++j) {
                final int c = bitmap.getPixel(i, j);
                // Channel bits are summed unshifted and shifted down only after division. The
                // result is the same floor average as shifting first, because each red value is a
                // multiple of 65536.
                red += (c & 0xff0000);
                green += (c & 0xff00);
                blue += (c & 0xff);
            }
        }
        final long total = w * h;
        red /= total;
        green /= total;
        blue /= total;
        return new ReaderColor((int)(red >> 16 & 0xff), (int)(green >> 8 & 0xff), (int)(blue & 0xff));
    }

    public static int dpToPx(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounds to nearest. For example, 1dp at density 2.75 gives 3.25, which truncates to 3px.
        return (int) (dpValue * scale + 0.5f);
    }

    // 将 HTML 内容转换为以 § 分段的纯文本，保留图片、链接和标题标记
    public static String formatHtml(Pattern cssClean,Matcher matcherCssClean, String content){
        // Restores the space in glued "imgsrc" and "ahref", so the img and a patterns below can
        // match.
        String etb=content.replace("imgsrc","img src")
        .replace("ahref","a href");
        // Paragraph and list-item boundaries, both opening and closing, all become § separators.
        // Empty paragraphs therefore leave consecutive § marks.
        etb = Pattern.compile("<p[^>]*>").matcher(etb).replaceAll("§");
        etb = Pattern.compile("</p\\s*>").matcher(etb).replaceAll("§");
        etb = Pattern.compile("<li[^>]*>").matcher(etb).replaceAll("§");
        etb = Pattern.compile("<[^>]*li>").matcher(etb).replaceAll("§");
        // A <br> followed by four &nbsp; must be handled before plain <br>, or the indent would
        // survive into the star-mark replacement.
        etb = Pattern.compile("<br\\/*>&nbsp;&nbsp;&nbsp;&nbsp;").matcher(etb).replaceAll("§");
        etb = Pattern.compile("<br\\/*>").matcher(etb).replaceAll("§");

        // Raw newlines also become separators, so line breaks in the source end up as § just like
        // tag breaks.
        etb = Pattern.compile("\n").matcher(etb).replaceAll("§");
        // A run of four &nbsp; becomes the star mark, and this has to happen before
        // replaceHtmlEntities strips single &nbsp;.
        etb = replaceHtmlEntities(etb.replace("&nbsp;&nbsp;&nbsp;&nbsp;",STAR_MARK));
        etb = Pattern.compile("<(img)(.*?[^<>]*.*?)\\/?>?").matcher(etb).replaceAll("[$1 $2]");
        etb = Pattern.compile("<(image)(.*?[^<>]*.*?)\\/?>?").matcher(etb).replaceAll("[$1 $2]");
        // Empty anchors are removed first, so the next pattern doesn't emit a bare [a ...][/a]
        // pair.
        etb = Pattern.compile("<a[^<>]*><\\/a>").matcher(etb).replaceAll("");
        etb = Pattern.compile("<(a)(.*?[^<>]*.*?)>?(.*?)<\\/a>").matcher(etb).replaceAll("[$1 $2]$3[/$1]");
        // A heading split by an earlier break is joined with a space. For example, "<h2>A§B</h2>"
        // becomes "[h2]A B[/h2]§". The plain heading rule runs afterwards for headings without a
        // §.
        etb = Pattern.compile("<(h)(\\d)[^<>]*>(.*?)§(.*?)<\\/h\\d>").matcher(etb).replaceAll("[$1$2]$3 $4[/$1$2]§");
        etb = Pattern.compile("<(h)(\\d)[^<>]*>?(.*?)<\\/h\\d>").matcher(etb).replaceAll("[$1$2]$3[/$1$2]§");
        // A blockquote keeps only its inner text, prefixed with the star mark used as the indent.
        etb = Pattern.compile("<(blockquote)[^<>]*>?(.*?)<\\/blockquote>").matcher(etb).replaceAll(STAR_MARK+"$2");
        // Any tag not converted above is dropped here, keeping its text.
        etb = etb.replaceAll("<[^>]+>", "");
        
        etb = etb.trim();
        // trim() only removes characters up to U+0020, so the full-width spaces at either end are
        // stripped separately.
        etb= Pattern.compile("^　+").matcher(etb).replaceAll("");

        etb= Pattern.compile("　+$").matcher(etb).replaceAll("");
        content = etb;
        return content;
    }

    /**
     * 文本是否带有formatHtml生成的图片/链接/标题标记
     */
    public static boolean isFormattedText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Looks for an opening or closing marker followed by a space or ']'. For example, "[h2]"
        // and "[img src" match, while "[hx]" does not.
        return Pattern.compile("\\[/?(img|image|a|h\\d)[ \\]]").matcher(text).find();
    }

    /**
     * 章节名称规则化：解码html实体，去掉换行与首尾空白
     */
    public static String formatChapterName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        // Entities are decoded before line breaks are removed, so an &nbsp; or full-width space is
        // dropped rather than left between words.
        return removeLineBreaks(replaceHtmlEntities(name)).trim();
    }

    public static WindowManager.LayoutParams createLayoutParams() {
        // Full-screen application panel at offset 0,0, with an RGBA_8888 surface so it can hold
        // translucent pixels.
        final WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        PixelFormat.RGBA_8888
                );
        return params;
    }

    public static boolean containsSingleByteChar(String str) {
        boolean result = false;
        for (int j = 0; j < str.length(); j++) {
            char charAt = str.charAt(j);
            Character b = new Character(charAt);

            byte[] bytes = null;
            try {
                // A character that encodes to one byte in MS932 counts as single-byte. The loop
                // stops at the first such character.
                bytes = b.toString().getBytes("MS932");
            } catch (Exception e) {
                // Returns false if the encoding fails, since result is still false whenever the
                // loop is running.
                return result;
            }
            if (bytes.length == 1) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 防止点击过快造成的误判
     * 间隔为800ms
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within 800ms returns true without updating lastClickTime, so a burst is measured
        // from the last accepted click. For example, if a click is accepted at 1000, a click at
        // 1500 returns true, and one at 1900 returns false and is stored. A zero or negative
        // difference counts as not fast.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Same rule with a caller-chosen window in milliseconds. It shares lastClickTime with the
     * 800ms overload.
     */
    public static boolean isFastClick(int interval) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < interval) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
