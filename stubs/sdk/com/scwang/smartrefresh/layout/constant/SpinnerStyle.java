// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant.SpinnerStyle, not served).
package com.scwang.smartrefresh.layout.constant;

/**
 * How the header moves while pulled; the stand-in header does not move.
 */
public enum SpinnerStyle {
    Scale
}
