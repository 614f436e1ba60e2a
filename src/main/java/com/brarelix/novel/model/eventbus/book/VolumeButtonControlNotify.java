package com.brarelix.novel.model.eventbus.book;

/**
 * A volume key was pressed in the reader: up turns to the previous page, down to the next.
 */
public class VolumeButtonControlNotify {

    private boolean up;

    public VolumeButtonControlNotify(boolean up) {
        this.up = up;
    }

    public boolean isUp() {
        return up;
    }
}
