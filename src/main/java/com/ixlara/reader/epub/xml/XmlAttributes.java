/*
 * Holds one element's attributes keyed by the name as the parser reports it, prefix included, so
 * "xlink:href" and "href" are separate keys.
 */
package com.ixlara.reader.epub.xml;

import java.util.HashMap;

/**
 * 元素属性，按属性全名(含前缀)取值
 */
public class XmlAttributes {

    private final HashMap<String, String> values = new HashMap<>();

    void put(String name, String value) {
        values.put(name, value);
    }

    /**
     * 属性值，不存在时为null
     */
    public String getValue(String name) {
        return values.get(name);
    }
}
