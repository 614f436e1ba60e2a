// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant.SpinnerStyle, not served).
package com.scwang.smartrefresh.layout.constant;

/**
 * How the header moves while pulled: Translate moves it with the content, Scale stretches it.
 */
public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
