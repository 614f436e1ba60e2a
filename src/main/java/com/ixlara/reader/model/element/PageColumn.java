/*
 * One column of a page, made of a list of element groups, a column index and a full flag. The list
 * is kept by reference, while index starts at 0 and full at false until their setters run.
 */
package com.ixlara.reader.model.element;

import java.util.ArrayList;

public class PageColumn {
    private ArrayList<ElementGroup> groups;
    private boolean full;
    private int index;

    public PageColumn(ArrayList<ElementGroup> groups) {
        this.groups = groups;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFull() {
        return full;
    }

    public ArrayList<ElementGroup> getGroups() {
        return groups;
    }


    public void setGroups(ArrayList<ElementGroup> groups) {
        this.groups = groups;
    }

    public void setFull(boolean value) {
        this.full = value;
    }
}
