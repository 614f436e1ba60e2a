/*
 * Static helpers that measure, truncate and convert text, counting wide characters such as CJK as
 * two units and ASCII as one. Three length measures reach similar counts by different means
 * (GB2312 bytes, a per-character regex, a replace-all regex), and each prints its elapsed time
 * using the shared startTime field. Width conversion moves characters between ASCII and the
 * fullwidth block by a fixed offset of 65248.
 */
package com.brarelix.novel.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextLengths {
    /**
     * Set at the start of each timed length method and read when its timing line is printed.
     */
    private static long startTime;

    /**
     * 按字节数截取文本，中文字符计2个字节，英文字符计1个字节
     * @param s 传进来的字符串
     * @param nBytes 想要得到的字节数
     * @return 返回感兴趣的字符串
     * @throws Exception 抛出来的异常
     */
    public static String truncateBytes(String s, int nBytes) throws Exception {
        // The "Unicode" charset gives big-endian UTF-16, so even indexes hold high bytes and odd
        // indexes hold low bytes. Example: "a中" with nBytes 2 gives FE FF 00 61 4E 2D. The loop
        // counts index 3 and index 4 and stops at hight 5, which is odd with ss[4] nonzero, so
        // hight drops to 4 and the result is "a". With nBytes 3 the loop stops at 6 and returns
        // "a中".
        byte[] ss = s.getBytes("Unicode");
        int hight = 2; //从2开始，因为0 1 是BOM标记位
        int n = 0;
        while ((hight < ss.length) && (n < nBytes)) {
            if (hight % 2 == 1 || ss[hight] != 0) {//低位字节都计数，高位字节非0（中文）时再计一次
                n++;
            }
            hight++;
        }
        if (hight % 2 == 1) { //奇数位置有可能截到半个中文，所以需要对其判断
            if (ss[hight - 1] != 0) {
                hight--;  //高位字节非0说明是半个中文，回退
            } else {
                hight++;  //英文字符则补上低位字节
            }
        }

        // hight is always even at this point, so the slice holds whole UTF-16 units after the BOM.
        return new String(ss, 0, hight, "Unicode");
    }

    /**
     * 把文本字符串都改成半角字符串
     * @param str 传进来的字符串
     * @return 返回半角的字符串
     */
    public static String toHalfWidth(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // 全角空格要单独考虑
            if (chars[i] == 12288) {
                chars[i] = (char) 32;
                continue;
            }   // 全角字符[65281, 65374]域后面-65248即为相应的半角字符。
            // Example: fullwidth A (65313) becomes 65313 − 65248 = 65, which is 'A'. Characters
            // outside the block, such as CJK ideographs, are left unchanged.
            if (chars[i] > 65280 && chars[i] < 65375)
                chars[i] = (char) (chars[i] - 65248);
        }
        return new String(chars);
    }

    /**
     * 把文本字符串都改成全角字符串
     * @param str 传进来的字符串
     * @return 返回全角的字符串
     */
    public static String toFullWidth(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // 半角空格要单独考虑
            if (chars[i] == 32) {
                chars[i] = (char) 12288;
                continue;
            }   // 半角字符[33, 126]，与全角字符区间[65281, 65374]相差65248。
            // Only the range 33 to 126 is shifted; control characters are left as they are.
            if (chars[i] > 32 && chars[i] < 127)
                chars[i] = (char) (chars[i] + 65248);
        }
        return new String(chars);
    }

    /**
     * 用 new String(s.getBytes("gb2312"),"iso-8859-1") 的长度作为字符串的字节长度，并打印耗时
     * @param s 要传进来的字符串
     * @return 返回按GB2312编码的字节长度，编码失败时为0
     */
    public static int getGb2312Length(String s) {
        startTime = System.currentTimeMillis();
        String utfString = "";
        try {
            // Decoding as ISO-8859-1 maps each byte to one char, so the length equals the GB2312
            // byte count: "a中" gives 1 + 2 = 3. Characters that GB2312 cannot map are replaced by
            // the charset's replacement bytes.
            utfString = new String(s.getBytes("gb2312"), "iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("getBytesStrLength time:"+(System.currentTimeMillis()-startTime));
        return utfString.length();
    }

    /**
     * 逐个字符用正则匹配，匹配到的字符计2，其余计1，并打印耗时
     * @param s 要传进来的字符串
     * @return 返回他的长度
     */
    public static int getChineseLength(String s){
        startTime = System.currentTimeMillis();
        int valueLength = 0;
        // The class runs from Greek capital Alpha up to U+FFE5, so Greek, Cyrillic, CJK and
        // fullwidth forms count 2. Anything below U+0391, including ASCII and accented Latin
        // letters, counts 1.
        String chinese = "[\u0391-\uFFE5]";

        for (int i = 0; i < s.length(); i++) {

            String temp = s.substring(i, i + 1);

            if (temp.matches(chinese)) {

                valueLength += 2;

            } else {

                valueLength += 1;

            }

        }
        System.out.println("getChineseLength time:"+(System.currentTimeMillis()-startTime));

        return valueLength;
    }

    /**
     * 用正则表达式 [^\x00-\xff] 把编码大于255的字符替换成"**"，再求替换后字符串的长度，并打印耗时
     * @param s 要传进来的字符串
     * @return 返回他的长度 (0-255字符长度为1，大于255的为2)
     */
    public static int getRegExpLength(String s) {
        startTime = System.currentTimeMillis();
        // Example: "a中" becomes "a**", so the length is 3.
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        System.out.println("getRegExpLength time:"+(System.currentTimeMillis()-startTime));
        return s.length();
    }


    /**
     * 按字节长度截取字符串，超出GBK字节长度时在尾部加上结尾标记
     * @param s 传进来的字符串
     * @param maxLength 想要截取的长度，按两倍字节数计算
     * @param endMark 要添加的尾部
     * @return 返回感兴趣的字符串
     */
    public static String ellipsize(String s, int maxLength, String endMark) {
         String temp = s;

         StringBuffer sb = new StringBuffer();

         int byteCount = 0;
        int i = 0;

        // Each character counts 1 if its default-charset encoding is a single byte and 2
        // otherwise, and the loop stops once the count reaches maxLength*2. A wide character can
        // push the count one past that limit.
        while (i < temp.length() && byteCount < maxLength*2) {
             String c = temp.substring(i, i + 1);

             if (c.getBytes().length == 1) {
                 byteCount += 1;
                 i += 1;
             } else {
                 byteCount += 2;
                 i += 1;
             }

             sb.append(c);
         }

         try {
             // The end mark is added only when the whole input's GBK length is longer than the
             // counted units. Example: "abcde" with maxLength 2 stops at 4 < 5 and returns "abcd"
             // followed by the mark.
             if (byteCount < s.getBytes("GBK").length) {
                 sb.append(endMark);
             }
         } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
         }
         return sb.toString();
    }

    /**
     * 把全角中括号和感叹号换成半角，并去除『』
     * @param s 传进来的参数
     * @return 返回处理过后的数据
     * @throws PatternSyntaxException 正则表达式异常
     */
    public static String normalizeBrackets(String s) throws PatternSyntaxException {
        // replaceAll takes a regex, but these fullwidth characters have no special meaning in one,
        // so each is replaced literally; trim runs last, after the 『』 are removed.
        String temp = s.replaceAll("【","[");
        temp = temp.replaceAll("】","]");
        temp = temp.replaceAll("！","!");
        Pattern pattern= Pattern.compile("[『』]");
        Matcher matcher = pattern.matcher(temp);
        return matcher.replaceAll("").trim();
    }

}
