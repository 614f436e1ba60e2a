/*
 * Text element subtype with no added state; its constructor only forwards to TextElement.
 */
package com.ixlara.reader.model.element;

public class TitleElement extends TextElement {
    public TitleElement(String content, float x, float y, float width, float height, int pageIndex) {
        super(content, x, y, width, height, pageIndex);
    }
}
