/*
 * Mutable holder for a position and a checked flag, which stay 0 and false until set.
 */
package com.brarelix.novel.widget.bookmenu;

public class BookMenuState {
    private int position;
    private boolean checked;

    public int getPosition() {
        return position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
