/*
 * Callbacks for an XML parse: element starts and ends that can stop it, text, namespace
 * declarations, and two switches for namespace reporting and relaxed parsing.
 */
package com.ixlara.reader.epub.xml;

import java.util.Map;

/**
 * XML解析回调
 */
public interface XmlListener {

    /**
     * 元素开始，返回true时停止解析
     */
    boolean onStartElement(String tagName, XmlAttributes attributes);

    /**
     * 元素结束，返回true时停止解析
     */
    boolean onEndElement(String tagName);

    /**
     * Text between tags, given as length chars of ch from start.
     */
    void onCharacters(char[] ch, int start, int length);

    void onTextChunk(char[] ch, int start, int length);

    /**
     * 元素声明的命名空间(前缀 -> uri)
     */
    void onNamespaces(Map<String, String> namespaces);

    /**
     * 是否报告命名空间
     */
    boolean isEnabled();

    /**
     * 是否宽松解析(html实体等)
     */
    boolean isLenient();
}
