/*
 * Static helpers that turn EPUB paths and names into the forms the parser code needs: dropping a
 * namespace prefix, splitting a '/'-separated path into directory, file name and extension,
 * hashing names with TextHelper.md5Lower, folding "./" and "../" segments, reading a text file
 * into one string, and decoding percent escapes. The methods keep no state, and getSafeBaseName
 * chains getFileName, stripExtension and the hash.
 */
package com.ixlara.reader.epub;

import com.ixlara.corelibrary.utils.TextHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class BookNameHelper {

	/**
	 * 目录名称
	 */
	public static final String CATALOG_NAME = "catalog";

	/**
	 * 内容文件前缀
	 */
	public static final String CONTENT_PREFIX = "content_";

    /**
     * 除去命名空间
     */
    public static String stripNamespace(String name) {
        // Only a colon at index 2 or later counts, so "dc:title" gives "title" while a one-letter
        // prefix such as "x:item" is returned unchanged.
        int idx = name.lastIndexOf(':');
        if (idx >= 2) {
            name = name.substring(idx + 1);
        }
        return name;
    }

    /**
     * 文件所在目录的路径
     */
    public static String getDirectoryPath(File file) {
        String name = getFileName(file.getName());
        String path = file.getPath();
        // Cutting the name off the full path keeps the trailing separator, so
        // "/book/OEBPS/ch1.html" gives "/book/OEBPS/" and callers can append a relative href
        // directly; a bare "ch1.html" gives "".
        path = path.substring(0, path.length() - name.length());
        return path;
    }

    /**
     * 转换名称
     */
    public static String toSafeName(String text) {
        return TextHelper.md5Lower(text);
    }

    /**
     * 根据文件路径取去除后缀的文件名并转换
     */
    public static String getSafeBaseName(String fileName) {
        // Example: "Text/Ch01.XHTML" becomes "Ch01", then "ch01" after stripExtension lowercases
        // it, and the MD5 of that is returned.
        return TextHelper.md5Lower(stripExtension(getFileName(fileName)));
    }

    /**
     * 得到小写的文件后缀
     */
    public static String getExtension(String name) {
        int pos = name.lastIndexOf('.');
        String ext;
        // pos > 0 means a name that only starts with a dot, like ".opf", has no extension and
        // yields "".
        if (pos > 0) {
            ext = name.substring(pos + 1).toLowerCase().intern();
        } else {
            ext = "";
        }
        return ext;
    }

    /**
     * 除去后缀得到文件名称
     */
    public static String stripExtension(String name) {
        int pos = name.lastIndexOf('.');
        if (pos > 0) {
            // Lowercasing happens only when an extension is removed, so a name without a dot keeps
            // its case.
            name = name.substring(0, pos).toLowerCase().intern();
        }
        return name;
    }

    /**
     * 文件路径/文件名称得到名称
     */
    public static String getFileName(String path) {
        // Only '/' is a separator; with none, lastIndexOf gives -1 and the whole string is
        // returned.
        int start = path.lastIndexOf('/');
        return path.substring(start + 1);
    }

    /**
     * 除去指定的.路径符号
     */
    public static String normalizePath(String path) {
        // Example: "./a/./b/../c.html" loses the leading "./", then "/./" becomes "/" giving
        // "a/b/../c.html", then "b/.." is folded giving "a/c.html".
        while (path.startsWith("./")) {
            path = path.substring(2);
        }
        int boundary;
        while ((boundary = path.lastIndexOf("/./")) != -1) {
            path = path.substring(0, boundary) + path.substring(boundary + 2);
        }
        while ((boundary = path.indexOf("/../")) > 0) {
            int slash = path.lastIndexOf('/', boundary - 1);
            if (slash == -1) {
                path = path.substring(boundary + 4);
                break;
            }
            path = path.substring(0, slash) + path.substring(boundary + 3);
        }
        return path;
    }

    /**
     * 文件转字符串
     */
    public static String readFileToString(File file) {
        try {
            InputStream inputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String lineContent;
            StringBuffer stringBuffer = new StringBuffer();
            // readLine strips line terminators and nothing is put back, so the lines are joined
            // without breaks; bytes are decoded with the platform default charset.
            while ((lineContent = bufferedReader.readLine()) != null) {
                stringBuffer.append(lineContent);
            }
            inputStream.close();
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure the trace is printed and null is returned, so callers must expect null as
        // well as "".
        return null;
    }


    /**
     * 解码百分号的格式
     */
    public static String decodePercent(String encoded) {
        if (encoded == null) return null;
        String decoded = encoded;
        int index = 0;
        while ((index = decoded.indexOf('%', index)) != -1) {
            // A '%' in the last two positions cannot hold two hex digits, so the rest of the
            // string is returned as it is.
            if (index >= decoded.length() - 2) {
                return decoded;
            }
            // A '%' not followed by two hex digits is stepped over and kept literally.
            if (isHexDigit(decoded.charAt(index + 1)) && isHexDigit(decoded.charAt(index + 2))) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int end = index;
                try {
                    // Collects the whole run of back-to-back escapes so their bytes are decoded
                    // together.
                    while (end < decoded.length() - 2 && decoded.charAt(end) == '%'
                            && isHexDigit(decoded.charAt(end + 1)) && isHexDigit(decoded.charAt(end + 2))) {
                        bytes.write(Integer.decode("0x" + decoded.substring(end + 1, end + 3)).intValue());
                        end += 3;
                    }
                } catch (NumberFormatException e) {
                    // ignore invalid escape sequences
                }
                // Consecutive escapes are read as UTF-8 bytes: "a%20b" gives "a b", and multi-byte
                // sequences are joined into one character.
                String c = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                decoded = decoded.substring(0, index) + c + decoded.substring(end);
                index += c.length() - 1;
            }
            // Steps past the produced chars, so one pass only: "%2525" gives "%25", not "%".
            index++;
        }
        return decoded;
    }

    /**
     * 判断是否是十六进制字符
     */
    private static boolean isHexDigit(char chr) {
        return (((chr >= '0') && (chr <= '9')) || ((chr >= 'a') && (chr <= 'f')) || ((chr >= 'A') && (chr <= 'F')));
    }

}
