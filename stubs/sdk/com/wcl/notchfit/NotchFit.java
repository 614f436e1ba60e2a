// Stand-in for NotchFit (com.wcl.notchfit.NotchFit, not served): reports no notch.
package com.wcl.notchfit;

import android.app.Activity;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {

    public static void fit(Activity activity, NotchScreenType type, OnNotchCallBack callBack) {
        if (callBack != null) {
            callBack.onNotchReady(new NotchProperty(false));
        }
    }
}
