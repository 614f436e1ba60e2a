// Stand-in for NotchFit (com.wcl.notchfit.args.NotchScreenType, not served).
package com.wcl.notchfit.args;

public enum NotchScreenType {
    FULL_SCREEN, TRANSLUCENT, CUSTOM
}
