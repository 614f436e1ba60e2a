// Stand-in for NotchFit (com.wcl.notchfit.core.OnNotchCallBack, not served).
package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

public interface OnNotchCallBack {

    void onNotchReady(NotchProperty notchProperty);
}
