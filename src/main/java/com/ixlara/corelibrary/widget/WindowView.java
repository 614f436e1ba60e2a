/*
 * Layout that removes itself from the WindowManager when the back key reaches it; other keys go
 * through the normal dispatch.
 */
package com.ixlara.corelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.skin.widget.RelativeLayout;

public class WindowView extends RelativeLayout {
    private WindowManager windowManager;

    public WindowView(Context context) {
        super(context);
        initWindowManager();
    }

    public WindowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWindowManager();
    }

    public WindowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWindowManager();
    }

    /**
     * Fetched once in each constructor, from the view's own context.
     */
    private void initWindowManager() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Back key events are always reported as consumed, so super never sees them.
        boolean intercept = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.debug("WindowView KEYCODE_BACK");
                // Removes this view from the window manager fetched in the constructor; the key
                // action is not checked.
                if (windowManager != null) {
                    windowManager.removeView(this);
                }
                break;
            default:
                intercept = super.dispatchKeyEvent(event);
                break;
        }
        return intercept;
    }
}
