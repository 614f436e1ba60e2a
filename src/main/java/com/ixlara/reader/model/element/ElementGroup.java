/*
 * Group of reader elements with lookups by page index or column index; setElements also records
 * the tallest element height and the sum of the widths.
 */
package com.ixlara.reader.model.element;

import java.util.ArrayList;

public class ElementGroup {
    private ArrayList<ReaderElement> elements;
    private float maxHeight;
    private float totalWidth;

    /**
     * Only stores the list; maxHeight and totalWidth stay 0 here because they are computed only in
     * setElements.
     */
    public ElementGroup(ArrayList<ReaderElement> elements) {
        this.elements = elements;
    }

    public ArrayList<ReaderElement> getElements() {
        return elements;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public void setElements(ArrayList<ReaderElement> value) {
        this.elements = value;
        // Starting from zero, heights 12, 20 and 16 with widths 5, 7 and 9 give a maxHeight of 20
        // and a totalWidth of 21.
        for (ReaderElement element : value) {
            if (element.getHeight() > maxHeight) {
                maxHeight = element.getHeight();
            }
            totalWidth += element.getWidth();
        }
    }

    /**
     * Returns the first element in list order whose page index matches, or null when none matches
     * or no list is set; findByColumnIndex works the same way on column indices.
     */
    public ReaderElement findByPageIndex(int value) {
        if (elements == null) {
            return null;
        }

        for (ReaderElement element : elements) {
            if (element.getPageIndex() == value) {
                return element;
            }
        }
        return null;
    }

    public ReaderElement findByColumnIndex(int value) {
        if (elements == null) {
            return null;
        }

        for (ReaderElement element : elements) {
            if (element.getColumnIndex() == value) {
                return element;
            }
        }
        return null;
    }
}
