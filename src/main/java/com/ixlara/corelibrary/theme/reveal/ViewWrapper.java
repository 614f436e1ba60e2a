/*
 * Holds a single public View reference and has no behavior of its own.
 */
package com.ixlara.corelibrary.theme.reveal;

import android.view.View;

/**
 * <功能描述> 持有被包装的View
 */
public class ViewWrapper {
    public View view ;
}
