/*
 * Enum with one constant, SWIP_NULL; no other swipe-back mode is declared.
 */
package com.ixlara.corelibrary.widget.swipebacklayout;

/**
 * 页面的侧滑返回方式
 */
public enum SwipeBackHelper {
    SWIP_NULL
}
