// Stand-in for NotchFit (com.wcl.notchfit.args.NotchProperty, not served).
package com.wcl.notchfit.args;

public class NotchProperty {

    private final boolean notchEnable;

    public NotchProperty(boolean notchEnable) {
        this.notchEnable = notchEnable;
    }

    public boolean isNotchEnable() {
        return notchEnable;
    }
}
