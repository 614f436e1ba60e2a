package com.brarelix.novel.base.view;

import android.widget.Toast;

import com.ixlara.corelibrary.BaseApplication;

/**
 * Shows a short toast on the application context, from a text or a string resource.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(String text) {
        // The application context lets it run without a screen. It needs a thread with a Looper,
        // normally the main thread.
        Toast.makeText(BaseApplication.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(BaseApplication.getInstance().getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
