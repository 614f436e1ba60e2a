/*
 * Text element that also stores a URL; the constructor only forwards to TextElement, so url is
 * null until setUrl is called.
 */
package com.ixlara.reader.model.element;

public class LinkElement extends TextElement {
    private String url;

    public LinkElement(String content, float x, float y, float width, float height, int pageIndex) {
        super(content, x, y, width, height, pageIndex);
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getUrl() {
        return url;
    }
}
