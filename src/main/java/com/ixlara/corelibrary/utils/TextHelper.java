/*
 * Text helpers for parsing numbers with fallbacks, pulling regex matches out in several shapes,
 * MD5 hex digests in upper or lower case, br-tag cleanup, random lowercase alphanumeric strings,
 * and reading a whole file as text. File reading goes readFileText → readFileAsString →
 * detectCharset. The charset is guessed from the file's leading bytes, and then every byte is
 * decoded with that guess. Many helpers swallow exceptions and return null, "" or a default value
 * instead of throwing.
 */
package com.ixlara.corelibrary.utils;

import android.text.TextUtils;

import com.ixlara.corelibrary.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {

    /**
     * Integer.parseInt throws NumberFormatException for null, empty, non-numeric or out-of-range
     * text. So "12x" and "2147483648" both return defaultValue.
     */
    public static int parseIntOrDefault(String intSt, int defaultValue) {
        try {
            return Integer.parseInt(intSt);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Collects group 1 of each match when the pattern has a capturing group, and the whole match
     * otherwise. For example, "a1b2" with "([a-z])\\d" gives [a, b]. An invalid pattern or null
     * text gives null, not an empty list.
     */
    public static ArrayList<String> regexFindAll(String text, String regex) {
        ArrayList<String> ret = null;
        try {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(text);
            ret = new ArrayList<String>() {
            };
            while (m.find()) {
                if (m.groupCount() > 0) {
                    ret.add(m.group(1));
                } else {
                    ret.add(m.group());
                }
            }

        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Removes every match and then trims the result. Unlike the other regex helpers here, an
     * invalid pattern or null text throws.
     */
    public static String removeRegexMatches(String text, String regex) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        text = m.replaceAll("");
        return text.trim();
    }

    /**
     * 计算字符串的MD5值
     */
    public static String md5Upper(String paramString)
    {
        // Hashes the UTF-8 bytes and writes each digest byte as two uppercase hex digits, high
        // nibble first, so the result is always 32 characters. Null is returned if MD5 or UTF-8 is
        // unavailable.
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };

        try
        {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            byte[] strTemp = paramString.toString().getBytes("utf-8");
            mdTemp.update(strTemp, 0, strTemp.length);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++)
            {
                byte byte0 = md[i];
                // The byte is sign-extended to an int, so the mask keeps only the high nibble. For
                // example, (byte)0xA5 gives index 0xA, and the next line gives 0x5.
                str[(k++)] = hexDigits[(byte0 >>> 4 & 0xF)];
                str[(k++)] = hexDigits[(byte0 & 0xF)];
            }
            return new String(str);
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Text that is not a number gives 0.0, boxed as a Double. A null argument throws
     * NullPointerException from Double.parseDouble instead of returning zero.
     */
    public static Double parseDoubleOrZero(String paramString)
    {
        try {
            return Double.parseDouble(paramString);
        }catch (NumberFormatException e){
            return 0.0;
        }
    }

    /**
     * Follows the same rule as parseDoubleOrZero: null throws NullPointerException, and any other
     * bad text gives 0f.
     */
    public static float parseFloatOrZero(String floatSt) {
        try {
            return Float.parseFloat(floatSt);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static int parseIntOrMinusOne(String intSt) {
        return parseIntOrDefault(intSt, -1);
    }


    /**
     * Null, empty, non-numeric or overflowing text all give 0.
     */
    public static long parseLongOrZero(String longSt) {
        try {
            return Long.parseLong(longSt);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Joins group 1 of each match (or the whole match if there is no group) with tabs, and the
     * final trim removes the trailing tab. For example, "a1b2" with "([a-z])\\d" gives "a\tb", or
     * "a" when justFirst is true. Any exception gives "".
     */
    public static String regexExtract(String text, String regex, boolean justFirst) {
        String ret = "";
        try {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(text);
            while (m.find()) {
                if (m.groupCount() > 0) {
                    ret += m.group(1);
                } else {
                    ret += m.group(0);
                }
                if (justFirst) {
                    break;
                } else {
                    ret += "\t";
                }
            }
            return ret.trim();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 计算字符串的MD5值 (小写)
     */
    public static String md5Lower(String str) {
        // Uses str.getBytes() in the platform default charset and prints the digest as a positive
        // BigInteger in lowercase hex.
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes());
            byte[] resultByteArray = messageDigest.digest();
            String resultString =new BigInteger(1, resultByteArray).toString(16);
            // toString(16) drops leading zeros, so a digest whose first byte is 0x0a would print
            // only 31 characters. The loop pads it back to 32.
            while (resultString.length() < 32) {
                resultString = "0" + resultString;
            }
            return resultString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 匹配出多个字符串
     */
    public static ArrayList<List<String>> regexGroups(String text, String regex) {
        // Returns one list per match holding groups 1..n in order, or the whole match when the
        // pattern has no groups. A group that did not take part in the match is added as null. For
        // example, "k=v;x=y" with "(\\w)=(\\w)" gives [[k,v],[x,y]]. Errors give null.
        ArrayList<List<String>> ret = null;
        try {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(text);
            ret = new ArrayList<List<String>>();
            while (m.find()) {
                List<String> arr = new ArrayList<String>();
                if (m.groupCount() == 0) {
                    arr.add(m.group());
                } else {
                    for (int i = 1; i <= m.groupCount(); i++) {
                        arr.add(m.group(i));
                    }
                }
                ret.add(arr);
            }
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /**
     * 将<br>/ 和 <br> 替换为换行
     */
    public static String convertBrToNewline(String fileName) {
        // Null or empty input gives "". "<br>/" is replaced before plain "<br>", so "a<br>/b<br>c"
        // becomes "a\nb\nc" with no stray slash.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        String input = fileName.replaceAll("<br>/", "\n");
        String output = input.replaceAll("<br>", "\n");
        return output;
    }


    public static String readFileText(File file) throws Exception {
        String text = readFileAsString(file);
        return text;
    }

    /**
     * The first two bytes form a big-endian value used to check for byte-order marks; for example
     * EF BB gives 0xefbb. Ten-byte chunks are then read while their UTF-8 decoding matches leading
     * whitespace followed by word characters. When no mark is found, UTF-8 is chosen if the UTF-8
     * decoding of the last chunk is no longer than its GB2312 decoding.
     */
    private static String detectCharset(File f) {
        String charset = "GB2312";

        String s1 = " ";  //初始为空白以进入下面的跳过循环
        int head = 0;
        String s2 = ""; //存放GB2312解码的检测
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
            head = (bis.read() << 8) + bis.read();
            byte[] bt = new byte[10];
            while (s1.matches("\\s+\\w*")) { //开头为空白时继续向后读取
                int read = bis.read(bt);
                s1 = new String(bt, "UTF-8");
                if (read == -1) {
                    break;
                }
            }
            s2 = new String(bt, "GB2312");
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (head) { //先判定特殊文本文件的字符集
            case 0xefbb:
                charset = "UTF-8";
                break;
            case 0xfeff:
                charset = "UTF-16BE";
                break;
            case 0xfffe:
                charset = "Unicode";
                break;
            case 0xffff:
                charset = "UTF-16LE";
                break;
            default:
                if (s1.length() <= s2.length()) {//如果utf-8解码后乱码，则还为原charset属性GB2312；
                    charset = "UTF-8";
                }
                break;
        }
        return charset;
    }


    /**
     * Each of the num characters is drawn from a-z and 0-9 with java.util.Random. nextInt(36)
     * returns 0..35, which matches the 36-entry array. A num of 0 or less gives "".
     */
    public static String randomAlphanumeric(int num){
        char ch[] = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9'};
        StringBuffer sb = new StringBuffer("");
        Random r = new Random();
        for(int i=0;i<num;i++){
            int index = r.nextInt(36);
            index = Math.abs(index);
            if(0<=index && index < ch.length){
                sb.append(ch[index]);
            }else{
                //重复
                i--;
                continue;
            }
        }
        return sb.toString();
    }

    /**
     * 去除有"<br/>"的内容
     */
    public static String stripBrTags(String str){
        // Null or empty input gives null here, whereas convertBrToNewline gives "". Only the exact
        // text "<br/>" is removed, so "<br>" and "<br />" stay.
        if(TextUtils.isEmpty(str)){
            return null;
        }

        String retStr = str.replaceAll("<br/>","");
        return retStr;
    }

    /**
     * Reads the whole file into memory in 2048-byte chunks and decodes it with the charset from
     * detectCharset, which opens the file a second time. With UTF-8, a byte-order mark stays as
     * the first character. Errors from opening, reading or an unknown charset name reach the
     * caller.
     */
    public static String readFileAsString(File file) throws Exception {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        byte[] buffer;
        fis = new FileInputStream(file);
        bis = new BufferedInputStream(fis);
        String charsetName = detectCharset(file);
        Logger.log("%s charsetName:%s", file.getName(), charsetName);
        int bytesRead = 0;
        buffer = new byte[2048];
        baos = new ByteArrayOutputStream();
        while ((bytesRead = bis.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }
        bis.close();
        fis.close();
        baos.close();
        String text = new String(baos.toByteArray(), charsetName);
        return text;
    }

}
