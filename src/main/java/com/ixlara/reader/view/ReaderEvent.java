/*
 * Holds a touch's type and coordinates as set by create; only getType reads any of them back.
 */
package com.ixlara.reader.view;

/**
 * 页面上的一次触摸：类型(0 = 点击页面中间区域)与位置
 */
public class ReaderEvent {

    private int type;
    private int x;
    private int y;

    public static ReaderEvent create(int type, int x, int y) {
        ReaderEvent event = new ReaderEvent();
        event.type = type;
        event.x = x;
        event.y = y;
        return event;
    }

    public int getType() {
        return type;
    }
}
