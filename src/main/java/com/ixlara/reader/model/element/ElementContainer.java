/*
 * Ordered holder of reader elements with a position and a finished flag; getText joins the text of
 * its TextElement entries.
 */
package com.ixlara.reader.model.element;

import java.util.ArrayList;

public class ElementContainer {
    private ArrayList<ReaderElement> elements = new ArrayList<>();
    private int position;
    private boolean finished = false;

    /**
     * Stores the given list reference without filtering it, so the list may hold elements that
     * addElement would refuse.
     */
    public void setElements(ArrayList<ReaderElement> value) {
        this.elements = value;
    }

    /**
     * Concatenates in list order and skips non-text elements; an empty list gives "", and a null
     * text adds the four characters "null".
     */
    public String getText() {
        String temp = "";
        for (int i = 0; i < elements.size(); i++) {
            ReaderElement element = elements.get(i);
            if (element instanceof TextElement)
                temp += ((TextElement) element).getText();
        }
        return temp;
    }

    public ArrayList<ReaderElement> getElements() {
        return this.elements;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Anything that is not a TextElement, null included, is dropped without notice.
     */
    public void addElement(ReaderElement value) {
        if (value instanceof TextElement) {
            this.elements.add(value);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    public void setFinished(boolean value) {
        this.finished = value;
    }
}
