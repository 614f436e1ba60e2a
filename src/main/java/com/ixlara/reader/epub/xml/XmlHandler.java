/*
 * Runs an XmlPullParser over a file and turns its events into XmlListener callbacks. Every
 * callback is a no-op by default, so a subclass overrides only what it needs. Namespace processing
 * is off, so names arrive with their prefixes. The handler records the xmlns: declarations of each
 * start tag in a prefix-to-uri map, which getAttributeNs reads. A start or end callback that
 * returns true stops the parse early. An exception is printed and makes parseFile return false,
 * and the stream is closed in every case.
 */
package com.ixlara.reader.epub.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * XML解析基类，回调默认不处理
 */
public class XmlHandler implements XmlListener {

    /**
     * 已声明的命名空间(前缀 -> uri)
     */
    private final HashMap<String, String> namespaces = new HashMap<>();

    /**
     * 解析文件，成功返回true
     */
    public boolean parseFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            // Tag and attribute names are reported as written ("dc:title", "xlink:href").
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            if (isLenient()) {
                // Relaxed mode is set only for subclasses whose isLenient returns true, and it is
                // set before the input is attached.
                parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            }
            parser.setInput(in, null);
            // The map is emptied for each parse. Within one parse, declarations only accumulate: a
            // prefix declared again overwrites its earlier uri, and no entry is removed when its
            // element ends.
            namespaces.clear();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    XmlAttributes attributes = new XmlAttributes();
                    HashMap<String, String> declared = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        attributes.put(name, parser.getAttributeValue(i));
                        if (name.startsWith("xmlns:")) {
                            // substring(6) drops the six characters of "xmlns:", so "xmlns:dc"
                            // records the prefix "dc". A bare default "xmlns" is not recorded.
                            declared.put(name.substring(6), parser.getAttributeValue(i));
                        }
                    }
                    if (!declared.isEmpty()) {
                        namespaces.putAll(declared);
                        // The shared map is updated whether or not isEnabled is true, so
                        // getAttributeNs works either way; only the onNamespaces report depends on
                        // it.
                        if (isEnabled()) {
                            onNamespaces(declared);
                        }
                    }
                    // Attributes and namespaces are collected before onStartElement runs, so a
                    // subclass can resolve a namespaced attribute on the same element.
                    if (onStartElement(parser.getName(), attributes)) {
                        break;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (onEndElement(parser.getName())) {
                        break;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    int[] range = new int[2];
                    // getTextCharacters fills range with the start and the length. The returned
                    // array may be the parser's own buffer, so a listener should copy any text it
                    // keeps.
                    char[] ch = parser.getTextCharacters(range);
                    onCharacters(ch, range[0], range[1]);
                }
                event = parser.next();
            }
            // An early break also ends up here, so true means no exception was thrown, not that
            // the whole document was read.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 按命名空间uri取属性值
     */
    public String getAttributeNs(XmlAttributes attributes, String namespaceUri, String name) {
        // Each prefix bound to the uri is tried in turn, and null is returned when no prefixed
        // attribute matches. If two prefixes share the uri and both attributes exist, HashMap
        // iteration order decides which value is returned.
        for (Map.Entry<String, String> entry : namespaces.entrySet()) {
            if (namespaceUri.equals(entry.getValue())) {
                String value = attributes.getValue(entry.getKey() + ":" + name);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onStartElement(String tagName, XmlAttributes attributes) {
        return false;
    }

    @Override
    public boolean onEndElement(String tagName) {
        return false;
    }

    @Override
    public void onCharacters(char[] ch, int start, int length) {
    }

    @Override
    public void onTextChunk(char[] ch, int start, int length) {
    }

    @Override
    public void onNamespaces(Map<String, String> namespaces) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isLenient() {
        return false;
    }
}
